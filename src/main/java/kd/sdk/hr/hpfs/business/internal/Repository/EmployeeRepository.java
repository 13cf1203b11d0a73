/*
 * Looks up an employee's current primary assignment in hrpi_assignment.
 */
package kd.sdk.hr.hpfs.business.internal.Repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工查询
 */
public final class EmployeeRepository {

    private EmployeeRepository() {
    }

    /**
     * 员工当前版本的主任职经历
     */
    public static DynamicObject queryPrimaryAssignmentByEmployeeId(long employeeId) {
        // Only id is selected, so the result serves as a key for loading the full record, as
        // PerChgBillTplLoadUtils.load does through AssignmentRepository.
        return new HRBaseServiceHelper("hrpi_assignment").queryOne("id", new QFilter[]{
                new QFilter("employee", "=", employeeId), new QFilter("isprimary", "=", "1"),
                new QFilter("iscurrentversion", "=", "1")});
    }
}
