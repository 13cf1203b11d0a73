// Stand-in for the host platform: runs a scenario (context, seed data, a form to open, a person's steps) and prints what happened.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;

public final class Runner {
    private Runner() {
    }

    public static void main(String[] args) throws IOException {
        JSONObject scenario = JSON.parseObject(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8), Feature.OrderedField);
        System.out.println(JSON.toJSONString(run(scenario), SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteDateUseDateFormat));
    }

    public static Map<String, Object> run(JSONObject scenario) {
        Host.reset();
        JSONObject context = scenario.getJSONObject("context");
        if (context != null) {
            Host.context(context.getLongValue("userId"), context.getLongValue("orgId"), context.getString("lang"));
        }
        JSONObject data = scenario.getJSONObject("data");
        if (data != null) {
            data.forEach((entity, rows) -> ((JSONArray) rows).forEach(r -> Store.seed(entity, (JSONObject) r)));
        }
        Map<String, List<Map<String, Object>>> seeded = Store.snapshot();
        JSONObject open = scenario.getJSONObject("open");
        JSONObject params = open.getJSONObject("params");
        View current;
        if (open.containsKey("parentList")) {
            // a form that another form opens: the parent list is opened first and shows it
            FormShowParameter child = new FormShowParameter();
            child.setFormId(open.getString("formId"));
            if (params != null) {
                child.getCustomParams().putAll(params);
            }
            Host.openList(open.getString("parentList"), null).showForm(child);
            current = Host.page(open.getString("formId"));
        } else {
            current = open.containsKey("list") ? Host.openList(open.getString("list"), params)
                : Host.open(open.getString("formId"), open.getString("status") == null ? null
                : OperationStatus.valueOf(open.getString("status")), open.get("pkId"), params);
        }
        List<Object> results = new ArrayList<>();
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            current = step(current, steps.getJSONObject(i), results);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> views = new ArrayList<>();
        if (current != null && !Host.PAGES.containsValue(current)) {
            views.add(describe(current));
        }
        Host.pages().forEach(v -> views.add(describe(v)));
        out.put("views", views);
        out.put("results", results);
        Map<String, Object> written = new LinkedHashMap<>();
        Store.snapshot().forEach((entity, rows) -> {
            if (!rows.equals(seeded.getOrDefault(entity, List.of()))) {
                written.put(entity, rows);
            }
        });
        out.put("written", written);
        out.put("opLogs", Host.opLogs());
        out.put("mq", Host.mqMessages());
        return out;
    }

    private static View step(View v, JSONObject s, List<Object> results) {
        if (s.containsKey("set")) {
            if (s.containsKey("row")) {
                v.set(s.getString("set"), s.get("value"), s.getIntValue("row"));
            } else {
                v.set(s.getString("set"), s.get("value"));
            }
        } else if (s.containsKey("op")) {
            JSONObject params = s.getJSONObject("params");
            v.op(s.getString("op"), params == null ? new LinkedHashMap<>() : params);
        } else if (s.containsKey("click")) {
            v.click(s.getString("click"));
        } else if (s.containsKey("item")) {
            v.item(s.getString("item"));
        } else if (s.containsKey("node")) {
            v.node(s.getString("node"));
        } else if (s.containsKey("f7")) {
            ListShowParameter list = v.f7(s.getString("f7"));
            results.add(Map.of("f7", s.getString("f7"), "filters", list == null ? "cancelled"
                    : String.valueOf(list.getListFilterParameter().getQFilters())));
        } else if (s.containsKey("select")) {
            ((ListView) v).select(s.getJSONArray("select").toArray());
        } else if (s.containsKey("hyperlink")) {
            ((ListView) v).hyperlink(s.getString("hyperlink"), s.get("pk"));
        } else if (s.containsKey("rows")) {
            results.add(Map.of("rows", ((ListView) v).rows()));
        } else if (s.containsKey("import")) {
            List<Map<String, Object>> rows = new ArrayList<>();
            s.getJSONArray("import").forEach(r -> rows.add((JSONObject) r));
            results.add(Map.of("import", ((ListView) v).importRows(rows)));
        } else if (s.containsKey("page")) {
            return Host.page(s.getString("page"));
        } else if (s.containsKey("close")) {
            v.close();
        }
        return v;
    }

    private static Map<String, Object> describe(View v) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("form", v.formId());
        d.put("status", v.status());
        d.put("title", v.title());
        LocaleString width = v.getFormShowParameter().getFormConfig().getWidth();
        if (width != null) {
            d.put("width", width.getLocaleValue());
        }
        if (v.model() != null) {
            d.put("values", Store.toRaw(v.model().getDataEntity()));
        }
        d.put("visible", v.visibility());
        d.put("enabled", v.enabling());
        d.put("texts", v.texts());
        d.put("notifications", v.notifications());
        List<Object> shown = new ArrayList<>();
        for (FormShowParameter p : v.shown()) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("formId", p instanceof ListShowParameter ? p.getFormId() + ":" + ((ListShowParameter) p).getBillFormId() : p.getFormId());
            s.put("showType", p.getOpenStyle().getShowType());
            s.put("status", p.getStatus());
            s.put("params", p.getCustomParams());
            shown.add(s);
        }
        d.put("shown", shown);
        d.put("actions", v.actions());
        d.put("fieldProps", v.fieldProps());
        d.put("inserted", v.inserted());
        d.put("pageCache", v.pageCache());
        Map<String, Object> trees = new LinkedHashMap<>();
        for (JSONObject item : Meta.items(v.formId())) {
            if ("treeview".equals(item.getString("type"))) {
                kd.bos.form.control.TreeView tree = v.getControl(item.getString("key"));
                trees.put(item.getString("key"), Map.of("nodes", tree.getNodes(), "focus", tree.getTreeState().getFocusNode()));
            }
        }
        d.put("trees", trees);
        d.put("f7", v.f7s());
        d.put("returned", v.returned());
        d.put("closed", v.isClosed());
        return d;
    }
}
