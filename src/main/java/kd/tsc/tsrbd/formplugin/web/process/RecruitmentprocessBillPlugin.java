/*
 * Drives the edit form for a recruitment process, whose main grid holds the process stages and
 * whose label shows the name of the stage in focus. A new record is either copied from the process
 * passed in as the "id" parameter or seeded from a "group" parameter; when
 * ProcessServiceHelper.judgeRecrutyp returns false it starts with a single row for stage
 * "10030_S". Stages are added through a multi-select stage list whose closed callback rebuilds the
 * grid, and deletions are checked first and then cleared from the parent page cache. Changing the
 * applicable app sets the group, which asks for confirmation before wiping the stages; the
 * form's own flag stops the restore of old values from prompting again. After most edits,
 * cacheData hands the view to the process config service.
 */
package kd.tsc.tsrbd.formplugin.web.process;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.business.domain.common.service.RecruitmentStageBusiness;
import kd.tsc.tsrbd.business.domain.process.helper.OperationResultHelper;
import kd.tsc.tsrbd.business.domain.process.helper.ProcessServiceHelper;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

/**
 * Listens for clicks on stage rows and for the F7 of the scene field, in addition to the form
 * events it inherits from HRDataBaseEdit.
 */
public class RecruitmentprocessBillPlugin extends HRDataBaseEdit implements RowClickEventListener, BeforeF7SelectListener {
    /**
     * Held by this plugin instance, so each form has its own value. "1" is set only just
     * before a cancelled change is restored, so the change events that follow skip caching old
     * values and asking again. "0" is the normal state, and propertyChanged sets it back after
     * each app or group change.
     */
    private String flag = "0";

    @Override
    public void registerListener(EventObject event) {
        EntryGrid grid = this.getControl("entryentity");
        grid.addRowClickListener(this);
        // The "advadd" key handled in itemClick comes through this listener.
        addItemClickListeners("advstage");
        BasedataEdit basedataEdit = this.getControl("recruscene");
        basedataEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // Resets the flag, so a value left at "1" cannot suppress the prompts on this new record.
        flag = "0";
        this.getView().setEnable(Boolean.FALSE, "group");
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object processId = parameter.getCustomParam("id");
        IDataModel dataModel = this.getModel();
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        if (null != processId) {
            // Copy mode: the process given as "id" is loaded and copied into the new entity,
            // except for the ignore keys. The copy then gets its own master id and is marked as
            // not preset.
            DynamicObject process = ProcessServiceHelper.getProcessById(Long.parseLong(processId.toString()));
            HRDynamicObjectUtils.copy(process, dataEntity, ProcessServiceHelper.getIgnoreKeys());
            // Uses the new entity's primary key, so the copy becomes its own master rather than
            // pointing at the source process.
            dataEntity.set("masterid", dataEntity.getPkValue());
            dataEntity.set("issyspreset", Boolean.FALSE);
        } else {
            Object value = parameter.getCustomParam("group");
            // With neither an "id" nor a "group" parameter, the form is left with default values
            // and no stage rows.
            if (null == value) return;
            long group = Long.parseLong(value.toString());
            // Maps the incoming group to its app: group 1020 sets app 1010 and group 1030 sets app
            // 1020. Any other group id sets neither field.
            if (1020L == group) {
                this.getModel().setValue("applicableapp", 1010L);
                this.getModel().setValue("group", parameter.getCustomParam("group"));
            } else if (1030L == group) {
                this.getModel().setValue("applicableapp", 1020L);
                this.getModel().setValue("group", parameter.getCustomParam("group"));
            }
            if (!ProcessServiceHelper.judgeRecrutyp(this.getView())) {
                initData();
            }
        }
    }

