/*
 * Generic single-record lookup: builds a helper for the named entity and loads one record by
 * primary key.
 */
package kd.hr.hpfs.business.domain.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public final class RepositoryUtils {

    private RepositoryUtils() {
    }

    /**
     * 按主键查询，无数据时返回null
     */
    public static DynamicObject queryById(String entityName, long id) {
        return new HRBaseServiceHelper(entityName).loadSingle(id);
    }
}
