/*
 * Drives the edit form for a message template. Before binding it fills the multi-select combos,
 * sets organisation and channel defaults for a new record and renames the host tab. After binding
 * it shows, hides and requires fields and per-channel tab pages according to the push scene,
 * receiver and channel list. Each field change goes through propertyChanged, which re-runs the
 * same refresh steps. Clicking a generated variable label inserts "{name}" into the email rich
 * text or appends it to a text field, while the preview label parses the email body into an app
 * cache. On save, the comma-separated combo values are copied into multi-basedata fields, and a
 * nested "{" inside a variable cancels the save.
 */
package kd.tsc.tsrbd.formplugin.web.cfgmsgtemplate;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.util.SecurityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMessageParser;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.EmailMessageParser;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;
import kd.tsc.tsrbd.business.domain.recruscene.service.RecruSceneService;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.constants.MsgTplConstants;
import kd.tsc.tsrbd.common.utils.NotDataChangeUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.http.util.Asserts;

/**
 * Serves as both the form plugin and the F7 listener of four basedata fields, so beforeF7Select
 * has to branch on the property name.
 */
public class CfgMsgTemplateEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Maps a channel primary key to the flex panel holding that channel's variable labels. The map
     * is static, so every form instance shares it, and clearMsgTempVariablesLabelData empties all
     * three panels through it.
     */
    private static Map<Long, String> MSG_TEMPLATE_VARIABLE_FLEX_MAP = new HashMap<>(16);

    /**
     * Maps a channel primary key to its tab page. updateMessageTemplateLabel shows only the pages
     * whose keys appear in msgchannellist, and a channel id missing from this map yields a null
     * page key.
     */
    private static Map<Long, String> MSG_TEMPLATE_TAB_PAGE_MAP = new HashMap<>(16);

    /**
     * The leading and trailing commas match the stored format of the multi-combo value, which
     * readers split on "," while skipping empty pieces. It is the channel list of a new template,
     * and it is written when the push scene id is "1080".
     */
    private static final String EMAIL_SMS_CHANNEL_INIT_VALUE = "," + MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY + ","
            + MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY + ",";

    private static final Log logger  = LogFactory.getLog(CfgMsgTemplateEdit.class);

    static {
        // Exactly three channels are registered, and both maps use the same three keys.
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "flexpanelap131211");
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "flexpanelap1312111");
        MSG_TEMPLATE_VARIABLE_FLEX_MAP.put(MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY, "flexpanelap13121111");

        MSG_TEMPLATE_TAB_PAGE_MAP.put(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY, "tabpageap");
        MSG_TEMPLATE_TAB_PAGE_MAP.put(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY, "tabpageap1");
        MSG_TEMPLATE_TAB_PAGE_MAP.put(MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY, "tabpageap2");
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Only "previewlbl" is registered here; the dynamically keyed variable labels get their
        // click listener in onGetControl instead.
        this.addClickListeners("previewlbl");
        BasedataEdit baseDataEdit = this.getControl("msgreceiver");
        // This plugin is registered on four fields, but beforeF7Select adds filters only for
        // msgreceiver and recruscene, so recrutype and msgpushscene open unfiltered.
        baseDataEdit.addBeforeF7SelectListener(this);
        BasedataEdit recType = this.getControl("recrutype");
        recType.addBeforeF7SelectListener(this);
        BasedataEdit recScene = this.getControl("recruscene");
        recScene.addBeforeF7SelectListener(this);
        BasedataEdit msgPushScene = this.getControl("msgpushscene");
        msgPushScene.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // Order matters here. updateInterviewControl sets visibility and may clear fields first.
        // msgReceiverTypeValueInit then fixes the channel list and recruitment type. Only after
        // both are the variable labels and tab pages rebuilt from the resulting values.
        this.updateInterviewControl();
        this.msgReceiverTypeValueInit();
        this.updateMsgTempVariablesLabel();
        this.updateMessageTemplateLabel();
        // The rich text editor is filled from the stored emailrichtextfd_tag value, the same field
        // that setRichTextClickLabel and save write.
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        String emailRichTextString = this.getModel().getDataEntity().getString("emailrichtextfd_tag");
        emailRichText.setText(emailRichTextString);
        // The setValue calls made during binding would otherwise leave the model flagged as
        // changed even though the user has edited nothing.
        this.getModel().setDataChanged(false);
    }
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String property = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        QFilter qFilter;
        if ("msgreceiver".equals(property)) {
            DynamicObject msgPushScene = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
            // With no push scene chosen, no filter is added and every receiver is listed.
            if (msgPushScene != null) {
                long msgPushSceneId = msgPushScene.getLong("id");
                // Keeps only receivers whose pushmsgscene multi-basedata contains the chosen scene
                // id.
                qFilter = new QFilter("pushmsgscene.fbasedataid", "=", msgPushSceneId);
                // For scene 1030 or 1040 the receiver with id 1050 is also excluded. For example,
                // scene 1040 gives pushmsgscene = 1040 AND id != 1050. The long id is compared as
                // its decimal string.
                Set<String> except = Sets.newHashSet("1030", "1040");
                if (except.contains(String.valueOf(msgPushSceneId))) {
                    qFilter.and("id", "!=", 1050L);
                }
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        } else if ("recruscene".equals(property)){
            DynamicObject recTypeDynObj = this.getModel().getDataEntity().getDynamicObject("recrutype");
            if (recTypeDynObj != null){
                // The allowed scenes come from RecruSceneService for the chosen recruitment type's
                // id, and their ids become an "in" filter.
                DynamicObject[] sceneByIdDynObj = RecruSceneService.getSceneById(recTypeDynObj.getLong("id"));
                List<Long> ids = new ArrayList<>(sceneByIdDynObj.length);
                for (DynamicObject dynObj : sceneByIdDynObj) {
                    ids.add(dynObj.getLong("id"));
                }
                qFilter = new QFilter("id", "in", ids);
            }else {
                // The condition 1 != 1 is never true, so the scene list stays empty until a
                // recruitment type is picked.
                qFilter = new QFilter("1","!=",1);
            }
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }


    /**
     * Combo items are loaded before initData, so the default channel list that initData writes can
     * be matched against loaded items.
     */
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        this.initMultiCombo();
        this.initData();
        this.updateTabName();
        // The caller must pass "useorgId" as a numeric string. A missing or non-numeric value
        // makes Long.valueOf throw NumberFormatException and stops the form from opening.
        Long useOrgId = Long.valueOf((String)this.getView().getFormShowParameter().getCustomParam("useorgId"));
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // The entity name is what BaseDataServiceHelper uses below to find the organisations that
        // have a basedata control strategy for this entity.
        String entityName = this.getModel().getDataEntity().getDataEntityType().toString();
        this.getView().setEnable(Boolean.FALSE, new String[]{"createOrg"});
        if (OperationStatus.ADDNEW.equals(operationStatus)) {
            this.getModel().setValue("createorg", useOrgId);
            long createOrgId = useOrgId;
            this.getModel().setValue("createOrg", createOrgId);
            this.getModel().setValue("ctrlstrategy", "5");
            // If any control orgs exist, org becomes the CU returned for the create org, and it is
            // left unset when that lookup returns 0. Otherwise org is the create org itself.
            List<Long> bctrlStragy = BaseDataServiceHelper.getBdCtrlOrgs(entityName);
            if (bctrlStragy != null && bctrlStragy.size() != 0) {
                long org = OrgServiceHelper.getCuByOrgId(createOrgId);
                if (org != 0L) {
                    this.getModel().setValue("org", org);
                }
            } else {
                this.getModel().setValue("org", createOrgId);
            }
        }

        // A view-only form hides the save button, and the other fields are left to the platform's
        // view status.
        if(OperationStatus.VIEW.equals(operationStatus)){
            //不可编辑,不显示保存按钮
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
        }
    }

    /**
     * Changes the caption of this page inside the application's main tab control. New records get
     * a fixed localised caption and existing ones show their name. Nothing happens when there is
     * no app id or main view.
     */
    private void updateTabName() {
        String appId = this.getView().getFormShowParameter().getAppId();
        IFormView mainView = this.getView().getMainView();
        if (appId != null && mainView != null) {
            // The host view is looked up without plugins by app id plus main page id.
            // sendFormAction is needed so the caption change reaches that other view's client.
            IFormView appView = SessionManager.getCurrent().getViewNoPlugin(appId + mainView.getPageId());
            Tab tab = appView.getControl("_submaintab_");
            if (OperationStatus.ADDNEW == this.getView().getFormShowParameter().getStatus()) {
                tab.updateTabName(this.getView().getPageId(), ResManager.loadKDString("新增消息模板", "CfgMsgTemplateTreeList_2", "tsc-tsrbd-formplugin"));
            } else {
                tab.updateTabName(this.getView().getPageId(), this.getModel().getDataEntity().getString("name"));
            }
            this.getView().sendFormAction(appView);
        }

    }


    /**
     * Runs only for new records. Until a push scene is chosen, it relaxes the required flags and
     * hides the scene-dependent fields; updateInterviewControl later turns them on again per
     * scene.
     */
    private void initData() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (OperationStatus.ADDNEW == status) {
            MulComboEdit mulComboEditInterviewCategory = this.getView().getControl("intvcategorylist");
            MulComboEdit mulComboEditInterviewMethod = this.getView().getControl("intvmethodlist");
            BasedataEdit recruitType = getControl("recrutype");
            recruitType.setMustInput(false);
            mulComboEditInterviewMethod.setMustInput(false);
            mulComboEditInterviewCategory.setMustInput(false);

            this.getView().setVisible(Boolean.FALSE, new String[]{"recrutyplist", "msgreceiver", "description",
                    "intvcategorylist", "intvmethodlist", "sendtype"});

            // The email and SMS channels, so a new template starts with those two channel tabs.
            this.getModel().setValue("msgchannellist", EMAIL_SMS_CHANNEL_INIT_VALUE);
        }


    }

    private void initMultiCombo() {
        DynamicObject[] channelObjects = CfgMsgTemplateHelper.queryMsgChannels();
        // Each combo is loaded from basedata records through CfgMsgFormService, and the item
        // values are what saveMultiBaseDataFromMultiCombo later parses as ids.
        CfgMsgFormService.loadComboItemsInMultiComboEdit(this.getView(), channelObjects, "msgchannellist");
        //面试类型
        DynamicObject[] interviewCategoryObjects = CfgMsgTemplateHelper.queryBaseData(CfgMsgTemplateConstants.INTERVIEW_CATEGORY_ENTITY);
        CfgMsgFormService.loadComboItemsInMultiComboEdit(this.getView(), interviewCategoryObjects, "intvcategorylist");
        //面试方式
        DynamicObject[] interviewMethodObjects = CfgMsgTemplateHelper.queryBaseData(CfgMsgTemplateConstants.INTERVIEW_METHOD_ENTITY);
        // Interview method records with id 1030 are dropped from the method combo only; the
        // category combo receives every record.
        DynamicObject[] removeAiDynamicObjects = Arrays.stream(interviewMethodObjects).filter(interviewMethodObject -> interviewMethodObject.getLong("id") != 1030 ).toArray(DynamicObject[]::new);
        CfgMsgFormService.loadComboItemsInMultiComboEdit(this.getView(), removeAiDynamicObjects, "intvmethodlist");
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // The scene is read before branching. The variable-label branches call getLong on it,
        // which relies on labels existing only while a scene is set, because
        // updateMsgTempVariablesLabel clears the panels when the scene is null.
        DynamicObject msgSceneDym = this.getView().getModel().getDataEntity().getDynamicObject("msgpushscene");
        if ("previewlbl".equals(control.getKey())) {
            IAppCache iAppCache = AppCache.get("tsc_tsrbd_msgtemplate");
            CfgMessageParser emailMessageParser  = new EmailMessageParser();
            RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
            if (ObjectUtils.isNotEmpty(emailRichText.getText())) {
                // Text longer than 100000 characters stops the preview with an error before any
                // parsing or caching happens.
                if (emailRichText.getText().length()>100000) {
                    this.getView().showErrorNotification(ResManager.loadKDString("邮件模板内容不能超过100000个字符","CfgMsgTemplateEdit_0", "tsc-tsrbd-formplugin"));
                    return;
                }
            }
            String emailTemplate = emailRichText.getText();
            // Blank editor text falls back to the page-cache entry keyed by page id, which
            // setRichTextClickLabel writes when it inserts into an editor that reads back blank.
            if (HRStringUtils.isBlank(emailTemplate)) {
                emailTemplate = this.getView().getPageCache().get(this.getView().getPageId());
            }
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The theme is put into the form's custom parameters, so the parser receives it
            // together with the other parameters, along with URL_REPLACE_FLAG set to false.
            formShowParameter.setCustomParam("emailtheme",this.getModel().getDataEntity().getString("emailtheme"));
            Map<String, Object> customParams = formShowParameter.getCustomParams();
            customParams.put("URL_REPLACE_FLAG", false);
            String emailContent = emailMessageParser.parseMessage(emailTemplate, customParams, null);
            // The parsed email, the raw channel list, the SMS and other text templates, and the
            // active tab key are all put into the app cache before slidePreviewForm opens the
            // preview.
            iAppCache.put("emailtemplate", emailContent);
            iAppCache.put("msgchannellist", this.getModel().getDataEntity().getString("msgchannellist"));
            iAppCache.put("smstemplate", this.getModel().getDataEntity().getString("smstemplate"));
            iAppCache.put("yzjtemplate", this.getModel().getDataEntity().getString("yzjtemplate"));
            Tab tab = this.getView().getControl("tabap");
            String currentTab = tab.getCurrentTab();
            iAppCache.put("pagenumber", currentTab);
            CfgMsgFormService.slidePreviewForm(this.getView());
        } else {
            // Label keys have the form "labelemail_<field>". split("_")[1] takes the text between
            // the first and second underscore, which is looked up with the scene id, and the name
            // of the first matching record is inserted.
            if (control.getKey().startsWith("labelemail_")) {
                //邮件消息模板
                String[] splitString = control.getKey().split("_");
                DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
                setRichTextClickLabel(dynamicObjects[0].getString("name"));
            } else if (control.getKey().startsWith("labelsms_")) {
                //短信消息模板
                String[] splitString = control.getKey().split("_");
                DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
                // SMS and the other text channel append to a plain text field instead of using the
                // rich text editor's client-side insert.
                setMultiTextClickLabel(dynamicObjects[0].getString("name"),"smstemplate");
            }else if (control.getKey().startsWith("labelyunzhijia_")) {
                //云之家消息模板
                String[] splitString = control.getKey().split("_");
                DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryVariablesNameByField(splitString[1], msgSceneDym.getLong("id"));
                setMultiTextClickLabel(dynamicObjects[0].getString("name"),"yzjtemplate");
            }
        }

    }

    public void onGetControl(OnGetControlArgs args) {
        String key = args.getKey();
        // Any control key starting with "label" is served as a new Vector bound to this view, with
        // this plugin as its click listener. This is how dynamic keys such as labelemail_x reach
        // click(); "previewlbl" does not match the prefix.
        if (key.startsWith("label")) {
            Vector vector = new Vector();
            vector.setKey(key);
            vector.setView(this.getView());
            vector.addClickListener(this);
            args.setControl(vector);
        }

    }

    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        // Every handler checks the property name itself, so all five run on each change and only
        // the matching ones act. For msgpushscene, the controls and recruitment type are reset
        // before the labels and tab visibility are rebuilt.
        this.msgSceneValueChange(propertyName);
        this.recTypeValueChange(propertyName);
        this.msgChannelValueChange(propertyName);
        this.msgSceneAndMsgRecvTypeValueChange(propertyName);
        emailThemeChange(propertyName);
    }



    private void emailThemeChange(String propertyName) {
        if("emailtheme".equals(propertyName)) {
            // The typed theme is replaced by its HTML-encoded form. It is unescaped first, so a theme
            // already encoded is not encoded again and the change this setValue raises settles.
            Object emailTheme = getModel().getValue("emailtheme");
            if (emailTheme != null) {
                this.getModel().setValue("emailtheme", SecurityUtils.htmlEncode(StringEscapeUtils.unescapeHtml(emailTheme.toString())));
            }
        }
    }

    private void msgSceneValueChange(String propertyName) {
        if ("msgpushscene".equals(propertyName)) {
            // A new scene re-runs the field rules, then blanks the SMS text, the other text
            // template and the email editor with its stored body, because the variable labels
            // offered are reloaded for the new scene.
            this.updateInterviewControl();
            this.msgReceiverTypeValueInit();
            this.getModel().setValue("smstemplate", null);
            this.getModel().setValue("yzjtemplate", null);
            RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
            emailRichText.setText(null);
            this.getModel().setValue("emailrichtextfd_tag", null);
            this.getView().getPageCache().remove(this.getView().getPageId());

        }
    }

    private void recTypeValueChange(String propertyName) {
        if ("recrutype".equals(propertyName)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("recrutype");
            if(dynamicObject==null){
                // The scene picker is enabled only when a recruitment type exists, and the chosen
                // scene is always cleared because its F7 list is filtered by the type.
                this.getView().setEnable(Boolean.FALSE, new String[]{"recruscene"});
            }else{
                this.getView().setEnable(Boolean.TRUE, new String[]{"recruscene"});
            }
            this.getModel().setValue("recruscene", null);
        }
    }

    /**
     * Applies per-scene rules keyed on the scene id as a string. "1080" forces and locks the
     * channel list. The six listed ids show the attachment panel. "1080" and "1020"/"1030"/"1040"
     * show and require the recruitment fields. Every other scene hides and clears them. For
     * example, scene 1030 enables the channel combo, hides attachments and sets an empty recrutype
     * to 1030.
     */
    private void msgReceiverTypeValueInit() {
        DynamicObject msgPushSceneDyn = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
        if (msgPushSceneDyn==null) {
            return;
        }
        String msgSceneNumber = msgPushSceneDyn.getString("id");
        BasedataEdit recruitType = getControl("recrutype");
        if ("1080".equals(msgSceneNumber)) {
            this.getModel().setValue("msgchannellist", EMAIL_SMS_CHANNEL_INIT_VALUE);
            this.getView().setEnable(Boolean.FALSE, new String[]{"msgchannellist"});
        } else {
            this.getView().setEnable(Boolean.TRUE, new String[]{"msgchannellist"});
        }

        if (Arrays.asList("1080","1090","1100","1110","1120","1130").contains(msgSceneNumber)) {
            this.getView().setVisible(Boolean.TRUE,new String[]{"attachmentpanelap"});
        } else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"attachmentpanelap"});
        }
        if(Objects.equals("1080", msgSceneNumber)){
            this.getView().setVisible(Boolean.TRUE,new String[]{"recrutype"});
            this.getView().setVisible(Boolean.TRUE,new String[]{"recruscene"});
            recruitType.setMustInput(true);
        }else if(Sets.newHashSet("1020", "1030", "1040").contains(msgSceneNumber)){
            this.getView().setVisible(Boolean.TRUE,new String[]{"recrutype"});
            this.getView().setVisible(Boolean.TRUE,new String[]{"recruscene"});
            recruitType.setMustInput(true);
            // Only scenes 1020, 1030 and 1040 get this default recruitment type id, and only while
            // none is chosen; scene 1080 keeps whatever the user picked.
            if (this.getModel().getValue("recrutype") == null) {
                this.getModel().setValue("recrutype",1030L);
            }
        } else {
            this.getView().setVisible(Boolean.FALSE,new String[]{"recrutype"});
            this.getView().setVisible(Boolean.FALSE,new String[]{"recruscene"});
            recruitType.setMustInput(false);
            this.getModel().setValue("recrutype",null);
            this.getModel().setValue("recruscene",null);

        }
    }


    private void msgChannelValueChange(String propertyName) {
        if ("msgchannellist".equals(propertyName)) {
            this.updateMessageTemplateLabel();
        }
    }


    private void msgSceneAndMsgRecvTypeValueChange(String propertyName) {
        // Labels depend on scene, receiver and channels, so a change to any of these fields, or to
        // the interview method, rebuilds them and re-checks the SMS tab.
        if ("msgpushscene".equals(propertyName) || "msgreceiver".equals(propertyName) || "msgchannellist".equals(propertyName) || "intvmethodlist".equals(propertyName)) {
            this.updateMsgTempVariablesLabel();
            this.hideOrShowMsg();
        }
    }

    private void hideOrShowMsg() {
        DynamicObject receiver = this.getModel().getDataEntity().getDynamicObject("msgreceiver");
        DynamicObject msgPushSceneDyn = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
        if(msgPushSceneDyn==null){
            return;
        }
        String msgSceneNumber = msgPushSceneDyn.getString("id");
        Set<String> interviewScenes = Sets.newHashSet("1020", "1030", "1040");
        // The SMS tab page is hidden only for scenes 1020, 1030 and 1040 combined with receiver id
        // 1040; every other combination shows it.
        if (interviewScenes.contains(msgSceneNumber) && receiver != null && receiver.getLong("id") == 1040L){
            this.getView().setVisible(Boolean.FALSE,new String[]{"tabpageap1"});
        } else {
            this.getView().setVisible(Boolean.TRUE,new String[]{"tabpageap1"});
        }
    }

    /**
     * Starts from the tab control visible and all three pages hidden, then shows one page per
     * channel id and activates the page of the first non-empty id. For example, ",A,B," splits
     * into "", "A", "B", shows pages A and B, and activates A. A non-numeric piece makes
     * Long.valueOf throw.
     */
    private void updateMessageTemplateLabel() {
        int index = 0;
        String tabName = null;

        this.getView().setVisible(Boolean.TRUE,new String[] { "tabap"});
        this.getView().setVisible(Boolean.FALSE,new String[]{"tabpageap","tabpageap1","tabpageap2"});
        String msgChannelList = this.getModel().getDataEntity().getString("msgchannellist");
        if(msgChannelList==null||HRStringUtils.isEmpty(msgChannelList)){
            // With no channel selected, the whole tab control is hidden and no tab is activated.
            this.getView().setVisible(Boolean.FALSE,new String[] { "tabap"});
            return;
        }
        String[] msgChannels = msgChannelList.split(",");
        for (String msgChannel : msgChannels) {
            if (!HRStringUtils.isEmpty(msgChannel)) {
                if (index == 0) {
                    tabName = MSG_TEMPLATE_TAB_PAGE_MAP.get(Long.valueOf(msgChannel));
                }
                this.getView().setVisible(Boolean.TRUE,new String[] { MSG_TEMPLATE_TAB_PAGE_MAP.get(Long.valueOf(msgChannel))});
                index++;
            }
        }
        Tab tab = this.getControl("tabap");
        tab.activeTab(tabName);
    }

    private void updateInterviewControl() {
        MulComboEdit mulComboEditInterviewCategory = this.getView().getControl("intvcategorylist");
        MulComboEdit mulComboEditInterviewMethod = this.getView().getControl("intvmethodlist");
        BasedataEdit recruitType = this.getControl("recrutype");
        TextEdit nameTextField = this.getView().getControl("name");
        DynamicObject msgPushSceneDyn = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
        //为空标记，不显示和初始化消息配置-->消息模板/消息发送配置,赋值字段为空，校验字段为false
        if (msgPushSceneDyn==null) {
            recruitType.setMustInput(false);
            mulComboEditInterviewMethod.setMustInput(false);
            mulComboEditInterviewCategory.setMustInput(false);
            nameTextField.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, new String[]{"name", "recrutype", "recruscene", "msgreceiver", "description",
                    "intvcategorylist", "intvmethodlist", "sendtype"});

            // Values are cleared as well as hidden, so nothing scene-specific survives into a save
            // after the scene is removed.
            this.getModel().setValue("recrutype", null);
            this.getModel().setValue("recruscene", null);
            this.getModel().setValue("msgreceiver", null);
            this.getModel().setValue("description", null);
            this.getModel().setValue("intvcategorylist", null);
            this.getModel().setValue("intvmethodlist", null);
            this.getModel().setValue("name",null);
            return;
        }
        //不为空时，显示必录项
        this.getView().setVisible(Boolean.TRUE, new String[]{"name","recrutype","recruscene", "msgreceiver", "description",
                "intvcategorylist", "intvmethodlist"});
        DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("recrutype");
        if(dynamicObject==null){
            // The scene picker starts disabled when no recruitment type is set. Enabling it again
            // happens in recTypeValueChange.
            this.getView().setEnable(Boolean.FALSE, new String[]{"recruscene"});
        }
        //名称-->必填项
        nameTextField.setMustInput(true);
        String msgPushSceneNumber = msgPushSceneDyn.getString("id");
        Set<String> interviewScenes = Sets.newHashSet("1020", "1030", "1040");
        // Scenes 1020, 1030 and 1040 require interview category and method and hide sendtype.
        // Other scenes clear both lists, and scene 1080 then shows sendtype, filling it from the
        // offer configuration only while it is empty.
        if (interviewScenes.contains(msgPushSceneNumber)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{ "intvcategorylist", "intvmethodlist"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"sendtype"});
            mulComboEditInterviewCategory.setMustInput(true);
            mulComboEditInterviewMethod.setMustInput(true);

        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"intvcategorylist", "intvmethodlist", "sendtype"});
            mulComboEditInterviewMethod.setMustInput(false);
            mulComboEditInterviewCategory.setMustInput(false);
            this.getModel().setValue("intvcategorylist", null);
            this.getModel().setValue("intvmethodlist", null);
            if("1080".equals(msgPushSceneNumber)){
                this.getView().setVisible(Boolean.TRUE,new String[]{"sendtype"});
                String sendType = (String)this.getModel().getValue("sendtype");
                if (HRStringUtils.isEmpty(sendType)) {
                    String offerLetterSendType = this.getOfferLetterSendType();
                    this.getModel().setValue("sendtype", offerLetterSendType);
                }
            }
        }
    }

    private String getOfferLetterSendType() {
        // Reads "sendtype" from the "tsrbd_offerconfig" business parameters. Asserts.notNull
        // throws IllegalStateException when it is absent, which stops the refresh for scene 1080.
        Object sendType = new BizConfigParamHelper().get("tsrbd_offerconfig", "sendtype");
        logger.info("sendType is {}",sendType);
        Asserts.notNull(sendType,"sendtype");
        return sendType.toString();
    }


    private void updateMsgTempVariablesLabel() {
        DynamicObject msgPushSceneDyn = this.getModel().getDataEntity().getDynamicObject("msgpushscene");
        DynamicObject msgRecvTypeDyn = this.getModel().getDataEntity().getDynamicObject("msgreceiver");
        String msgChannelList = this.getModel().getDataEntity().getString("msgchannellist");
        // Labels are needed only when scene, receiver and at least one channel are all present;
        // otherwise all three panels are emptied.
        if(msgPushSceneDyn==null||msgRecvTypeDyn==null||msgChannelList==null||HRStringUtils.isEmpty(msgChannelList)){
            //若消息场景或接收人为空时，清空标签内容
            clearMsgTempVariablesLabelData();
            return;
        }
        String[] msgChannels = msgChannelList.split(",");
        for (String msgChannel : msgChannels) {
            if (!HRStringUtils.isEmpty(msgChannel)) {
                // Each non-empty channel id reloads its own panel, so panels of deselected
                // channels keep their previous labels until cleared.
                CfgMsgFormService.reloadMsgTempVariablesLabelData(this.getView(), msgPushSceneDyn.getLong("id"), msgRecvTypeDyn.getLong("id"), Long.valueOf(msgChannel));
            }
        }
        String msgPushSceneNumber = msgPushSceneDyn.getString("id");
        // For scene 1080, receiver 1011 hides sendtype. Any other receiver shows it, and a
        // sendtype of "2" also hides the offer URL variable label. This runs after the panels are
        // rebuilt, so the reload does not bring the label back.
        if("1080".equals(msgPushSceneNumber)) {
            if (msgRecvTypeDyn.getLong("id")==1011) {
                this.getView().setVisible(Boolean.FALSE,new String[]{"sendtype"});
            }else {
                this.getView().setVisible(Boolean.TRUE,new String[]{"sendtype"});
                String sendType = (String)this.getModel().getValue("sendtype");
                if("2".equals(sendType)){
                    this.getView().setVisible(Boolean.FALSE,new String[]{LABELEMAIL_OFFERURL});
                }
            }
        }
    }

    private static final String LABELEMAIL_OFFERURL = "labelemail_offerurl";

    /**
     * 清空消息模板变量标签
     */
    private void clearMsgTempVariablesLabelData() {
        Map<String, Object> paramMap = Maps.newHashMap();
        List<Map<String, String>> labelBOList = new ArrayList<>(10);
        // An empty label list gives a panel with no items. Only its "items" entry is pushed, which
        // replaces the labels in each channel's flex panel.
        paramMap.put("items", CfgMsgFormService.createLabelShowPanel(labelBOList).createControl().get("items"));
        this.getView().updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.EMAIL_CHANNEL_PRIMARY_KEY), paramMap);
        this.getView().updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.SMS_CHANNEL_PRIMARY_KEY), paramMap);
        this.getView().updateControlMetadata(MSG_TEMPLATE_VARIABLE_FLEX_MAP.get(MsgTplConstants.YZJ_CHANNEL_PRIMARY_KEY), paramMap);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();
        // Only the save operation is touched, and every other operation passes through unchanged.
        if (key.equalsIgnoreCase("save")) {
            // The combos hold comma strings, so each is converted into its multi-basedata field
            // before the save runs.
            this.saveMultiBaseDataFromMultiCombo("recrutyp", "recrutyplist");
            this.saveMultiBaseDataFromMultiCombo("intvcategory", "intvcategorylist");
            this.saveMultiBaseDataFromMultiCombo("intvmethod", "intvmethodlist");
            this.saveMultiBaseDataFromMultiCombo("msgchannel", "msgchannellist");
            this.getModel().setValue("status","C");
            RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
            if (ObjectUtils.isNotEmpty(emailRichText.getText())) {
                // The editor is copied into the tag field only when non-empty, so an editor that
                // reads back empty leaves the earlier tag value in place; a scene change clears
                // both.
                this.getModel().setValue("emailrichtextfd_tag", emailRichText.getText());
            }
            // The theme is encoded at save as in emailThemeChange, once: an encoded theme is
            // unescaped first.
            Object emailTheme = getModel().getValue("emailtheme");
            if (emailTheme != null) {
                this.getModel().setValue("emailtheme", SecurityUtils.htmlEncode(StringEscapeUtils.unescapeHtml(emailTheme.toString())));
            }

            if (ObjectUtils.isNotEmpty(emailRichText)) {
                String emailRichTextTemplate;
                if (HRStringUtils.isBlank(emailRichText.getText())) {
                    emailRichTextTemplate = this.getView().getPageCache().get(this.getView().getPageId());
                } else {
                    emailRichTextTemplate=emailRichText.getText();
                }
                // A blank template returns without cancelling, so the save proceeds with no
                // nesting check.
                if (HRStringUtils.isBlank(emailRichTextTemplate)) {
                    return;
                }
                // 变量中不允许嵌套变量
                char[] emailRichTextArray = emailRichTextTemplate.toCharArray();
                int countSign = 0;
                for (char emailRichTextChar : emailRichTextArray) {
                    if (emailRichTextChar == '{') {
                        if (++countSign > 1) {
                            this.getView().showTipNotification(ResManager.loadKDString("请不要在变量当中插入变量，将导致变量无法取值",
                                    "CfgMsgTemplateEdit_1", "tsc-tsrbd-formplugin"));
                            args.setCancel(true);
                            return;
                        }
                        continue;
                    }
                    if (emailRichTextChar == '}') {
                        countSign--;
                    }
                }
            }
        }
    }

    /**
     * Empty pieces from the leading and trailing commas are skipped. For example, ",11,22,"
     * becomes [11, 22]. A null or empty combo leaves the basedata field untouched, and a
     * non-numeric piece makes parseLong throw.
     */
    private void saveMultiBaseDataFromMultiCombo(String multiBdField, String multiComboField) {
        String comboList = this.getModel().getDataEntity().getString(multiComboField);
        if (comboList != null && !HRStringUtils.isEmpty(comboList)) {
            String[] split = comboList.split(",");
            List<Long> baseDataIds = Stream.of(split).filter((idText) -> {
                return !HRStringUtils.isEmpty(idText);
            }).map((idText) -> {
                return Long.parseLong(idText);
            }).collect(Collectors.toList());
            this.getModel().setValue(multiBdField, baseDataIds.toArray());
        }
    }

    private void setRichTextClickLabel(String variateName) {
        String variableValue = "{" + variateName + "}";
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // The variable is inserted on the client through the editor's insertText method, at the
        // client's cursor rather than by server-side string editing.
        proxy.invokeControlMethod("emailrichtext", "insertText", new Object[]{variableValue});
        RichTextEditor emailRichText = this.getView().getControl("emailrichtext");
        // When the editor text read back is blank, the wrapped "<p>{name}</p>" is stored in the
        // page cache under the page id and in the tag field, so preview and save can fall back on
        // it.
        if (HRStringUtils.isBlank(emailRichText.getText())) {
            variableValue = "<p>" + variableValue + "</p>";
            this.getView().getPageCache().put(this.getView().getPageId(), variableValue);
            this.getModel().setValue("emailrichtextfd_tag", variableValue);
        }
    }

    private void setMultiTextClickLabel(String variateName, String multiTextEdit) {
        String variableValue = "{" + variateName + "}";
        String value = (String) this.getModel().getValue(multiTextEdit);
        // The variable is appended at the end of the current text, not at a cursor position.
        this.getModel().setValue(multiTextEdit, (value == null ? "" : value) + variableValue);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Marks sendtype through NotDataChangeUtils before closing, since updateInterviewControl
        // can fill it from configuration without the user editing it.
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{"sendtype"});
    }
}
