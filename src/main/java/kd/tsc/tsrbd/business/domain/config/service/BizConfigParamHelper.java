/*
 * Reads one parameter field from the single saved record of a configuration form.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 读取业务配置参数：配置表单保存的记录中某个字段的值
 */
public class BizConfigParamHelper {

    /**
     * @param formId 配置表单标识，如 tsrbd_offerconfig
     * @param key    参数字段
     * @return 参数值，未配置时为null
     */
    public Object get(String formId, String key) {
        // Loads only the requested field from the form's record through the cache, with no filter.
        DynamicObject config = BusinessDataServiceHelper.loadSingleFromCache(formId, key, new QFilter[0]);
        return config == null ? null : config.get(key);
    }
}
