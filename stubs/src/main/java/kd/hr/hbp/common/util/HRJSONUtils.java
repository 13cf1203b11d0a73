// Stand-in for the host platform: reads custom parameter values.
package kd.hr.hbp.common.util;

public final class HRJSONUtils {
    private HRJSONUtils() {
    }

    /** a long from a parameter given as a number or as text, null when there is none */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? null : Long.valueOf(value.toString());
    }
}
