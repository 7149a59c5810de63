/*
 * Returns a configuration service chosen by a string key: the page service by form id, the type
 * service by the item picked on the page's left side. Any key without a mapping, null included,
 * throws IllegalArgumentException rather than returning null.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg.factory;

import kd.tsc.tsrbd.business.domain.process.service.cfg.OperateConfigTypeService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigTypeService;

/**
 * 流程配置服务工厂
 */
public class ProcessConfigFactory {

    /**
     * @param formId 配置页面标识
     */
    public static ProcessConfigService getConfigService(String formId) {
        if ("tsrbd_processconfig".equals(formId)) {
            return new ProcessConfigService();
        }
        throw new IllegalArgumentException("no process config service for " + formId);
    }

    /**
     * @param itemId 配置页面左侧选中的配置类型
     */
    public static ProcessConfigTypeService getTypeService(String itemId) {
        // Only "operate" is mapped here. Calling equals on the literal sends a null item id to the
        // throw instead of a NullPointerException.
        if ("operate".equals(itemId)) {
            return new OperateConfigTypeService();
        }
        throw new IllegalArgumentException("no process config type " + itemId);
    }
}
