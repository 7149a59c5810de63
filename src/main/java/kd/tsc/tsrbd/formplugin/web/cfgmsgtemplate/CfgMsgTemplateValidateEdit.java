/*
 * Validates the notification channels of a message push template. When the channel list changes,
 * the push scene is resolved, first from the msgSceneType custom parameter and otherwise from the
 * msgpushscene base-data id. For certain talent scenes a field tip then warns that Yunzhijia is
 * not supported or that email is required, or a success tip is shown. Before save the same two
 * CfgMsgFormService checks cancel the operation with an error, and before sendmessage an
 * email-subject check can cancel it. Each service call returns true when its rule is broken.
 */
package kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FieldTip;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

/**
 * 消息推送模板校验：
 * 通知方式变更时给出提示，保存及发送消息前校验通知方式与邮件主题。
 */
public class CfgMsgTemplateValidateEdit extends HRDataBaseEdit {
    /**
     * Scenes where the channel list is checked for Yunzhijia on change; every entry in
     * SCENE_BIND_EMAIL_SET is also in this set.
     */
    private static final Set<String> SCENE_IGNORE_YZJ_SET = Sets.newHashSet(
            CfgMsgScenes.TALENT_NOTIFY.getBaseDataId(),
            CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId(),
            CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId(),
            CfgMsgScenes.TALENT_SHARE_CANDIDATE.getBaseDataId()
    );
    /**
     * Scenes where email must be a selected channel on change; three of the four
     * Yunzhijia-restricted scenes.
     */
    private static final Set<String> SCENE_BIND_EMAIL_SET = Sets.newHashSet(
            CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId(),
            CfgMsgScenes.TALENT_SHARE_CANDIDATE.getBaseDataId(),
            CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId()
    );

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String sceneType = null;
        // The custom parameter takes priority over the entity's scene, and its string form is
        // compared with the scene ids.
        Object sceneTypeObj = this.getView().getFormShowParameter().getCustomParam("msgSceneType");
        if (sceneTypeObj != null) {
            sceneType = sceneTypeObj.toString();
        } else {
            DynamicObject msgSceneDynamicObject = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
            if (msgSceneDynamicObject != null) {
                // Uses the scene's numeric id as a string so it can match the base-data id strings
                // in the sets.
                sceneType = String.valueOf(msgSceneDynamicObject.getLong("id"));
            }
        }
        if (sceneType == null) {
            // Without a scene there is nothing to compare, so no tip is shown.
            return;
        }

        String propertyName = e.getProperty().getName();
        // Only a change to msgchannellist in a restricted scene shows a tip; other fields and
        // scenes are ignored.
        if ("msgchannellist".equals(propertyName) && SCENE_IGNORE_YZJ_SET.contains(sceneType)) {
            boolean yzjValidResult = false;
            boolean validResult = false;
            if (SCENE_BIND_EMAIL_SET.contains(sceneType)) {
                validResult = CfgMsgFormService.validMsgChannel(this.getView());
            }
            if (SCENE_IGNORE_YZJ_SET.contains(sceneType)) {
                yzjValidResult = CfgMsgFormService.validMsgChannelContainsYZJ(this.getView());
            }
            FieldTip msgChannelTip;
            // The Yunzhijia warning wins over the email warning when both checks fail.
            if (yzjValidResult) {
                msgChannelTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
                        propertyName, ResManager.loadKDString("该类型消息模板的消息通知不支持云之家",
                        "CfgMsgTemplateValidateEdit_2", "tsc-tsrbd-business"));
            } else if (validResult) {
                msgChannelTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard,
                        propertyName, ResManager.loadKDString("该类型消息模板电子邮件为必填项",
                        "CfgMsgTemplateValidateEdit_1", "tsc-tsrbd-business"));
            } else {
                // When neither check fails, a success tip is shown on the same field.
                msgChannelTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others,
                        propertyName, null);
                msgChannelTip.setSuccess(true);
            }
            this.getView().showFieldTip(msgChannelTip);
        }
    }

    /**
     * 操作之前校验
     *
     * @param args the args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate) args.getSource();
        String key = operate.getOperateKey();

        // 保存事件
        if (key.equalsIgnoreCase("save")) {
            // Unlike propertyChanged, no scene is resolved here; both service checks run on every
            // save.
            boolean validResult = CfgMsgFormService.validMsgChannel(this.getView());
            boolean yzjValidResult = CfgMsgFormService.validMsgChannelContainsYZJ(this.getView());
            // Yunzhijia is checked first, so a template that breaks both rules reports only the
            // Yunzhijia error.
            if (yzjValidResult) {
                this.getView().showErrorNotification(ResManager.loadKDString("该类型消息模板的消息通知不支持云之家。", "CfgMsgTemplateValidateEdit_4", "tsc-tsrbd-business"));
                args.setCancel(true);
                return;
            }

            if (validResult) {
                this.getView().showErrorNotification(ResManager.loadKDString("该推送场景通知方式的“电子邮件”是必选项，请重新填写通知方式。", "CfgMsgTemplateValidateEdit_3", "tsc-tsrbd-business"));
                args.setCancel(true);
                return;
            }
        }

        // 发送消息事件
        if (key.equalsIgnoreCase("sendmessage")) {
            boolean validResult = CfgMsgFormService.validEmailthemeIsEmpty(this.getView());
            // The operation is cancelled with no message from this plugin when the subject check
            // returns true.
            if (validResult) {
                args.setCancel(true);
            }
        }
    }

}
