/*
 * Fetches the first row of an entity that matches the filters through
 * HRBaseServiceHelper.queryOne, or null when no row matches.
 */
package kd.sdk.hr.hpfs.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public final class RepositoryUtils {

    private RepositoryUtils() {
    }

    /**
     * 按条件查询第一条数据，无数据时返回null
     */
    public static DynamicObject queryDynamicObject(String entityName, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).queryOne(fields, filters);
    }
}
