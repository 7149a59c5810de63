// Stand-in for the host platform's HRDynamicObjectUtils (not the real platform).
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class HRDynamicObjectUtils {
    /** Copies every property but the ignored ones; entry rows are copied with new ids. */
    public static void copy(DynamicObject source, DynamicObject target, Collection<String> ignoreKeys) {
        for (DynamicProperty p : source.getDataEntityType().getProperties()) {
            if (ignoreKeys.contains(p.getName()) || target.getDataEntityType().getProperty(p.getName()) == null) {
                continue;
            }
            if (p.isEntry()) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(p.getName());
                rows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(p.getName())) {
                    DynamicObject c = row.copy();
                    c.set("id", 0L);
                    rows.add(c);
                }
            } else {
                target.set(p.getName(), source.get(p.getName()));
            }
        }
    }
}
