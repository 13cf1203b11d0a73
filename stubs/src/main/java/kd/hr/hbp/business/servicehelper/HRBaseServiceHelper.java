// Stand-in for the host platform: the HR base platform's data access for one entity, on the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Meta;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject dy = Store.loadById(entityName, pk);
            if (dy != null) {
                rows.add(dy);
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.loadById(entityName, pk);
    }

    public DynamicObject queryOne(Object pk) {
        return Store.loadById(entityName, pk);
    }

    /**
     * The fields argument is ignored and every field is loaded, unlike the platform, which loads
     * only the selected fields; the same holds for query, queryOriginalArray and queryOriginalOne.
     */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.load(entityName, filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return Store.load(entityName, filters);
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Meta.type(entityName));
    }

    public Object[] save(DynamicObject[] objects) {
        Store.save(objects);
        Object[] pks = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            pks[i] = objects[i].getPkValue();
        }
        return pks;
    }

    public DynamicObject saveOne(DynamicObject object) {
        Store.save(object);
        return object;
    }

    public void update(DynamicObject[] objects) {
        Store.save(objects);
    }
}
