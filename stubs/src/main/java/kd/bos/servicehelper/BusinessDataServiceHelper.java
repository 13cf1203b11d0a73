// Stand-in for the host platform: reads and writes business data in the stand-in store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    /** the matching rows; the stand-in loads every field whatever the selection */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.load(entity, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.loadById(entity, pk);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Meta.type(entity));
    }
}
