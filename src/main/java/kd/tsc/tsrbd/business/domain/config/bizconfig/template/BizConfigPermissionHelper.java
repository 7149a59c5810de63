/*
 * Checks the current user's permissions on the tsrbd_bizconfig form within the tsrbd app. Both
 * public checks go through hasPerm with their own permission item id.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 业务配置权限校验：当前用户在业务配置对象上的查看与修改权限
 */
public class BizConfigPermissionHelper {
    private static final String BIZ_CONFIG_FORM = "tsrbd_bizconfig";
    /**
     * Permission item ids passed as they stand to PermissionServiceHelper.
     */
    private static final String VIEW_PERM = "47150e89000000ac";
    private static final String EDIT_PERM = "4715a0df000000ac";

    public static boolean hasView() {
        return hasPerm(VIEW_PERM);
    }

    public static boolean hasEdit() {
        return hasPerm(EDIT_PERM);
    }

    private static boolean hasPerm(String permId) {
        // The app id is read from app metadata; when the app is not found, a null app id is passed
        // on.
        AppInfo appInfo = AppMetadataCache.getAppInfo("tsrbd");
        String appId = appInfo == null ? null : appInfo.getId();
        // The user id comes from TSCRequestContext.
        return PermissionServiceHelper.hasSpecificPerm(TSCRequestContext.getUserId(), appId, BIZ_CONFIG_FORM, permId);
    }
}
