// Stand-in for the host platform's HRBaseServiceHelper (not the real platform).
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class HRBaseServiceHelper {
    private final String entity;

    public HRBaseServiceHelper(String entity) { this.entity = entity; }

    public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
        DynamicObjectType owner = Store.type(entity).findOwner(entryKey);
        return new DynamicObject(owner.getProperty(entryKey).getItemType());
    }
}
