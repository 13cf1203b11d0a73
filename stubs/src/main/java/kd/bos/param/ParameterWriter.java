// Stand-in for the host platform: saves system parameters as sys_param rows of the stand-in store.
package kd.bos.param;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Store;

public final class ParameterWriter {
    private ParameterWriter() {
    }

    public static void saveSystemParameter(String cloudId, String appId, String viewType, long orgId, long acctBookId, String data) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("cloud", cloudId);
        row.put("app", appId);
        row.put("viewtype", viewType);
        row.put("org", orgId);
        row.put("acctbook", acctBookId);
        row.put("data", data);
        Store.seed("sys_param", row);
    }
}
