// Stand-in for the host platform: parameter definitions and account books, from seeded param_def / param_acctbook rows.
package kd.bos.param;

import java.util.Map;

import kd.bos.entity.param.ParamPublishObject;
import standin.Store;

public final class ParameterReader {
    private ParameterReader() {
    }

    /** the account book of the app for the org, null when there is none */
    public static Object queryAcctBookId(String cloudId, String appId, String viewType, long orgId) {
        for (Map<String, Object> row : Store.rows("param_acctbook")) {
            if (appId.equals(row.get("app")) && Store.samePk(row.get("org"), orgId)) {
                return ((Number) row.get("acctbook")).longValue();
            }
        }
        return null;
    }

    public static ParamPublishObject getParameterObject(String cloudId, String appId) {
        for (Map<String, Object> row : Store.rows("param_def")) {
            if (appId.equals(row.get("app"))) {
                return new ParamPublishObject(Boolean.TRUE.equals(row.get("acctbookenable")));
            }
        }
        return new ParamPublishObject(false);
    }
}
