// Stand-in for the host platform: an entry (a collection of rows) of an entity.
package kd.bos.entity.property;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;

public class EntryProp implements IDataEntityProperty, Serializable {
    private final String name;
    private final EntryType itemType;
    private DynamicObjectType parent;

    public EntryProp(String name, EntryType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public EntryType getItemType() {
        return itemType;
    }
}
