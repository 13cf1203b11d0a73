// Stand-in for the host platform: transactions over the stand-in store.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
