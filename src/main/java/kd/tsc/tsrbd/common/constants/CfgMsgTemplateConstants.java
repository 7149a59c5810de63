package kd.tsc.tsrbd.common.constants;

/**
 * 消息模板配置常量
 */
public class CfgMsgTemplateConstants {
    /**
     * 面试类别基础资料
     */
    public static final String INTERVIEW_CATEGORY_ENTITY = "tsrbd_intvcategory";
    /**
     * 面试方式基础资料
     */
    public static final String INTERVIEW_METHOD_ENTITY = "tsrbd_intvmethod";
}
