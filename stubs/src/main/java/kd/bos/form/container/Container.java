// Stand-in for the host platform: a container with its child controls; inserted controls are kept on the view.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void insertControls(int index, List<Control> controls) {
        items.addAll(index, controls);
        List<String> keys = new ArrayList<>();
        items.forEach(c -> keys.add(c.getKey()));
        ((standin.View) view).inserted().put(getKey(), keys);
    }
}
