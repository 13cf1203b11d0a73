// Stand-in for the host platform: the store side of TXHandle.
package standin;

import java.util.List;
import java.util.Map;

public final class Tx {
    private Tx() {
    }

    public static Map<String, List<Map<String, Object>>> begin() {
        return Store.snapshot();
    }

    public static void rollback(Map<String, List<Map<String, Object>>> before) {
        Store.restore(before);
    }
}
