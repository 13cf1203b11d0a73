// Stand-in for the host platform: the in-memory database, rows kept as raw copies per entity.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    /** how deep base data is resolved when a row is loaded */
    private static final int DEPTH = 3;
    private static Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    private Store() {
    }

    public static synchronized void clear() {
        tables = new LinkedHashMap<>();
    }

    public static synchronized List<Map<String, Object>> rows(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** adds a raw row (base data as ids, entries as lists of maps) and returns its id */
    public static synchronized Object seed(String entity, Map<String, Object> raw) {
        Map<String, Object> row = new LinkedHashMap<>(raw);
        if (row.get("id") == null) {
            row.put("id", IDS.incrementAndGet());
        } else if (row.get("id") instanceof Number) {
            row.put("id", ((Number) row.get("id")).longValue());
        }
        rows(entity).add(row);
        return row.get("id");
    }

    /** stores the objects, giving new ones an id */
    public static synchronized void save(DynamicObject... objects) {
        for (DynamicObject dy : objects) {
            if (Long.valueOf(0L).equals(dy.getPkValue())) {
                dy.set("id", IDS.incrementAndGet());
            }
            String entity = dy.getDynamicObjectType().getName();
            rows(entity).removeIf(r -> samePk(r.get("id"), dy.getPkValue()));
            rows(entity).add(toRaw(dy));
            dy.clearChanged();
        }
    }

    public static synchronized void delete(String entity, Object pk) {
        rows(entity).removeIf(r -> samePk(r.get("id"), pk));
    }

    public static synchronized DynamicObject[] load(String entity, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> row : new ArrayList<>(rows(entity))) {
            DynamicObject dy = build(entity, row, DEPTH);
            boolean match = true;
            for (QFilter f : filters == null ? new QFilter[0] : filters) {
                match &= f == null || f.matches(dy);
            }
            if (match) {
                result.add(dy);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static synchronized DynamicObject loadById(String entity, Object pk) {
        for (Map<String, Object> row : rows(entity)) {
            if (samePk(row.get("id"), pk)) {
                return build(entity, row, DEPTH);
            }
        }
        return null;
    }

    /** base data for a field value given as an id: the stored row, or an object holding only the id */
    public static synchronized DynamicObject reference(String entity, Object id) {
        return ref(entity, id, DEPTH + 1);
    }

    public static boolean samePk(Object a, Object b) {
        return Objects.equals(normalise(a), normalise(b));
    }

    /** values as the filters compare them: base data by pk, booleans as 1/0, locale text by its text */
    public static String normalise(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
            BigDecimal d = new BigDecimal(v.toString()).stripTrailingZeros();
            return d.scale() <= 0 ? d.toBigInteger().toString() : d.toPlainString();
        }
        if (v instanceof Date) {
            return String.valueOf(((Date) v).getTime());
        }
        return v == null ? null : v.toString();
    }

    public static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return a == b;
        }
        return Objects.equals(normalise(a), normalise(b));
    }

    private static DynamicObject build(String entity, Map<String, Object> raw, int depth) {
        return fill(new DynamicObject(Meta.type(entity)), raw, depth);
    }

    private static DynamicObject fill(DynamicObject dy, Map<String, Object> raw, int depth) {
        DynamicObjectType type = dy.getDynamicObjectType();
        for (Map.Entry<String, Object> e : raw.entrySet()) {
            IDataEntityProperty p = type.getProperty(e.getKey());
            if (p == null || p instanceof LongProp && ((LongProp) p).getMirrorOf() != null) {
                continue;
            }
            Object v = e.getValue();
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = dy.getDynamicObjectCollection(e.getKey());
                rows.clear();
                for (Object r : v instanceof Collection ? (Collection<?>) v : List.of()) {
                    if (r instanceof Map) {
                        fill(rows.addNew(), (Map<String, Object>) r, depth);
                    } else {
                        rows.addNew().set("fbasedataid", ref(((kd.bos.entity.property.MulBasedataProp) p).getBaseEntityId(), r, depth));
                    }
                }
            } else if (p instanceof BasedataProp) {
                dy.set(e.getKey(), v == null ? null : ref(((BasedataProp) p).getBaseEntityId(), v, depth));
            } else {
                dy.set(e.getKey(), v);
            }
        }
        dy.clearChanged();
        return dy;
    }

    private static DynamicObject ref(String entity, Object id, int depth) {
        if (id instanceof Map) {
            id = ((Map<?, ?>) id).get("id");
        }
        if (depth > 0) {
            for (Map<String, Object> row : rows(entity)) {
                if (samePk(row.get("id"), id)) {
                    return build(entity, row, depth - 1);
                }
            }
        }
        DynamicObject dy = new DynamicObject(Meta.type(entity));
        dy.set("id", id);
        return dy;
    }

    /** the raw row of an object: base data as ids, entries as lists of raw rows */
    public static Map<String, Object> toRaw(DynamicObject dy) {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (IDataEntityProperty p : dy.getDynamicObjectType().getProperties()) {
            if (p instanceof LongProp && ((LongProp) p).getMirrorOf() != null) {
                continue;
            }
            Object v = dy.get(p.getName());
            if (p instanceof EntryProp) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(toRaw(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof ILocaleString) {
                v = ((ILocaleString) v).getLocaleValue();
            }
            raw.put(p.getName(), v);
        }
        return raw;
    }

    /** a copy of every table, for TX rollback */
    static synchronized Map<String, List<Map<String, Object>>> snapshot() {
        Map<String, List<Map<String, Object>>> copy = new LinkedHashMap<>();
        tables.forEach((k, v) -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            v.forEach(r -> rows.add(new LinkedHashMap<>(r)));
            copy.put(k, rows);
        });
        return copy;
    }

    static synchronized void restore(Map<String, List<Map<String, Object>>> copy) {
        tables = copy;
    }
}