    /**
     * Replaces every stage row with a single fresh row. The row is then selected, its sub-entries
     * are built, and the label shows its name. Because the grid now has one row, the final
     * setSelectTable call picks row count 1 − 1 = 0.
     */
    private void initData() {
        IEntryOperate tabModel = this.getModel();
        tabModel.deleteEntryData("entryentity");
        tabModel.batchCreateNewEntryRow("entryentity", 1);
        // 初始分录行赋值录用阶段
        DynamicObject offerStage = RecruitmentStageBusiness.getStageByNumber("10030_S");
        this.getModel().setValue("rqmtstg", offerStage, 0);
        // The current row must be set before buildSelectedSubEntity and the read that follows,
        // since both work on the current row index.
        tabModel.setEntryCurrentRowIndex("entryentity", 0);
        ProcessServiceHelper.buildSelectedSubEntity(this.getModel());

        int parentRow = tabModel.getEntryCurrentRowIndex("entryentity");
        DynamicObject dynamicObject = tabModel.getEntryRowEntity("entryentity", parentRow);
        DynamicObject stage = (DynamicObject) dynamicObject.get("rqmtstg");
        Label label = this.getView().getControl("lblstagename");
        ProcessServiceHelper.editSubnetLabel(label, stage.getString("name"));

        EntryGrid entryGrid = this.getControl("entryentity");
        ProcessServiceHelper.setSelectTable(entryGrid, tabModel.getEntryRowCount("entryentity") - 1);
    }

