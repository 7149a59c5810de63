/*
 * Drives the message template form: it fills multi-select combos from base data, rebuilds each
 * channel's panel of variable labels, opens the preview form and checks the chosen notification
 * channels. The channel checks share getChannels, which reads the comma-separated msgchannellist
 * field, and getScene, which prefers the msgSceneType page parameter over the msgpushscene field.
 * Variable labels flow from CfgMsgTemplateHelper.queryVariables through LabelShowPanel into the
 * metadata of the channel's panel. The label prefix and the panel key are both looked up by the
 * same channel primary key.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;

import org.apache.commons.lang3.StringUtils;

/**
 * 消息模板表单服务：下拉项、变量标签、预览与通知方式校验。
 * 校验方法在规则不满足时返回true。
 */
public class CfgMsgFormService {
    /**
     * Label key prefix per channel primary key; reloadMsgTempVariablesLabelData appends the
     * variable's field, so an email variable with field name gets the key labelemail_name.
     */
    private static final Map<Long, String> VARIABLE_LABEL_PREFIX = ImmutableMap.of(
            MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "labelemail_",
            MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "labelsms_",
            MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY, "labelyunzhijia_");
    /**
     * Flex panel whose items are replaced for each channel; its keys are the same three channel
     * keys as VARIABLE_LABEL_PREFIX, so a channel that passes the prefix check also finds its
     * panel here.
     */
    private static final Map<Long, String> VARIABLE_PANEL = ImmutableMap.of(
            MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "flexpanelap131211",
            MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "flexpanelap1312111",
            MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY, "flexpanelap13121111");
    /**
     * 不支持云之家的场景
     */
    private static final Set<String> SCENE_IGNORE_YZJ_SET = Arrays.stream(CfgMsgScenes.values())
            .map(CfgMsgScenes::getBaseDataId).collect(Collectors.toSet());
    /**
     * 电子邮件必选的场景
     */
    private static final Set<String> SCENE_BIND_EMAIL_SET = Sets.newHashSet(
            CfgMsgScenes.TALENT_DELIVER_RESUME.getBaseDataId(),
            CfgMsgScenes.TALENT_SHARE_CANDIDATE.getBaseDataId(),
            CfgMsgScenes.TALENT_UPDATE_RESUME.getBaseDataId());

    /**
     * 以基础资料数据作为多选下拉项，值为主键
     */
    public static void loadComboItemsInMultiComboEdit(IFormView view, DynamicObject[] dynamicObjects, String field) {
        // Each base data row becomes one item that shows its name and has its id as text for the
        // value, so the values of the combo are primary keys in the same string form that
        // getChannels compares.
        List<ComboItem> items = Arrays.stream(dynamicObjects)
                .map(dy -> new ComboItem(new LocaleString(dy.getString("name")), dy.getString("id")))
                .collect(Collectors.toList());
        MulComboEdit comboEdit = view.getControl(field);
        // The new list replaces whatever items the control held before.
        comboEdit.setComboItems(items);
    }

    /**
     * 按推送场景、接收人类型重建某通知方式的变量标签面板
     */
    public static void reloadMsgTempVariablesLabelData(IFormView view, long msgSceneId, long msgReceiverId, Long msgChannelId) {
        // A channel outside the three known keys has no prefix, so the method returns before
        // querying and the panel is left as it was.
        String prefix = VARIABLE_LABEL_PREFIX.get(msgChannelId);
        if (prefix == null) {
            return;
        }
        List<Map<String, String>> labels = new ArrayList<>(16);
        // One label per variable set up for this scene, receiver type and channel; when there are
        // none, the panel ends up with no items.
        for (DynamicObject variable : CfgMsgTemplateHelper.queryVariables(msgSceneId, msgReceiverId, msgChannelId)) {
            Map<String, String> label = new HashMap<>(4);
            label.put("key", prefix + variable.getString("field"));
            label.put("text", variable.getString("name"));
            labels.add(label);
        }
        Map<String, Object> metadata = new HashMap<>(4);
        // Only the items list of the built control is sent, as the metadata of the channel's
        // panel.
        metadata.put("items", createLabelShowPanel(labels).createControl().get("items"));
        view.updateControlMetadata(VARIABLE_PANEL.get(msgChannelId), metadata);
    }

