// Stand-in for the host platform: an open form; fires the plugin events and records what a person would see.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.parameter.ParameterShowParameter;

public class View implements IFormView {
    protected final FormShowParameter param;
    protected final String formId;
    private View parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private Model model;
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final Map<String, List<String>> inserted = new LinkedHashMap<>();
    private final Map<String, Object> fieldProps = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormShowParameter> shown = new ArrayList<>();
    private final List<View> children = new ArrayList<>();
    private final List<Object[]> actions = new ArrayList<>();
    private final Map<String, List<QFilter>> f7 = new LinkedHashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final ClientViewProxy proxy = new ClientViewProxy(this);
    private Object returned;
    private boolean closed;
    private String title;

    protected View(FormShowParameter param, String formId) {
        this.param = param;
        this.formId = formId;
    }

    /** opens a form the way the host does; null when it has no metadata */
    static View open(FormShowParameter p, View parent) {
        boolean list = p instanceof ListShowParameter;
        String formId = list ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        if (!Meta.exists(formId)) {
            return null;
        }
        // the host serialises a show parameter's custom params
        p.setCustomParams(JSON.parseObject(JSON.toJSONString(p.getCustomParams())));
        if (p.getAppId() == null) {
            p.setAppId(Meta.form(formId).getString("app"));
        }
        View v = list ? new ListView(p, formId) : new View(p, formId);
        v.parent = parent;
        for (String cls : Meta.list(formId, list ? "listPlugins" : "plugins")) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                plugin.setView(v);
                v.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + cls, e);
            }
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        v.fire(plugin -> plugin.preOpenForm(pre));
        if (pre.isCancel()) {
            v.closed = true;
            v.notifications.add("error: " + pre.getCancelMessage());
            if (parent != null) {
                parent.notifications.add("error: " + pre.getCancelMessage());
            }
            return v;
        }
        Host.PAGES.put(p.getPageId(), v);
        if (parent != null) {
            parent.children.add(v);
        }
        v.fire(plugin -> plugin.registerListener(new EventObject(v)));
        if (!list) {
            v.loadData();
        }
        v.bind();
        return v;
    }

    private void loadData() {
        Object pk = param instanceof BillShowParameter ? ((BillShowParameter) param).getPkId() : null;
        DynamicObject data = pk == null ? null : Store.loadById(formId, pk);
        boolean isNew = data == null;
        if (isNew) {
            data = new DynamicObject(Meta.type(formId));
            for (IDataEntityProperty p : data.getDynamicObjectType().getProperties()) {
                if (p instanceof BasedataProp && ((BasedataProp) p).getDefValue2() != null) {
                    data.set(p.getName(), JSON.parseObject(((BasedataProp) p).getDefValue2().getFuncParameter()).get("id"));
                }
            }
            if (param instanceof ParameterShowParameter) {
                Params.fill(data, param);
            }
            data.clearChanged();
        }
        model = new Model(this, data);
        if (isNew) {
            fire(plugin -> plugin.afterCreateNewData(new EventObject(this)));
        }
    }

    private void bind() {
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
    }

    void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    // ---- what a person does ----

    public void set(String field, Object value) {
        model.setValue(field, value);
    }

    public void set(String field, Object value, int row) {
        model.setValue(field, value, row);
    }

    public OperationResult op(String key) {
        return op(key, new HashMap<>());
    }

    public OperationResult op(String key, Map<String, Object> params) {
        OperateOption option = OperateOption.create();
        params.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        return run(key, option, params);
    }

    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException(formId + " has no control " + key);
        }
        control.click();
    }

    public void item(String itemKey) {
        for (JSONObject item : Meta.items(formId)) {
            if ("toolbar".equals(item.getString("type"))) {
                getControl(item.getString("key")).itemClick(itemKey);
            }
        }
    }

    public void node(String nodeId) {
        for (JSONObject item : Meta.items(formId)) {
            if ("treeview".equals(item.getString("type"))) {
                ((TreeView) getControl(item.getString("key"))).clickNode(nodeId);
            }
        }
    }

    /** opens a base data field's selection list; null when a listener cancelled it */
    public ListShowParameter f7(String field) {
        BasedataEdit edit = getControl(field);
        IDataEntityProperty property = property(field);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
                : ((BasedataProp) property).getBaseEntityId());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, property, list);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getF7Listeners())) {
            listener.beforeF7Select(evt);
        }
        f7.put(field, evt.isCancel() ? null : list.getListFilterParameter().getQFilters());
        return evt.isCancel() ? null : list;
    }

    // ---- the operations ----

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return run(operateKey, OperateOption.create(), new HashMap<>());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return run(operateKey, option, new HashMap<>(option.getVariables()));
    }

    /**
     * Unlike the platform, which runs the operation configured in the form's metadata along with
     * its validators and operation plugins, only the form plugins' beforeDoOperation and
     * afterDoOperation events fire here, and any run they do not cancel is marked successful.
     */
    private OperationResult run(String key, OperateOption option, Map<String, ?> params) {
        FormOperate op = key.endsWith("newentry") ? new NewEntry() : new FormOperate();
        op.setOperateKey(key);
        op.setOption(option);
        op.getParameter().putAll(params);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        doOperation(key, op);
        result.setSuccess(true);
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(op, key, result)));
        return result;
    }

    /**
     * Only save, refresh and keys ending in newentry have an effect in this stub; any other
     * operation key, such as delete, submit or audit, changes no data here, unlike on the
     * platform.
     */
    protected void doOperation(String key, FormOperate op) {
        if ("save".equals(key)) {
            Store.save(model.getDataEntity());
        } else if ("refresh".equals(key)) {
            DynamicObject fresh = Store.loadById(formId, model.getDataEntity().getPkValue());
            if (fresh != null) {
                model.setDataEntity(fresh);
            }
            bind();
        } else if (key.endsWith("newentry") && op.getParameter().get("entryId") != null) {
            model.createNewEntryRow((String) op.getParameter().get("entryId"));
        }
    }

    // ---- IFormView ----

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public void batchRemove(List<String> keys) {
                keys.forEach(cache::remove);
            }
        };
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    private Control createControl(String key) {
        JSONObject item = Meta.item(formId, key);
        String type = item == null ? null : item.getString("type");
        Control control;
        if ("label".equals(type)) {
            control = new Label();
        } else if ("button".equals(type)) {
            control = new Button();
        } else if ("container".equals(type)) {
            control = new Container();
        } else if ("treeview".equals(type)) {
            control = new TreeView();
        } else if ("vector".equals(type)) {
            control = new Vector();
        } else if (type != null && !"field".equals(type)) {
            control = new Control();
        } else if (property(key) != null) {
            IDataEntityProperty p = property(key);
            control = p instanceof BasedataProp || p instanceof MulBasedataProp ? new BasedataEdit() : new Control();
        } else {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            fire(plugin -> plugin.onGetControl(args));
            return args.getControl();
        }
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        if (control instanceof Container && item.getJSONArray("items") != null) {
            for (int i = 0; i < item.getJSONArray("items").size(); i++) {
                Control child = getControl(item.getJSONArray("items").getJSONObject(i).getString("key"));
                if (child != null) {
                    ((Container) control).getItems().add(child);
                }
            }
        }
        return control;
    }

    /** a header or entry field of this form, or null */
    IDataEntityProperty property(String key) {
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = Meta.type(formId);
        if (type.getProperty(key) != null) {
            return type.getProperty(key);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(key) != null) {
                return ((EntryProp) p).getItemType().getProperty(key);
            }
        }
        return null;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        this.title = title.getLocaleValue();
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shown.add(parameter);
        open(parameter, this);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // the stand-in has no client to push to
    }

    @Override
    public void returnDataToParent(Object data) {
        returned = data;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        CloseCallBack callBack = param.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returned));
        }
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : Host.PAGES.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type.isAssignableFrom(Model.class)) {
            return (T) model;
        }
        if (type == IClientViewProxy.class || type == ClientViewProxy.class) {
            return (T) proxy;
        }
        return null;
    }

    @Override
    public void updateView(String key) {
        // the stand-in's state is read straight from the model
    }

    @Override
    public void updateView() {
        // the stand-in's state is read straight from the model
    }

    // ---- what a person sees ----

    public String formId() {
        return formId;
    }

    public IDataModel model() {
        return model;
    }

    public List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    public boolean visible(String key) {
        if (visible.containsKey(key)) {
            return visible.get(key);
        }
        JSONObject item = Meta.item(formId, key);
        return item == null || !item.getBooleanValue("invisible");
    }

    public boolean enabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public boolean enabled(String key, int row) {
        return enabled.getOrDefault(key + "#" + row, enabled(key));
    }

    public Map<String, Boolean> visibility() {
        return visible;
    }

    public Map<String, Boolean> enabling() {
        return enabled;
    }

    public List<String> notifications() {
        return notifications;
    }

    public List<FormShowParameter> shown() {
        return shown;
    }

    public List<View> children() {
        return children;
    }

    public List<Object[]> actions() {
        return actions;
    }

    public Object returned() {
        return returned;
    }

    public boolean isClosed() {
        return closed;
    }

    public OperationStatus status() {
        return param.getStatus();
    }

    public String title() {
        return title;
    }

    public Map<String, String> texts() {
        return texts;
    }

    public String text(String key) {
        return texts.get(key);
    }

    public Map<String, List<String>> inserted() {
        return inserted;
    }

    public Map<String, Object> fieldProps() {
        return fieldProps;
    }

    public Map<String, String> pageCache() {
        return cache;
    }

    public List<QFilter> f7Filters(String field) {
        return f7.get(field);
    }

    public Map<String, List<QFilter>> f7s() {
        return f7;
    }
}
