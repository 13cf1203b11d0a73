// Stand-in for the host platform: which properties of a data entity changed since it was loaded.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState implements Serializable {
    private final Set<IDataEntityProperty> changed = new LinkedHashSet<>();

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return changed;
    }

    void markChanged(IDataEntityProperty property) {
        changed.add(property);
    }

    void clear() {
        changed.clear();
    }
}
