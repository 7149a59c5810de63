/*
 * Loads the base data behind message templates: enabled notification channels and the template
 * variables of a push scene. Every query goes through BusinessDataServiceHelper.load, and the
 * variable queries filter on scene, field, receiver type and channel.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息模板基础数据查询
 */
public class CfgMsgTemplateHelper {
    private static final String MSG_CHANNEL_ENTITY = "tsrbd_msgchannel";
    private static final String MSG_VARIABLE_ENTITY = "tsrbd_msgvariable";

    /**
     * 可用的消息通知方式
     */
    public static DynamicObject[] queryMsgChannels() {
        return queryBaseData(MSG_CHANNEL_ENTITY);
    }

    /**
     * 某基础资料的可用数据
     */
    public static DynamicObject[] queryBaseData(String entity) {
        // Enabled rows only, selecting id, number and name, where enable holds "1".
        return BusinessDataServiceHelper.load(entity, "id,number,name", new QFilter[]{new QFilter("enable", "=", "1")});
    }

    /**
     * 推送场景下字段对应的模板变量
     */
    public static DynamicObject[] queryVariablesNameByField(String field, long sceneId) {
        // Returns only the name of variables whose field matches in the given scene.
        return BusinessDataServiceHelper.load(MSG_VARIABLE_ENTITY, "name",
                new QFilter[]{new QFilter("field", "=", field), new QFilter("msgscene", "=", sceneId)});
    }

    /**
     * 推送场景、接收人类型与通知方式下可用的模板变量
     */
    public static DynamicObject[] queryVariables(long sceneId, long receiverId, long channelId) {
        // Receiver type and channel are matched through their fbasedataid subfields, so a variable
        // qualifies when its receiver list and its channel list each contain the given id.
        return BusinessDataServiceHelper.load(MSG_VARIABLE_ENTITY, "field,name",
                new QFilter[]{new QFilter("msgscene", "=", sceneId), new QFilter("msgreceiver.fbasedataid", "=", receiverId),
                        new QFilter("msgchannel.fbasedataid", "=", channelId)});
    }
}
