// Stand-in for the host platform: a transaction; a rollback puts the store back as it was when it began.
package kd.bos.db.tx;

import java.util.List;
import java.util.Map;

public class TXHandle implements AutoCloseable {
    private final Map<String, List<Map<String, Object>>> before = standin.Tx.begin();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            standin.Tx.rollback(before);
        }
    }
}
