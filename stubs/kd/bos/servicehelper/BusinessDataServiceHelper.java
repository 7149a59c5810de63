// Stand-in for the host platform's BusinessDataServiceHelper (not the real platform): reads the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {
    /**
     * Both loads in this stub ignore fields and copy whole rows; the platform loads only the
     * listed fields.
     */
    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return Store.query(entity, filters).stream().findFirst().map(DynamicObject::copy).orElse(null);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject o = Store.find(entity, pk);
        return o == null ? null : o.copy();
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Store.type(entity));
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.query(entity, filters).stream().map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
