// Stand-in for the host platform: entity types from the metadata.
package kd.bos.servicehelper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Meta;

public final class MetadataServiceHelper {
    private MetadataServiceHelper() {
    }

    public static DynamicObjectType getDataEntityType(String entity) {
        return Meta.type(entity);
    }
}
