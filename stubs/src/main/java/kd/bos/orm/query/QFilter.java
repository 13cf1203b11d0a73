// Stand-in for the host platform: a query condition, evaluated by the stand-in store on property paths.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public boolean matches(DynamicObject dy) {
        boolean result = matchesSelf(dy);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).matches(dy);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject dy) {
        List<Object> actual = new ArrayList<>();
        values(dy, property, actual);
        boolean negate = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp);
        boolean any = false;
        for (Object a : actual) {
            any |= test(Store.normalise(a));
        }
        return negate ? !any : any;
    }

    /** the values at a path; a path through a collection gives one value a row */
    private static void values(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                values(row, path, out);
            }
            if (((DynamicObjectCollection) current).isEmpty()) {
                out.add(null);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        Object v = ((DynamicObject) current).get(head);
        if (dot < 0) {
            out.add(v);
        } else {
            values(v, path.substring(dot + 1), out);
        }
    }

    private boolean test(String actual) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return Objects.equals(actual, Store.normalise(value));
            case "in":
            case "not in":
                return expected().contains(actual);
            case "like":
                String regex = Store.normalise(value).replace("%", ".*").replace("_", ".");
                return actual != null && actual.matches(regex);
            // Only =, !=, <>, in, not in and like are evaluated here, and any other operator, such
            // as > or is null, throws UnsupportedOperationException, while the platform's query
            // supports those operators.
            default:
                throw new UnsupportedOperationException("compare " + cp);
        }
    }

    private List<String> expected() {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
        List<String> result = new ArrayList<>();
        items.forEach(i -> result.add(Store.normalise(i)));
        return result;
    }

    public String toSerializedString() {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }
}
