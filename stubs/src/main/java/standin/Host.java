// Stand-in for the host platform: opens forms and lists and keeps what the services recorded.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public final class Host {
    static final Map<String, View> PAGES = new LinkedHashMap<>();
    static final List<Object[]> OP_LOGS = new ArrayList<>();
    static final List<Map<String, Object>> MQ = new ArrayList<>();
    static final Map<String, Object> LOCAL_CACHE = new HashMap<>();

    private Host() {
    }

    /** empties the store and everything the services kept */
    public static void reset() {
        Store.clear();
        PAGES.clear();
        OP_LOGS.clear();
        MQ.clear();
        LOCAL_CACHE.clear();
        RequestContext.set(new RequestContext(1L, 0L, "zh_CN"));
    }

    public static void context(long userId, long orgId, String lang) {
        RequestContext.set(new RequestContext(userId, orgId, lang));
    }

    /** opens a form; with a pk the row is loaded and the status defaults to EDIT */
    public static View open(String formId, OperationStatus status, Object pkId, Map<String, Object> params) {
        FormShowParameter p;
        if (pkId != null) {
            BillShowParameter bill = new BillShowParameter();
            bill.setPkId(pkId);
            p = bill;
        } else {
            p = Meta.form(formId) != null && Meta.form(formId).containsKey("parameter")
                    ? new kd.bos.parameter.ParameterShowParameter() : new BillShowParameter();
        }
        p.setFormId(formId);
        p.setStatus(status != null ? status : pkId != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        if (params != null) {
            p.getCustomParams().putAll(params);
        }
        return View.open(p, null);
    }

    public static ListView openList(String billFormId, Map<String, Object> params) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(billFormId);
        if (params != null) {
            p.getCustomParams().putAll(params);
        }
        return (ListView) View.open(p, null);
    }

    /** the last open view of a form */
    public static View page(String formId) {
        View found = null;
        for (View v : PAGES.values()) {
            if (formId.equals(v.formId()) && !v.isClosed()) {
                found = v;
            }
        }
        return found;
    }

    public static List<View> pages() {
        return new ArrayList<>(PAGES.values());
    }

    public static List<Object[]> opLogs() {
        return OP_LOGS;
    }

    public static List<Map<String, Object>> mqMessages() {
        return MQ;
    }

    public static Map<String, Object> localCache() {
        return LOCAL_CACHE;
    }
}
