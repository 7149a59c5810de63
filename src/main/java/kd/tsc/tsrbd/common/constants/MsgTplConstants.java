/*
 * Three fixed channel record keys. Being boxed Long values, they must be compared with equals, not
 * ==.
 */
package kd.tsc.tsrbd.common.constants;

/**
 * 消息通知方式（tsrbd_msgchannel）主键
 */
public class MsgTplConstants {
    public static final Long EMAIL_CHANNEL_PRIMARY_KEY = 475773782250774528L;
    public static final Long SMS_CHANNEL_PRIMARY_KEY = 475773159430184960L;
    public static final Long YZJ_CHANNEL_PRIMARY_KEY = 475774250741836800L;
}
