// Stand-in for the host platform: records on the view what the server sends to the client.
package kd.bos.mvc.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import standin.View;

public class ClientViewProxy implements IClientViewProxy {
    private final View view;
    private final Map<String, Map<String, Object>> metaState = new HashMap<>();

    public ClientViewProxy(View view) {
        this.view = view;
    }

    @Override
    public void setFieldProperty(String key, String property, Object value) {
        view.fieldProps().put("v".equals(property) ? key : key + "." + property, value);
    }

    @Override
    public void addAction(String name, Object param) {
        view.actions().add(new Object[]{name, param});
    }

    public Map<String, Object> getControlMetaState(String key) {
        return metaState.get(key);
    }

    public void setControlMetaState(String key, String property, Object value) {
        metaState.computeIfAbsent(key, k -> new HashMap<>()).put(property, value);
    }
}