    @Override
    public void afterBindData(EventObject eventobject) {
        String status = this.getView().getFormShowParameter().getStatus().name();
        // Outside ADDNEW, both group and app are locked, because the stages depend on them. On a
        // new record afterCreateNewData has already locked the group.
        if (!OperationStatus.ADDNEW.name().equals(status)) {
            this.getView().setEnable(Boolean.FALSE, "group");
            this.getView().setEnable(Boolean.FALSE, "applicableapp");
        }

        IEntryOperate tabModel = this.getModel();
        DynamicObjectCollection collection = tabModel.getEntryEntity("entryentity");
        // Focuses the first stage and shows its name. For an empty grid the label keeps its
        // current text.
        if (collection != null && !collection.isEmpty()) {
            DynamicObject dy = collection.get(0);
            String stageName = dy.getString("rqmtstg.name");
            EntryGrid entryGrid = this.getControl("entryentity");
            Label label = this.getView().getControl("lblstagename");
            ProcessServiceHelper.editSubnetLabel(label, stageName);
            ProcessServiceHelper.setSelectTable(entryGrid, 0);
        }
        // 缓存页面ID
        this.getView().getParentView().getPageCache().put("cache_process_page_id", this.getView().getPageId());

        if (null != this.getModel().getValue("createOrg")) {
            // Publishes the creating org's id to the parent page cache, for use by pages that read
            // it there.
            this.getView().getParentView().getPageCache().put("org", ((DynamicObject) this.getModel().getValue("createOrg")).getString("id"));
        }
        //缓存数据
        cacheData();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String evtItemKey = evt.getItemKey();
        // 添加招聘流程
        if (HRStringUtils.equals(evtItemKey, "advadd")) {
            Object app = this.getModel().getValue("applicableapp");
            Object type = this.getModel().getValue("group");
            StringBuilder sbd = new StringBuilder();
            // Collects the labels of missing fields, each followed by '、'. With both fields
            // missing the builder holds "“适用应用”、“招聘类型”、", and the substring below drops the
            // trailing separator before the tip is shown.
            if (null == app)
                sbd.append(ResManager.loadKDString("“适用应用”", "ProcessConfigPlugin_2", "tsc-tsrbd-formplugin")).append('、');
            if (null == type)
                sbd.append(ResManager.loadKDString("“招聘类型”", "ProcessConfigPlugin_3", "tsc-tsrbd-formplugin")).append('、');
            if (0 != sbd.length()) {
                String text = ResManager.loadKDString("请先选择", "ProcessConfigPlugin_5", "tsc-tsrbd-formplugin");
                String value = sbd.substring(0, sbd.length() - 1);
                this.getView().showTipNotification(text + value + "。");
                return;
            }

            // 添加环节
            // The stage list opens in multi-select mode, and its choice comes back through
            // closedCallBack.
            ListShowParameter stageParameter = ShowFormHelper.createShowListForm("tsrbd_recrustgnew", true);
            DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity("entryentity");
            // 获取已经添加的环节,根据环节编码进行过滤
            List<String> list = Lists.newArrayListWithCapacity(dynamicObjects.size());
            // The numbers of stages already in the grid are passed to addFilter, so that the list
            // can leave them out and a stage is not picked twice.
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObject dy = dynamicObject.getDynamicObject("rqmtstg");
                String number = dy.getString("number");
                list.add(number);
            }
            CloseCallBack closeCallBack = new CloseCallBack(this, "select_stage");
            assert type != null;
            // The group's id is passed both as the list's "id" parameter and to addFilter. Without
            // it, the list is not scoped to the group.
            long filterId=((DynamicObject)type).getLong("id");
            stageParameter.setCustomParam("id",filterId);
            ProcessServiceHelper.addFilter(stageParameter, list, closeCallBack,filterId);
            // Keeps the list page id in this page's cache under PROCESS_CACHE_PAGE_ID_TEMP.
            getPageCache().put("PROCESS_CACHE_PAGE_ID_TEMP", stageParameter.getPageId());
            this.getView().showForm(stageParameter);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        // Handles any closed child that returns a ListSelectedRowCollection, whatever its callback
        // id. An empty selection leaves the grid untouched.
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            if (listSelectedRows.size() == 0) return;
            // 获取选择的记录Id
            Map<Long, DynamicObject> stageMap = RecruitmentStageBusiness
                    .getDyMapByPkList(listSelectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray());
            IDataModel tabModel = this.getModel();
            // Taken before deleteEntryData, so the existing stage objects can be written back into
            // the rebuilt rows.
            DynamicObjectCollection oldCollection = tabModel.getEntryEntity("entryentity");
            // 按招聘类型区分处理
            if (ProcessServiceHelper.judgeRecrutyp(this.getView())) {
                // 首先去除所有原环节信息
                tabModel.deleteEntryData("entryentity");
                // 总行数为原行数加选择行数
                int newRowCount = 0;
                // Both branches give the old count plus the selected count. For example, 2
                // existing stages and 3 selected give 5 rows.
                if (oldCollection.size() == 0) {
                    newRowCount = listSelectedRows.size();
                } else {
                    newRowCount = oldCollection.size() + listSelectedRows.size();
                }
                tabModel.batchCreateNewEntryRow("entryentity", newRowCount);
                // Used only to create blank "entryentity" row objects of the tsrbd_rqmtproc type,
                // which carry the chosen stages.
                HRBaseServiceHelper process = new HRBaseServiceHelper("tsrbd_rqmtproc");
                List<DynamicObject> newDys = Lists.newArrayListWithCapacity(stageMap.size());
                for (ListSelectedRow selectedRow : listSelectedRows) {
                    Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
                    DynamicObject selectedStage = stageMap.get(primaryKeyValue);
                    DynamicObject entryDy = process.generateEmptyEntryDynamicObject("entryentity");
                    entryDy.set("rqmtstg", selectedStage);
                    newDys.add(entryDy);
                }
                // Here the chosen stages go after the existing ones, in selection order.
                oldCollection.addAll(newDys);

                // Copies the stage of each combined entry into the grid row at the same index.
                // This fills all newRowCount rows that batchCreateNewEntryRow created.
                for (int i = 0; i < newRowCount; i++) {
                    DynamicObject object = oldCollection.get(i);
                    DynamicObject rqmStg = object.getDynamicObject("rqmtstg");
                    tabModel.setValue("rqmtstg", rqmStg, i);
                }
                EntryGrid entryGrid = this.getControl("entryentity");
                ProcessServiceHelper.setSelectTable(entryGrid, 0);
                // 构建选中环节的子分录
                ProcessServiceHelper.buildSelectedSubEntity(tabModel);

                DynamicObject dynamicObject = oldCollection.get(0);
                DynamicObject stage = (DynamicObject) dynamicObject.get("rqmtstg");
                Label label = this.getView().getControl("lblstagename");
                ProcessServiceHelper.editSubnetLabel(label, stage.getString("name"));

                // Selects row 0 again after buildSelectedSubEntity, so the grid focus matches the
                // label set just above.
                ProcessServiceHelper.setSelectTable(entryGrid, 0);
            } else {
                // 首先去除所有原环节信息
                tabModel.deleteEntryData("entryentity");
                // 总行数为原行数加选择行数
                int newRowCount = oldCollection.size() + listSelectedRows.size();
                tabModel.batchCreateNewEntryRow("entryentity", newRowCount);
                // Counts how many rows the filter has looked at. Because findFirst stops at the
                // first match, the count ends one past the position of the first "10030_S" row.
                final AtomicInteger index = new AtomicInteger(0);
                Optional<DynamicObject> first = oldCollection.stream().filter(dy -> {
                    index.getAndIncrement();
                    DynamicObject rqmStg = dy.getDynamicObject("rqmtstg");
                    if (null != rqmStg) {
                        return "10030_S".equals(rqmStg.getString("number"));
                    }
                    return false;
                }).findFirst();
                HRBaseServiceHelper process = new HRBaseServiceHelper("tsrbd_rqmtproc");
                // New stages are only added when a "10030_S" row exists. They go in front of that
                // row, so it stays after them.
                if (first.isPresent()) {
                    List<DynamicObject> newDys = Lists.newArrayListWithCapacity(stageMap.size());
                    for (ListSelectedRow selectedRow : listSelectedRows) {
                        Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
                        DynamicObject selectedStage = stageMap.get(primaryKeyValue);
                        DynamicObject entryDy = process.generateEmptyEntryDynamicObject("entryentity");
                        entryDy.set("rqmtstg", selectedStage);
                        newDys.add(entryDy);
                    }
                    // Inserts before the "10030_S" row. With rows [A, B, 10030_S] the index ends
                    // at 3, so the selection goes in at position 2, giving [A, B, new…, 10030_S].
                    oldCollection.addAll(index.get() - 1, newDys);
                }
                for (int i = 0; i < newRowCount; i++) {
                    DynamicObject object = oldCollection.get(i);
                    DynamicObject rqmStg = object.getDynamicObject("rqmtstg");
                    tabModel.setValue("rqmtstg", rqmStg, i);
                }
                ProcessServiceHelper.buildSelectedSubEntity(tabModel);

                int parentRow = tabModel.getEntryCurrentRowIndex("entryentity");
                DynamicObject dynamicObject = tabModel.getEntryRowEntity("entryentity", parentRow);
                DynamicObject stage = (DynamicObject) dynamicObject.get("rqmtstg");
                Label label = this.getView().getControl("lblstagename");
                ProcessServiceHelper.editSubnetLabel(label, stage.getString("name"));

                EntryGrid entryGrid = this.getControl("entryentity");
                // Selects the last grid row. The label above is instead taken from whatever row
                // the model treats as current.
                ProcessServiceHelper.setSelectTable(entryGrid, tabModel.getEntryRowCount("entryentity") - 1);
            }
            //保存环节后缓存数据
            cacheData();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propertyName = args.getProperty().getName();
        if ("applicableapp".equals(propertyName)) {

            // Only the first change set entry is read, so a change is treated as a change to one
            // row.
            DynamicObject appOldValue = (DynamicObject) args.getChangeSet()[0].getOldValue();
            DynamicObject appNewValue = (DynamicObject) args.getChangeSet()[0].getNewValue();
            // Remembers the previous app id so that a cancelled group confirmation can restore it.
            // This is skipped while flag is "1", so a restore does not overwrite the saved value.
            if (null != appOldValue && flag.equals("0")) getView().getPageCache().put("appOldValue", appOldValue.getString("id"));
            // 根据适用应用设置招聘类型
            if (null == appNewValue) this.getModel().setValue("group", null);
            else if (appNewValue.getLong("id") == 1010L) this.getModel().setValue("group", 1020L);
            else if (appNewValue.getLong("id") == 1020L) this.getModel().setValue("group", 1030L);
            else if (appNewValue.getLong("id") == 1030L) {
                // App 1030 is rejected: the previous value is put back and an OK-only notice is
                // shown. The return skips the reset of flag.
                this.getModel().setValue("applicableapp", appOldValue);
                this.getView().showConfirm(ResManager.loadKDString("暂不支持新增“招聘服务直通车”的流程", "RecruitmentprocessBillPlugin_2", "tsc-tsrbd-formplugin"), MessageBoxOptions.OK);
                return;
            }
            flag = "0";
        }

        if ("group".equals(propertyName)) {
            Object oldValue = args.getChangeSet()[0].getOldValue();
            // A first-time group (no old value) seeds the "10030_S" row through initData whenever
            // judgeRecrutyp returns false.
            if (null == oldValue && !ProcessServiceHelper.judgeRecrutyp(this.getView())) {
                initData();
                cacheData();
            }
            // Replacing an existing group, unless a restore is under way, saves the old group id
            // and asks for confirmation. The answer arrives in confirmCallBack under the id
            // "group".
            if (null != oldValue && flag.equals("0")) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("group", this);
                DynamicObject dyn = (DynamicObject) oldValue;
                getView().getPageCache().put("oldValue", dyn.getString("id"));
                this.getView().showConfirm(
                        ResManager.loadKDString("修改“适用应用”会清空招聘环节及状态，请确认清空/修改？", "RecruitmentprocessBillPlugin_1", "tsc-tsrbd-formplugin"),
                        MessageBoxOptions.OKCancel, confirmCallBackListener);
            }
            flag = "0";
            // 清空绑定应用场景
            this.getModel().setValue("recruscene", null);
        }
        // Ticking the default box for group 1020 or 1030 shows a tip made of the group name and
        // the "default process exists" text. No lookup is done here, and other groups get no tip.
        if ("isdefault".equals(propertyName)) {
            DynamicObject type = this.getModel().getDataEntity().getDynamicObject("group");
            if (null == type) return;
            boolean isDefault = this.getModel().getDataEntity().getBoolean("isdefault");
            if (1020L == type.getLong("id") && isDefault)
                this.getView().showTipNotification(type.getString("name") + ResManager.loadKDString("已存在默认流程", "ProcessSaveOp_01", "tsc-tsrbd-opplugin"));
            if (1030L == type.getLong("id") && isDefault)
                this.getView().showTipNotification(type.getString("name") + ResManager.loadKDString("已存在默认流程", "ProcessSaveOp_01", "tsc-tsrbd-opplugin"));

        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Yes wipes the stages and their sub-entries, blanks the label and reseeds via initData
        // when judgeRecrutyp returns false. Any other result restores the saved app and group.
        if (event.getCallBackId().equals("group")) {
            if (event.getResult().equals(MessageBoxResult.Yes)) {
                this.getModel().deleteEntryData("entryentity");
                this.getModel().deleteEntryData("subentryentity");
                Label label = this.getView().getControl("lblstagename");
                label.setText("");
                if (!ProcessServiceHelper.judgeRecrutyp(this.getView())) {
                    initData();
                }
                cacheData();
            } else {
                // Set before the two setValue calls so that the change events they raise neither
                // overwrite the cached old values nor prompt again.
                flag = "1";
                String oldValue = getView().getPageCache().get("oldValue");
                String appOldValue = getView().getPageCache().get("appOldValue");
                // The app is restored first because its change handler resets the group. The group
                // is then set to its saved value last.
                this.getModel().setValue("applicableapp", appOldValue);
                // 恢复旧值
                this.getModel().setValue("group", oldValue);
            }
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        IEntryOperate tabModel = this.getModel();
        DynamicObject dy = tabModel.getEntryRowEntity("entryentity", row);
        // Stays empty when the clicked row has no entity, which blanks the label.
        String name = "";
        if (dy != null) {
            name = dy.getString("rqmtstg.name");
        }
        Label label = this.getView().getControl("lblstagename");
        ProcessServiceHelper.editSubnetLabel(label, name);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // 删除环节后刷新环节名称标签
        if ("deleteentry".equals(args.getOperateKey())) {
            IEntryOperate tabModel = this.getModel();

            // After a delete the current row can be -1 when no row is selected. In that case the
            // label is cleared, and a row with no stage also gives an empty name.
            int index = tabModel.getEntryCurrentRowIndex("entryentity");
            Label label = this.getView().getControl("lblstagename");

            if (index == -1) {
                ProcessServiceHelper.editSubnetLabel(label, "");
            } else {
                DynamicObject rowEntity = tabModel.getEntryRowEntity("entryentity", index);
                DynamicObject rqmStg = (DynamicObject) rowEntity.get("rqmtstg");
                String labelName = Optional.ofNullable(rqmStg).map(rqmDy -> rqmDy.getString("name"))
                        .orElse("");

                ProcessServiceHelper.editSubnetLabel(label, labelName);
            }
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs args) {
        //判断当前删除的是招聘环节
        if (HRStringUtils.equals("entryentity", args.getEntryProp().getName())) {
            int[] rowIndexes = args.getRowIndexs();
            IEntryOperate model = getModel();
            List<Long> stageIds = Lists.newArrayListWithExpectedSize(rowIndexes.length);
            //阻断性提示信息List
            List<String> messageList = Lists.newArrayListWithExpectedSize(rowIndexes.length);
            //校验待删除的招聘环节
            for (int row : rowIndexes) {
                DynamicObject dy = model.getEntryRowEntity("entryentity", row);
                //删除的招聘环节
                DynamicObject rqmStg = dy.getDynamicObject("rqmtstg");
                // Rows without a stage are skipped. A "10030_S" stage adds the blocking offer
                // message but is still added to stageIds, so that it is also checked for use
                // below.
                Optional.ofNullable(rqmStg).ifPresent(rqmStgDy -> {
                    //是否是录用环节
                    if ("10030_S".equals(rqmStgDy.getString("number"))) {
                        //窗体提示停止删除
                        messageList.add(ProcessServiceHelper.getOfferMessage());
                    }
                    stageIds.add(rqmStg.getLong("id"));
                });
            }
            //判断是否删除的环节已经有关联的招聘实例
            long processId = getModel().getDataEntity().getLong("id");
            //表示是已存在的记录
            if (0 != processId) {
                DynamicObject[] hadRefStages;
                long groupId = ((DynamicObject) getModel().getValue("group")).getLong("id");
                // The instance lookup is sent to a different app by group: "tsirm" for group 1030
                // and "tspr" for all others. Both receive the same process id and stage ids.
                if (groupId == 1030L) {
                    hadRefStages = (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc", "tsirm", "appFileService", "getProcessInstDysByStage", new Object[]{processId, stageIds});
                    //不同模块的招聘流程需区分
                } else {
                    hadRefStages = (DynamicObject[]) DispatchServiceHelper.invokeBizService("tsc", "tspr", "appFileService", "getProcessInstDysByStage", new Object[]{processId, stageIds});
                }
                if (hadRefStages.length > 0) {
                    Set<String> refStageMessage = ProcessServiceHelper.getRefStageMessage(hadRefStages);
                    messageList.addAll(refStageMessage);
                }
            }
            // Any message, from the offer rule or from stages in use, cancels the whole delete and
            // lists every reason in one fatal result.
            if (!messageList.isEmpty()) {
                OperationResult result = OperationResultHelper.getFatalErrorOperateResult(messageList, null);
                this.getView().showOperationResult(result);
                args.setCancel(true);
                return;
            }
            //缓存删除的环节ID，在afterDeleteRow()中清理
            if (!stageIds.isEmpty()) getPageCache().put("PROCESS_DELETE_STAGE_ID", JSONObject.toJSONString(stageIds));
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        super.afterDeleteRow(args);
        //清除已删除环节在父页面的缓存
        String stageIdString = getPageCache().get("PROCESS_DELETE_STAGE_ID");
        if (HRStringUtils.isNotEmpty(stageIdString)) {
            // Each id from the JSON array is appended to the "operate" and "field" prefixes. Ids
            // 101 and 102 remove operate101, field101, operate102 and field102 from the parent
            // cache.
            List list = JSONObject.parseObject(stageIdString, List.class);
            for (Object stage : list) {
                IPageCache pageCache = this.getView().getParentView().getPageCache();
                pageCache.remove("operate" + stage);
                pageCache.remove("field" + stage);
            }
        }
        //删除环节后缓存数据
        cacheData();
    }

    /**
     * Runs after every change to the stage set. It puts the current group id on the show parameter
     * as "groupid" and then calls initData of the "tsrbd_processconfig" service with this view.
     */
    private void cacheData() {
        //缓存数据
        if (null!=getModel().getValue("group")){
            getView().getFormShowParameter().setCustomParam("groupid",((DynamicObject)getModel().getValue("group")).getLong("id"));

        }
        ProcessConfigFactory.getConfigService("tsrbd_processconfig").initData(getView());

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((BasedataEdit) event.getSource()).getKey();
        // Limits the scene choices to the filter that ProcessServiceHelper builds for the current
        // group id; with no group, id 0 matches no scene.
        if (key.equals("recruscene")) {
            DynamicObject group = (DynamicObject) getModel().getValue("group");
            long id = group == null ? 0L : group.getLong("id");
            event.addCustomQFilter(ProcessServiceHelper.getSceneFilter(id));
        }
    }

}
