// Stand-in for the host platform: a form's runtime metadata, built from the metadata JSON.
package kd.bos.metadata.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final String entityId;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String entityId, JSONArray items) {
        this.entityId = entityId;
        add(items, null);
    }

    private void add(JSONArray array, ContainerAp<?> parent) {
        for (int i = 0; array != null && i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            ControlAp<?> ap = "container".equals(json.getString("type")) ? new ContainerAp<>() : new ControlAp<>();
            ap.setKey(json.getString("key"));
            ap.setId(json.getString("id") == null ? json.getString("key") : json.getString("id"));
            ap.setExt(json.getBooleanValue("ext"));
            ap.setInvisible(json.getBooleanValue("invisible"));
            items.add(ap);
            if (parent != null) {
                parent.getItems().add(ap);
            }
            if (ap instanceof ContainerAp) {
                add(json.getJSONArray("items"), (ContainerAp<?>) ap);
            }
        }
    }

    public String getEntityId() {
        return entityId;
    }

    /** every control of the form */
    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItem(String id) {
        return items.stream().filter(ap -> id.equals(ap.getId())).findFirst().orElse(null);
    }
}
