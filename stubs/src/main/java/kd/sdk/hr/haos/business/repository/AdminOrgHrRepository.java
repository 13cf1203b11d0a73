// Stand-in for the host platform: the admin org app's repository: the current version of an org by its boid.
package kd.sdk.hr.haos.business.repository;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class AdminOrgHrRepository {
    private static final AdminOrgHrRepository INSTANCE = new AdminOrgHrRepository();

    private AdminOrgHrRepository() {
    }

    public static AdminOrgHrRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getCurVIdByBoId(long boId, Date date) {
        DynamicObject[] rows = Store.load("haos_adminorghr", new QFilter("boid", "=", boId), new QFilter("iscurrentversion", "=", "1"));
        return rows.length == 0 ? null : rows[0];
    }
}
