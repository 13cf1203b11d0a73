// Stand-in for the host platform: administrators, from seeded perm_admin rows {user}.
package kd.bos.servicehelper.permission;

import kd.bos.permission.model.AdminType;
import standin.Store;

public final class PermissionServiceHelper {
    private PermissionServiceHelper() {
    }

    public static boolean isAdminUser(long userId, AdminType type) {
        return Store.rows("perm_admin").stream().anyMatch(row -> Store.samePk(row.get("user"), userId));
    }
}
