package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;

/**
 * 消息模板解析：用参数替换模板中的{变量}
 */
public interface CfgMessageParser {

    /**
     * @param template        模板内容
     * @param params          参数，键为变量对应的字段
     * @param variableFieldMap 变量名到参数键的映射，为null时以变量名为键
     * @return 替换后的内容，没有值的变量原样保留
     */
    String parseMessage(String template, Map<String, Object> params, Map<String, String> variableFieldMap);
}
