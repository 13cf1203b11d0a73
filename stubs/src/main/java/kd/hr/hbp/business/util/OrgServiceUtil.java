// Stand-in for the host platform: the HR root org, from the seeded hr_rootorg row.
package kd.hr.hbp.business.util;

import java.util.List;
import java.util.Map;

import standin.Store;

public final class OrgServiceUtil {
    private OrgServiceUtil() {
    }

    public static Long getHRRootOrgId() {
        List<Map<String, Object>> rows = Store.rows("hr_rootorg");
        return rows.isEmpty() ? null : ((Number) rows.get(0).get("id")).longValue();
    }
}
