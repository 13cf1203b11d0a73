// Stand-in for the host platform: a data entity, values by property name, dotted paths read through base data.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;

public class DynamicObject implements Serializable {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof FieldProp && ((FieldProp) p).getDefValue() != null) {
                values.put(p.getName(), ((FieldProp) p).getDefValue());
            }
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            IDataEntityProperty p = property(path);
            if (p instanceof LongProp && ((LongProp) p).getMirrorOf() != null) {
                DynamicObject base = (DynamicObject) values.get(((LongProp) p).getMirrorOf());
                return base == null ? 0L : base.getPkValue();
            }
            if (p instanceof EntryProp) {
                return values.computeIfAbsent(path, k -> new DynamicObjectCollection(((EntryProp) p).getItemType()));
            }
            Object v = values.get(path);
            return v == null && p instanceof FieldProp && "boolean".equals(((FieldProp) p).getType()) ? Boolean.FALSE : v;
        }
        Object head = get(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    /** the value held for a property, null when none (a boolean's get reads such a value as false) */
    public Object getHeld(String name) {
        return values.get(name);
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString());
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = property(name);
        if (p instanceof LongProp && ((LongProp) p).getMirrorOf() != null) {
            set(((LongProp) p).getMirrorOf(), value == null || Long.valueOf(0L).equals(value) ? null : value);
            return;
        }
        Object old = get(name);
        Object v;
        if (p instanceof MulBasedataProp) {
            v = toRows((MulBasedataProp) p, value);
        } else if (p instanceof EntryProp) {
            v = value;
        } else if (p instanceof BasedataProp) {
            v = value == null || value instanceof DynamicObject ? value
                    : Store.reference(((BasedataProp) p).getBaseEntityId(), value);
        } else {
            v = ((FieldProp) p).convert(value);
        }
        values.put(name, v);
        if (!Store.sameValue(old, v)) {
            state.markChanged(p);
        }
    }

    private DynamicObjectCollection toRows(MulBasedataProp p, Object value) {
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType());
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                rows.addNew().set("fbasedataid", item);
            }
        }
        return rows;
    }

    /** forgets which properties changed, here and in the rows of its entries */
    public void clearChanged() {
        state.clear();
        for (Object v : values.values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(DynamicObject::clearChanged);
            }
        }
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
