// Stand-in for the host platform's PermissionServiceHelper (not the real platform): grants come from the store.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class PermissionServiceHelper {
    /** True when perm_userperm grants the user the permission item on the form. */
    public static boolean hasSpecificPerm(long userId, String appId, String formId, String permItemId) {
        return !Store.query("perm_userperm", new QFilter("user", "=", userId).and("form", "=", formId)
                .and("perm", "=", permItemId)).isEmpty();
    }

    public static boolean checkPermission(Long userId, String appId, String formId, String permItemId) {
        return hasSpecificPerm(userId, appId, formId, permItemId);
    }
}
