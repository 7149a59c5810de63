/*
 * Hosts the recruitment process page, which has two tabs. The "flexbasic" tab embeds the
 * tsrbd_rqmtproc bill, and "configtab" holds the configuration. Before opening, an existing modify
 * mutex on the process forces view status. beforeBindData opens the embedded bill under a page id
 * derived from this page's id and caches that id. checkData uses the cached id to reach the child
 * view and require an application, a group and at least one entry row before the config tab can be
 * shown. The toolbar buttons "previous" and "next" and tab selection switch between the tabs. Save
 * and close operations are routed through OPERATE_MAP to the config service and a confirm dialog.
 */
package kd.tsc.tsrbd.formplugin.web.process.cfg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessConfigBizHelper;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

/**
 * 流程配置主页面
 */
public class ProcessConfigPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {

    /**
     * Maps an operation key to its pre-operation handler; beforeDoOperation runs the matching
     * handler, if there is one.
     */
    private final Map<String,Consumer<BeforeDoOperationEventArgs>>  OPERATE_MAP = Maps.newHashMapWithExpectedSize(16);
    /**
     * Maps a toolbar item key to its handler; both current entries end in activeTab.
     */
    private final Map<String,Consumer<ItemClickEvent>> ITEM_CLICK_MAP=Maps.newHashMapWithExpectedSize(16);

    public ProcessConfigPlugin(){
        //操作
        OPERATE_MAP.put("save",this::beforeSave);
        OPERATE_MAP.put("close",this::beforeClose);
        // 按钮
        ITEM_CLICK_MAP.put("previous",this::itemClickPrevious);
        ITEM_CLICK_MAP.put("next",this::itemClickNext);

    }

    /**
     *  页面打开前，流程被占用时以查看状态打开
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);

        FormShowParameter parameter = args.getFormShowParameter();
        // The id custom parameter is the process key; when it is null, the mutex check and the
        // caption are skipped.
        Long processId = (Long) args.getFormShowParameter().getCustomParam("id");
        /*
          判断是否被占用，更改界面状态
         */
        if (null != processId){
            List<Long> pkIdList = Lists.newArrayList(processId);
            // A non-empty result means the tsrbd_rqmtproc record already holds a modify mutex, so
            // the page opens in view status; an empty array keeps the requested status.
            DynamicObject[] objects = TscMutexHelper.checkHasMutex("tsrbd_rqmtproc", pkIdList, "modify");
            if (objects.length>0){
                parameter.setStatus(OperationStatus.VIEW);
            }
            args.getFormShowParameter().setCaption(ResManager.loadKDString("招聘流程","ProcessConfigPlugin_1","tsc-tsrbd-formplugin"));
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The item click listener on toolbarap1 lets itemClick receive the previous and next
        // buttons.
        this.addItemClickListeners("toolbarap1");
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject event) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The base parameter copies this page's status and useorgId and targets the flexbasic
        // container.
        BillShowParameter processParameter = getProcessBasicParameter();
        Object processId = this.getView().getFormShowParameter().getCustomParam("id");

