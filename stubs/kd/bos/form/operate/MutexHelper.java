// Stand-in for the host platform's MutexHelper (not the real platform).
package kd.bos.form.operate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** Network locks kept as bos_mutex rows of the store. */
public class MutexHelper {
    /** Takes the lock for the current user; false, with the holder named, when another user holds it. */
    public static boolean require(String entity, Object pk, String op, StringBuilder message) {
        QFilter f = new QFilter("entity", "=", entity).and("pk", "=", pk).and("op", "=", op);
        for (DynamicObject lock : Store.query("bos_mutex", f)) {
            if (lock.getLong("user") != RequestContext.get().getCurrUserId()) {
                message.append("数据已被用户").append(lock.getString("user")).append("锁定（").append(op).append("）。");
                return false;
            }
        }
        DynamicObject lock = new DynamicObject(Store.type("bos_mutex"));
        lock.set("entity", entity);
        lock.set("pk", String.valueOf(pk));
        lock.set("op", op);
        lock.set("user", RequestContext.get().getCurrUserId());
        Store.save(lock);
        return true;
    }
}
