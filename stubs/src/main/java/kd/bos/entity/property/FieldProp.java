// Stand-in for the host platform: a simple field (text, localetext, integer, decimal, date) and the base of the others.
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {
    private final String type;
    private Object defValue;
    private String privacy;

    public FieldProp(String name, String type) {
        super(name);
        this.type = type;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue == null ? null : convert(defValue);
    }

    /** the masking strategy of the privacy settings, or null */
    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getType() {
        return type;
    }

    /** converts a value to this property's type */
    public Object convert(Object v) {
        if (v == null) {
            return null;
        }
        switch (type) {
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "long":
                return v instanceof Number ? ((Number) v).longValue() : v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
            case "integer":
                return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
            case "decimal":
                return v instanceof BigDecimal ? v : new BigDecimal(v.toString());
            case "localetext":
                return v instanceof ILocaleString ? v : new OrmLocaleValue(v.toString());
            case "date":
                return toDate(v);
            case "pk":
                return v instanceof Number ? ((Number) v).longValue()
                        : v.toString().matches("-?\\d+") ? Long.parseLong(v.toString()) : v.toString();
            default:
                return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString();
        }
    }

    private static Date toDate(Object v) {
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        try {
            return new SimpleDateFormat(v.toString().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(v.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + v, e);
        }
    }
}