    /**
     * 由标签的key与text构建变量标签面板
     */
    public static LabelShowPanel createLabelShowPanel(List<Map<String, String>> labels) {
        return new LabelShowPanel(labels);
    }

    /**
     * 滑出消息模板预览页，预览内容已放在应用缓存中
     */
    public static void slidePreviewForm(IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsrbd_msgtplpreview");
        // Opens the preview as a floating form over the current view.
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCaption(ResManager.loadKDString("消息模板预览", "CfgMsgFormService_0", "tsc-tsrbd-business"));
        view.showForm(parameter);
    }

    /**
     * 未选择通知方式，或电子邮件必选的场景未选电子邮件
     */
    public static boolean validMsgChannel(IFormView view) {
        // Channel ids are compared as strings because they are split from the msgchannellist text.
        Set<String> channels = getChannels(view);
        // With no channel selected the check fails, whatever the scene.
        if (channels.isEmpty()) {
            return true;
        }
        // Otherwise it fails only for a scene that requires email when the email channel key is
        // missing.
        return SCENE_BIND_EMAIL_SET.contains(getScene(view))
                && !channels.contains(String.valueOf(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY));
    }

    /**
     * 不支持云之家的场景选择了云之家
     */
    public static boolean validMsgChannelContainsYZJ(IFormView view) {
        // The set holds the base data id of every CfgMsgScenes value, so choosing YZJ in any of
        // those scenes fails the check.
        return SCENE_IGNORE_YZJ_SET.contains(getScene(view))
                && getChannels(view).contains(String.valueOf(MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY));
    }

    /**
     * 选择了电子邮件但邮件主题为空，并提示
     */
    public static boolean validEmailthemeIsEmpty(IFormView view) {
        // Checked only when email is chosen; a theme of only whitespace counts as empty.
        boolean empty = getChannels(view).contains(String.valueOf(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY))
                && StringUtils.isBlank(view.getModel().getDataEntity().getString("emailtheme"));
        if (empty) {
            // The prompt is shown here, so callers only need the returned flag.
            view.showErrorNotification(ResManager.loadKDString("请填写邮件主题。", "CfgMsgFormService_1", "tsc-tsrbd-business"));
        }
        return empty;
    }

    /**
     * Selected channel keys, e.g. "1,2," gives {"1","2"}; a null field becomes "" through
     * defaultString, and the empty piece is filtered out, giving an empty set.
     */
    private static Set<String> getChannels(IFormView view) {
        String channels = view.getModel().getDataEntity().getString("msgchannellist");
        return Arrays.stream(StringUtils.defaultString(channels).split(","))
                .filter(StringUtils::isNotEmpty).collect(Collectors.toSet());
    }

    /**
     * 推送场景：优先取页面参数msgSceneType，其次取推送场景字段
     */
    private static String getScene(IFormView view) {
        Object sceneType = view.getFormShowParameter().getCustomParam("msgSceneType");
        if (sceneType != null) {
            // The page parameter wins and is used through its toString.
            return sceneType.toString();
        }
        DynamicObject scene = view.getModel().getDataEntity().getDynamicObject("msgpushscene");
        // Falls back to the scene's id as text, or null when neither source names a scene.
        return scene == null ? null : String.valueOf(scene.getLong("id"));
    }

    /**
     * 变量标签面板
     */
    public static class LabelShowPanel {
        /**
         * Label maps with key and text entries, kept as passed in and read each time createControl
         * runs.
         */
        private final List<Map<String, String>> labels;

        LabelShowPanel(List<Map<String, String>> labels) {
            this.labels = labels;
        }

        /**
         * 面板的控件元数据，items为各标签
         */
        public Map<String, Object> createControl() {
            List<Map<String, Object>> items = new ArrayList<>(labels.size());
            for (Map<String, String> label : labels) {
                Map<String, Object> item = new HashMap<>(4);
                item.put("type", "label");
                item.put("key", label.get("key"));
                // The text is wrapped in braces, so a variable named X shows as {X}, the same
                // placeholder form that EmailMessageParser replaces.
                item.put("text", "{" + label.get("text") + "}");
                items.add(item);
            }
            Map<String, Object> control = new HashMap<>(4);
            // The control is a flexpanel whose items are label controls in the order of the labels
            // list.
            control.put("type", "flexpanel");
            control.put("items", items);
            return control;
        }
    }
}
