// Stand-in for the host platform: loads forms and entities from metadata/<name>.json on the classpath.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;

public final class Meta {
    private static final Map<String, JSONObject> FORMS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private Meta() {
    }

    /** the form's metadata with what it extends merged in, or null when there is none */
    public static synchronized JSONObject form(String name) {
        if (name == null) {
            return null;
        }
        if (!FORMS.containsKey(name)) {
            FORMS.put(name, read(name));
        }
        return FORMS.get(name);
    }

    private static JSONObject read(String name) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + name + ".json")) {
            if (in == null) {
                return null;
            }
            JSONObject own = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            JSONObject parent = form(own.getString("extends"));
            if (parent == null) {
                return own;
            }
            JSONObject merged = new JSONObject(new java.util.LinkedHashMap<>());
            merged.putAll(parent);
            merged.putAll(own);
            JSONObject fields = new JSONObject(new java.util.LinkedHashMap<>());
            fields.putAll(parent.getJSONObject("fields") == null ? new JSONObject() : parent.getJSONObject("fields"));
            fields.putAll(own.getJSONObject("fields") == null ? new JSONObject() : own.getJSONObject("fields"));
            merged.put("fields", fields);
            for (String key : new String[]{"plugins", "listPlugins", "items"}) {
                JSONArray list = new JSONArray();
                list.addAll(parent.getJSONArray(key) == null ? new JSONArray() : parent.getJSONArray(key));
                list.addAll(own.getJSONArray(key) == null ? new JSONArray() : own.getJSONArray(key));
                merged.put(key, list);
            }
            return merged;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean exists(String name) {
        return form(name) != null;
    }

    public static List<String> list(String name, String key) {
        JSONObject form = form(name);
        JSONArray array = form == null ? null : form.getJSONArray(key);
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }

    /** every control item of the form, depth first */
    public static List<JSONObject> items(String name) {
        List<JSONObject> all = new ArrayList<>();
        JSONObject form = form(name);
        if (form != null && form.getJSONArray("items") != null) {
            collect(form.getJSONArray("items"), all);
        }
        return all;
    }

    private static void collect(JSONArray items, List<JSONObject> all) {
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            all.add(item);
            if (item.getJSONArray("items") != null) {
                collect(item.getJSONArray("items"), all);
            }
        }
    }

    public static JSONObject item(String form, String key) {
        return items(form).stream().filter(i -> key.equals(i.getString("key"))).findFirst().orElse(null);
    }

    /** the entity type; an entity without metadata has id, number and name */
    public static synchronized DynamicObjectType type(String name) {
        DynamicObjectType type = TYPES.get(name);
        if (type == null) {
            JSONObject form = form(name);
            JSONObject fields = form == null ? JSON.parseObject("{\"number\":\"text\",\"name\":\"text\"}")
                    : form.getJSONObject("fields") == null ? new JSONObject() : form.getJSONObject("fields");
            type = new DynamicObjectType(name);
            TYPES.put(name, type);
            build(type, fields);
        }
        return type;
    }

    private static void build(DynamicObjectType type, JSONObject fields) {
        FieldProp pk = new FieldProp("id", "pk");
        add(type, pk);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String name = e.getKey();
            Object spec = e.getValue();
            if (spec instanceof JSONArray) {
                EntryType rowType = new EntryType(name);
                build(rowType, JSON.parseObject("{\"fbasedataid\":\"" + ((JSONArray) spec).getString(0) + "\"}"));
                add(type, new MulBasedataProp(name, rowType, ((JSONArray) spec).getString(0)));
                continue;
            }
            if (spec instanceof JSONObject && !((JSONObject) spec).containsKey("type")) {
                EntryType rowType = new EntryType(name);
                build(rowType, (JSONObject) spec);
                add(type, new EntryProp(name, rowType));
                continue;
            }
            JSONObject obj = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String kind = spec instanceof JSONObject ? obj.getString("type") : spec.toString();
            FieldProp prop;
            switch (kind) {
                case "text": case "localetext": case "integer": case "decimal": case "date":
                    prop = new FieldProp(name, kind);
                    break;
                case "boolean":
                    prop = new BooleanProp(name);
                    break;
                case "long":
                    prop = new LongProp(name, null);
                    break;
                default:
                    prop = new BasedataProp(name, kind);
                    if (obj.containsKey("default")) {
                        ((BasedataProp) prop).setDefValue2(new BasedataProp.DefValue("{\"id\":" + obj.get("default") + "}"));
                    }
                    add(type, prop);
                    add(type, new LongProp(name + "_id", name));
                    prop.setPrivacy(obj.getString("privacy"));
                    continue;
            }
            prop.setDefValue(obj.get("default"));
            prop.setPrivacy(obj.getString("privacy"));
            add(type, prop);
        }
    }

    private static void add(DynamicObjectType type, DynamicProperty prop) {
        prop.setParent(type);
        if (prop instanceof EntryProp) {
            ((EntryProp) prop).getItemType().setParent(type);
        }
        type.getProperties().add(prop);
    }
}
