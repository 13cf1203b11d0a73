// Stand-in for the host platform: a control of a view; clicks go to its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    private String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public boolean isInvisible() {
        return !((standin.View) view).visible(key);
    }

    public void click() {
        new ArrayList<>(clickListeners).forEach(l -> l.click(new EventObject(this)));
    }

    public void itemClick(String itemKey) {
        new ArrayList<>(itemClickListeners).forEach(l -> l.itemClick(new ItemClickEvent(this, itemKey)));
    }
}
