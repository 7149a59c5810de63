// Stand-in for the host platform's save service (not the real platform): writes to the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {
    /** Saves the entities; new ones get their id set. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject o : dataEntities) {
            Store.save(o);
        }
        return dataEntities;
    }
}
