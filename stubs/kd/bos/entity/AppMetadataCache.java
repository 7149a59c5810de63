// Stand-in for the host platform's AppMetadataCache (not the real platform).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AppMetadataCache {
    /** The app registered under the number in bos_app, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        return Store.query("bos_app", new QFilter("number", "=", appNumber)).stream().findFirst()
                .map(DynamicObject::getPkValue).map(id -> new AppInfo(id.toString())).orElse(null);
    }
}
