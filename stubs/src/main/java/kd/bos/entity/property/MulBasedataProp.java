// Stand-in for the host platform: multi-select base data, rows holding fbasedataid and fbasedataid_id.
package kd.bos.entity.property;

import kd.bos.entity.EntryType;

public class MulBasedataProp extends EntryProp {
    private final String baseEntityId;

    public MulBasedataProp(String name, EntryType itemType, String baseEntityId) {
        super(name, itemType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
