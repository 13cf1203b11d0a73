/*
 * Loads one full hrpi_assignment record by primary key; PerChgBillTplLoadUtils.load uses it for
 * the assignment sections.
 */
package kd.sdk.hr.hpfs.business.internal.Repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任职经历查询
 */
public final class AssignmentRepository {

    private AssignmentRepository() {
    }

    public static DynamicObject queryById(long id) {
        return new HRBaseServiceHelper("hrpi_assignment").loadSingle(id);
    }
}
