// Stand-in for the host platform: emptiness of any value.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean isEmpty(Object o) {
        return o == null || o instanceof String && ((String) o).isEmpty()
                || o instanceof Object[] && ((Object[]) o).length == 0
                || o instanceof Collection && ((Collection<?>) o).isEmpty() || o instanceof Map && ((Map<?, ?>) o).isEmpty();
    }
}
