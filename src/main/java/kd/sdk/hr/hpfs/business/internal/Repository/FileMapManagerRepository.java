/*
 * Loads one hpfs_filemapping record by primary key through HRBaseServiceHelper.loadSingle.
 */
package kd.sdk.hr.hpfs.business.internal.Repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 来源实体映射查询
 */
public final class FileMapManagerRepository {

    private FileMapManagerRepository() {
    }

    public static DynamicObject queryById(long id) {
        return new HRBaseServiceHelper("hpfs_filemapping").loadSingle(id);
    }
}
