// Stand-in for the host platform: remote HR services, answered from data seeded in the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.common.model.AuthorizedOrgResult;
import standin.Store;

public final class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        String name = app + "." + service;
        if ("hrcs.IHRCSBizDataPermissionService".equals(name)) {
            // rows of perm_org: {user, org} or {user, all: true}
            long userId = ((Number) args[0]).longValue();
            boolean all = false;
            List<Long> orgs = new ArrayList<>();
            for (Map<String, Object> row : Store.rows("perm_org")) {
                if (Store.samePk(row.get("user"), userId)) {
                    all |= Boolean.TRUE.equals(row.get("all"));
                    if (row.get("org") != null) {
                        orgs.add(((Number) row.get("org")).longValue());
                    }
                }
            }
            return new AuthorizedOrgResult(all, orgs);
        }
        if ("hrcs.IHRCSStrategyService".equals(name) && "getHrbuFromManageEmpStrategy".equals(method)) {
            // rows of hrbu_strategy: {org, hrbu}, the HRBU being a bos_org
            Map<String, Object> result = new HashMap<>();
            for (Map<String, Object> row : Store.rows("hrbu_strategy")) {
                if (Store.samePk(row.get("org"), args[0])) {
                    result.put("hrbu", Store.reference("bos_org", row.get("hrbu")));
                }
            }
            return result;
        }
        throw new UnsupportedOperationException("no stand-in for " + name + "." + method);
    }
}
