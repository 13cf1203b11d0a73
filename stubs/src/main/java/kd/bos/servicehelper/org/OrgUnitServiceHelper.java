// Stand-in for the host platform: org views, from seeded org_view rows {org, view}.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Store;

public final class OrgUnitServiceHelper {
    private OrgUnitServiceHelper() {
    }

    /** the given orgs that belong to the view */
    public static List<Long> filterOrg(List<Long> orgIds, long viewId, boolean includeChildren, boolean onlyEnabled) {
        List<Long> result = new ArrayList<>();
        for (Long orgId : orgIds) {
            for (Map<String, Object> row : Store.rows("org_view")) {
                if (Store.samePk(row.get("org"), orgId) && Store.samePk(row.get("view"), viewId) && !result.contains(orgId)) {
                    result.add(orgId);
                }
            }
        }
        return result;
    }
}
