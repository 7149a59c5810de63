// Stand-in for the host platform's OrgServiceHelper (not the real platform).
package kd.bos.servicehelper.org;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class OrgServiceHelper {
    /** The control unit of an organisation, 0 when it has none. */
    public static long getCuByOrgId(long orgId) {
        DynamicObject org = Store.find("bos_org", orgId);
        return org == null ? 0L : org.getLong("cu");
    }
}
