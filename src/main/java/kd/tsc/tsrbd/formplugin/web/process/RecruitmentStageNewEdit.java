/*
 * An edit form for a recruitment stage that keeps its linked recruitment statuses in the entry
 * "statselnewentry". The "select_stat" toolbar item opens a list of enabled statuses not yet in
 * the entry. The close callback then appends one entry row per chosen status and fills it from the
 * cached status record. In EDIT status, removing rows is blocked when either of two business
 * services reports the statuses as referenced by application files. Any operation is cancelled
 * while the entry is empty, and system-preset stages are switched to VIEW status after binding.
 */
package kd.tsc.tsrbd.formplugin.web.process;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.utils.ExtractParamToListUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 *  招聘阶段编辑页面插件
 */
public class RecruitmentStageNewEdit extends HRDataBaseEdit {
    private static final String TOOL_BAR_ENTRY = "advcontoolbarap";
    private static final String FIELD_STAT_BASE = "stat";
    /**
     * One string serves as both the toolbar item key and the close-callback action id.
     */
    private static final String CLOSE_CALL_BACK_CALL_MARK = "select_stat";
    public static final String BAR_SAVE = "btnsave";
    public static final String BAR_CLOSE = "bar_close";
    public static final String BAR_CANCEL = "btncancel";
    public static final int TIP_TIME = 5000;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only this toolbar's clicks reach beforeItemClick and itemClick.
        addItemClickListeners(TOOL_BAR_ENTRY);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // The reference check runs only when the form was opened in EDIT status. In other statuses
        // rows are removed without it.
        boolean edit = OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus());
        if(edit && StringUtils.equals("deleteentry", itemKey)){
            IDataModel model = this.getModel();
            long stageId = model.getDataEntity().getLong("id");
            EntryGrid delStatSelNewEntry = this.getView().getControl("statselnewentry");
            int[] statSelectEntries = delStatSelNewEntry.getSelectRows();
            DynamicObjectCollection stats = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("statselnewentry");

            // The selected grid indexes are turned into the status ids of those rows, in selection
            // order.
            List<Long> statIds = Lists.newArrayListWithCapacity(statSelectEntries.length);
            Arrays.stream(statSelectEntries).mapToLong(statSelectEntry ->
                    stats.get(statSelectEntry).getLong("stat.id")
            ).forEach(statIds::add);

            // 查询待移除的状态是否已被应聘档案引用
            Boolean tsprFlag = (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tspr",
                    "appFileService", "queryAppfileRecrustst",new Object[] { stageId, statIds });

            Boolean tsirmFlag = (Boolean) DispatchServiceHelper.invokeBizService("tsc", "tsirm",
                    "appFileService", "queryAppfileRecrustst",new Object[] { stageId, statIds });

            if(tsprFlag || tsirmFlag){
                evt.setCancel(true);

                // The tip names the status on the first selected row only, as "number：name".
                DynamicObject stat = stats.get(statSelectEntries[0])
                        .getDynamicObject(FIELD_STAT_BASE);
                String name = stat.getString("name");
                String number = stat.getString("number");
                this.getView().showTipNotification(
                        String.format(ResManager.loadKDString("%s：%s已被引用，无法移除。","RecruitmentStageNewEditTip_4","tsc-tsrbd-formplugin"),
                                number,name));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IDataModel model = this.getModel();
        String itemKey = evt.getItemKey();
        if(StringUtils.equals(CLOSE_CALL_BACK_CALL_MARK, itemKey)){
            DynamicObjectCollection dynamicObjects = model.getEntryEntity("statselnewentry");
            if(Objects.isNull(dynamicObjects)) { return ;}
            // 排除已选择的状态，只展示可用状态
            List<Long> excludeParam = ExtractParamToListUtil.extractParamToList(dynamicObjects, FIELD_STAT_BASE);
            QFilter qFilter = new QFilter("id", "not in", excludeParam).and(new QFilter("enable", "=", "1"));
            int f7Style = 2;
            ListShowParameter showParameter = ShowFormHelper.createShowListForm(
                    "tsrbd_recrustatnew", true, f7Style);
            showParameter.getListFilterParameter().setFilter(qFilter);
            showParameter.setCaption(ResManager.loadKDString("请选择招聘状态","RecruitmentStageNewEditTip_5","tsc-tsrbd-formplugin"));
            showParameter.setCloseCallBack(new CloseCallBack(this, CLOSE_CALL_BACK_CALL_MARK));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // Any close callback returning a ListSelectedRowCollection is handled here, whatever its
        // action id.
        if(Objects.nonNull(returnData) && returnData instanceof ListSelectedRowCollection){
            int size = ((ListSelectedRowCollection) returnData).size();
            // The new rows are created before they are filled, so setValue below has indexes to
            // write to.
            this.getModel().batchCreateNewEntryRow("statselnewentry",size);
            int start = 0;
            DynamicObjectCollection dynamicObjects = this.getModel().getDataEntity()
                    .getDynamicObjectCollection("statselnewentry");
            if(!CollectionUtils.isEmpty(dynamicObjects)){
                // 新建行追加在分录末尾，从第一条新建行开始赋值
                start = dynamicObjects.size() - size;
            }
            for (ListSelectedRow listSelectedRow : (ListSelectedRowCollection) returnData) {
                // Each status is loaded by its id with only number and name, and then written into
                // the stat field of the next new row.
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("tsrbd_recrustatnew",
                        String.join(",", "number", "name"),
                        new QFilter[]{new QFilter("id", "=", listSelectedRow.getPrimaryKeyValue())});
                this.getModel().setValue(FIELD_STAT_BASE,obj,start);
                start++;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        //  至少需要关联一个招聘状态
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection statselnewentry = dataEntity.getDynamicObjectCollection("statselnewentry");

        // The check is not tied to an operation key, so every operation run from this form is
        // cancelled while no status is linked.
        if(Objects.isNull(statselnewentry) || statselnewentry.isEmpty()){
            this.getView().showTipNotification(ResManager.loadKDString("需要关联招聘状态。",
                    "RecruitmentStageNewEditTip_3","tsc-tsrbd-formplugin"));
            args.setCancel(true);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter form = this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity();

        // 系统预置数据只能查看
        boolean issyspreset =  dataEntity.getBoolean("issyspreset");
        // The preset flag is read from the bound data, so the VIEW status is set on the show
        // parameter only after binding.
        if(issyspreset){
            form.setStatus(OperationStatus.VIEW);
        }
    }
}
