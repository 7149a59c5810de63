/*
 * Supplies localized prompt texts for business configuration pages, each loaded from its own
 * resource key with a Chinese default.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.dataentity.resource.ResManager;

/**
 * 业务配置模板多语言文本
 */
public class BizConfigKDStringHelper {

    public static String noViewPrivilege() {
        // Shown when the user lacks view permission on the configuration.
        return ResManager.loadKDString("无\"业务配置\"的查看权限，请联系管理员。", "BizConfigKDStringHelper_0", "tsc-tsrbd-business");
    }

    public static String noEditPrivilege() {
        // Shown when the user lacks edit permission on the configuration.
        return ResManager.loadKDString("无\"业务配置\"的修改权限，请联系管理员。", "BizConfigKDStringHelper_1", "tsc-tsrbd-business");
    }

    /**
     * 跟在必录字段名之后的提示
     */
    public static String requiredEmpty() {
        // ProcessConfigService appends it to the quoted field list from
        // BizConfigUtils.getMustInputEmptyFields.
        return ResManager.loadKDString("不能为空。", "BizConfigKDStringHelper_2", "tsc-tsrbd-business");
    }

    public static String saveSuccess() {
        // Shown by BizConfigUtils.save after a save.
        return ResManager.loadKDString("保存成功。", "BizConfigKDStringHelper_3", "tsc-tsrbd-business");
    }
}
