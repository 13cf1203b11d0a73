// Stand-in for the host platform: the local cache, kept by the stand-in host.
package kd.bos.form.plugin.utils;

import standin.Host;

public final class LocalCacheUtils {
    private LocalCacheUtils() {
    }

    public static void remove(String key) {
        Host.localCache().remove(key);
    }
}
