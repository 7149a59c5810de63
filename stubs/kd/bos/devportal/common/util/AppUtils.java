// Stand-in for the host platform's AppUtils (not the real platform).
package kd.bos.devportal.common.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AppUtils {
    public static boolean checkPagePermission(String formId, String permItemId) {
        return PermissionServiceHelper.hasSpecificPerm(RequestContext.get().getCurrUserId(), null, formId, permItemId);
    }
}
