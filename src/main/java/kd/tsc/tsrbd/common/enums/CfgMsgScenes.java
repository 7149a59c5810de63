/*
 * Ties four talent scenes to the string ids of their scene records. getBaseDataId returns the id
 * fixed at construction.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 消息推送场景（tsrbd_msgscene）中人才相关的场景
 */
public enum CfgMsgScenes {
    TALENT_NOTIFY("1140"),
    TALENT_UPDATE_RESUME("1150"),
    TALENT_DELIVER_RESUME("1160"),
    TALENT_SHARE_CANDIDATE("1170");

    private final String baseDataId;

    CfgMsgScenes(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
