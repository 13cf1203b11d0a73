// Stand-in for the host platform: emptiness of any value.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public final class HRObjectUtils {
    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }
}
