// Stand-in for the host platform: the form data model; value changes fire propertyChanged outside init.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import standin.Store;

public abstract class AbstractFormDataModel implements IDataModel {
    private DynamicObject dataEntity;
    private int init;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Consumer<PropertyChangedArgs> listener;

    protected AbstractFormDataModel(DynamicObject dataEntity, Consumer<PropertyChangedArgs> listener) {
        this.dataEntity = dataEntity;
        this.listener = listener;
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * includeEntry is ignored in this stub, which returns the same entity either way. In the
     * platform the flag decides whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDynamicObjectType();
    }

    /** the entry holding a field, or null for a header field */
    public String entryOf(String name) {
        if (dataEntity.getDynamicObjectType().getProperty(name) != null) {
            return null;
        }
        for (IDataEntityProperty p : dataEntity.getDynamicObjectType().getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperty(name) != null) {
                return p.getName();
            }
        }
        throw new IllegalArgumentException(dataEntity.getDynamicObjectType().getName() + " has no field " + name);
    }

    private DynamicObject owner(String name, int row) {
        String entry = entryOf(name);
        if (entry == null) {
            return dataEntity;
        }
        return getEntryRowEntity(entry, row < 0 ? getEntryCurrentRowIndex(entry) : row);
    }

    @Override
    public Object getValue(String name) {
        return getValue(name, -1);
    }

    @Override
    public Object getValue(String name, int row) {
        DynamicObject owner = owner(name, row);
        return owner == null ? null : owner.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, -1);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        DynamicObject owner = owner(name, row);
        if (owner == null) {
            return;
        }
        Object old = owner.get(name);
        owner.set(name, value);
        Object now = owner.get(name);
        if (init == 0 && !Store.sameValue(old, now)) {
            String entry = entryOf(name);
            int index = entry == null ? 0 : getEntryEntity(entry).indexOf(owner);
            IDataEntityProperty property = owner.getDynamicObjectType().getProperty(name);
            listener.accept(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(index, owner, old, now)}));
        }
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        getEntryEntity(entryKey).addNew();
        int row = getEntryRowCount(entryKey) - 1;
        currentRows.put(entryKey, row);
        return row;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            int row = createNewEntryRow(entryKey);
            List<String> fields = setter.getFields();
            for (int i = 0; i < fields.size(); i++) {
                setValue(fields.get(i), values[i], row);
            }
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    /**
     * Passing true does nothing in this stub, whereas the platform marks the model as changed.
     */
    @Override
    public void setDataChanged(boolean changed) {
        if (!changed) {
            dataEntity.clearChanged();
        }
    }
}
