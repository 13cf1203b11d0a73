// Stand-in for the host platform: app ids by number, from seeded bos_app rows.
package kd.bos.servicehelper.devportal;

import java.util.Map;

import standin.Store;

public final class BizAppServiceHelp {
    private BizAppServiceHelp() {
    }

    public static String getAppIdByAppNumber(String number) {
        for (Map<String, Object> row : Store.rows("bos_app")) {
            if (String.valueOf(row.get("number")).equals(number)) {
                return String.valueOf(row.get("id"));
            }
        }
        return null;
    }
}