        // 新增时传入id和招聘类型
        if (parameter.getStatus().equals(OperationStatus.ADDNEW)) {
            processParameter.setCustomParam("id", processId);
            processParameter.setCustomParam("group", parameter.getCustomParam("group"));
            // 设置展示个性化表格列
            processParameter.setCustomParam("isPersonalizeData", Boolean.TRUE);
        } else {
            // bStatus is false only in view status, which disables flexbasic and configtab and
            // hides save.
            boolean bStatus = !parameter.getStatus().equals(OperationStatus.VIEW);
            //设置flex相关控件是否锁定
            this.getView().setEnable(bStatus, "flexbasic", "configtab");
            //设置按钮可见性
            this.getView().setVisible(bStatus, "save");
            // 编辑或查看时根据id打开单据
            processParameter.setPkId(processId);
            //传入useOrgId showParmeter
            processParameter.setCustomParam("useorgId",parameter.getCustomParam("useorgId"));
        }
        //设置流程步骤按钮可见性
        this.getView().setVisible(false, "previous");
        // 子页面pageId为当前pageId拼接单据标识
        processParameter.setPageId(this.getView().getPageId() + "tsrbd_rqmtproc");
        // The child page id is this page's id plus "tsrbd_rqmtproc"; it is cached under "pageId"
        // so that checkData can fetch the embedded view later.
        this.getView().getPageCache().put("pageId", processParameter.getPageId());
        // 打开单据，传入参数
        this.getView().showForm(processParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //显示提示信息
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String message = (String) parameter.getCustomParam("message");
        if (HRStringUtils.isNotEmpty(message)){
            this.getView().showTipNotification(message);
        }

        // Seeds the page cache with "operate" as the initially selected node id under
        // listBoxClickItemId.
        this.getView().getPageCache().put("listBoxClickItemId", "operate");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Unmapped item keys do nothing beyond the base class handling.
        Consumer<ItemClickEvent> consumer = ITEM_CLICK_MAP.get(evt.getItemKey());
        if (null != consumer){
            consumer.accept(evt);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save and close have handlers; other operations pass through unchanged.
        Consumer<BeforeDoOperationEventArgs> consumer = OPERATE_MAP.get(operateKey);
        if (null != consumer){
            consumer.accept(args);
        }
    }

    /**
     * 关闭确认框的回调，确认后关闭页面
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // The page closes only when the user answers Yes on the dialog whose callback id is
        // "close", which is the id beforeClose registers.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())
                && HRStringUtils.equals("close", messageBoxClosedEvent.getCallBackId())) {
            this.getView().close();
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        Tab tab = this.getView().getControl("tabap");
        String tabKey = event.getTabKey();
        //切换到流程配置tab前检验数据是否合格
        if (tabKey.equals("configtab") && !checkData()) {
            tab.activeTab("flexbasic");
            return;
        }
        // On flexbasic, "next" is shown and "previous" hidden; on any other tab, the reverse.
        changeStepShow("flexbasic".equals(tabKey));
    }

    //显示按钮
    private void changeStepShow(boolean show) {
        // show is true for the basic tab, so "previous" is hidden and "next" is visible there.
        this.getView().setVisible(!show, "previous");
        this.getView().setVisible(show, "next");
    }


    private BillShowParameter getProcessBasicParameter() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        BillShowParameter processParameter = new BillShowParameter();
        processParameter.setFormId("tsrbd_rqmtproc");
        // The child bill opens in the same status as this page, so view status also stays
        // read-only inside the container.
        processParameter.setStatus(parameter.getStatus());
        processParameter.getOpenStyle().setShowType(ShowType.InContainer);
        processParameter.getOpenStyle().setTargetKey("flexbasic");
        processParameter.setCustomParam("useorgId",parameter.getCustomParam("useorgId"));
        return processParameter;
    }

    private void beforeSave(BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        String formId = view.getFormShowParameter().getFormId();
        // The config service is chosen by this page's form id, and the save goes ahead only if
        // saveProcessConfigResult returns true.
        ProcessConfigService service = ProcessConfigFactory.getConfigService(formId);
        boolean result = service.saveProcessConfigResult(view);
        args.setCancel(!result);
    }

    private void beforeClose(BeforeDoOperationEventArgs args) {
        //点击关闭时的回调
        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("close", this);
        //判断是否取消本次关闭操作
        boolean result = ProcessConfigBizHelper.viewDoClose(this.getView(), callBackListener);
        // A true result cancels the close; the helper receives a listener whose callback id
        // "close" is the one confirmCallBack checks.
        args.setCancel(result);
    }

    private void itemClickNext(ItemClickEvent event) {
        activeTab();
    }

    private void itemClickPrevious(ItemClickEvent event) {
        activeTab();
    }

    // 切换tab并根据当前tab设置按钮显隐
    private void activeTab() {
        // Validation runs first, and on failure neither the buttons nor the active tab change.
        if (!this.checkData()) {
            return;
        }
        Tab tab = this.getView().getControl("tabap");
        // Toggles the tabs: from flexbasic to configtab, and from any other tab back to flexbasic.
        if (tab.getCurrentTab().equals("flexbasic")) {
            tab.activeTab("configtab");

        } else {
            tab.activeTab("flexbasic");

        }
        // The button state follows the tab that is current after the switch.
        changeStepShow(tab.getCurrentTab().equals("flexbasic"));

    }

    //跳转到流程配置tab前检查流程基础信息的数据
    private boolean checkData() {
        //获取flex内容控件
        String pageId = this.getView().getPageCache().get("pageId");
        // The embedded view is found by the page id that beforeBindData cached, so this check
        // depends on beforeBindData having run.
        IFormView view = this.getView().getView(pageId);
        //获取单据模型
        Object group = view.getModel().getDataEntity(true).get("group");
        // An empty entryentity collection in the child bill counts as missing.
        int size = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").size();
        Object app =view.getModel().getDataEntity(true).get("applicableapp");
        // Each missing item is appended with a trailing separator, so the final separator is cut
        // off below.
        StringBuilder sbd = new StringBuilder();
        if (null==app){
            sbd.append(ResManager.loadKDString("“适用应用”","ProcessConfigPlugin_2","tsc-tsrbd-formplugin"));
            sbd.append('、');
        }
        if (null == group) {
            sbd.append(ResManager.loadKDString("“招聘类型”","ProcessConfigPlugin_3","tsc-tsrbd-formplugin"));
            sbd.append('、');
        }
        if (size == 0) {
            sbd.append(ResManager.loadKDString("“招聘环节”","ProcessConfigPlugin_4","tsc-tsrbd-formplugin"));
            sbd.append('、');
        }
        if (sbd.length() != 0) {
            String text = ResManager.loadKDString("请先选择","ProcessConfigPlugin_5","tsc-tsrbd-formplugin");
            // Example: if the application and the group are missing, the tip shows the prompt, the
            // two names joined by one separator, and a full stop.
            String value = sbd.substring(0, sbd.length() - 1);
            this.getView().showTipNotification(text + value + "。");
            return false;
        }
        return true;
    }
}
