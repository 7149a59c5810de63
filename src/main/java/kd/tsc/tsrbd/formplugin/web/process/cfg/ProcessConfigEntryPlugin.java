/*
 * Handles row clicks and hyperlink clicks on three entry grids of the process configuration page.
 * Row clicks are dispatched by grid key through ENTRY_MAP. The left grid attaches the business
 * service for the selected process node and refreshes the page. The operation and field grids
 * toggle "operate.<id>" or "field.<id>" keys in a change list kept under the custom parameter
 * PAGE_OP_CHANGE_DATA_KEY. Hyperlinks open the linked record read-only in a non-modal window, with
 * the form id taken from HYPER_MAP. The form show parameter is cached after every row click,
 * whatever grid was clicked.
 */
package kd.tsc.tsrbd.formplugin.web.process.cfg;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigTypeService;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

public class ProcessConfigEntryPlugin extends HRDynamicFormBasePlugin implements RowClickEventListener, HyperLinkClickListener {

    /**
     * Maps an entry grid key to its row click handler; it is filled once in the constructor, and
     * entryRowClick ignores grids that have no entry here.
     */
    private final Map<String,Consumer<RowClickEvent>> ENTRY_MAP= Maps.newHashMapWithExpectedSize(16);

    /**
     * Maps a hyperlink field name in the operation and field grids to the form id that
     * hyperLinkClick opens.
     */
    private final Map<String, String> HYPER_MAP = Maps.newHashMapWithExpectedSize(16);

    public ProcessConfigEntryPlugin(){
        ENTRY_MAP.put("entryentity",this::leftEntryClick);
        ENTRY_MAP.put("opentryentity", this::opEntryClick);
        ENTRY_MAP.put("fieldentryentity", this::fieldEntryClick);

        HYPER_MAP.put("basedatapropfield1", "tsrbd_operate");
        HYPER_MAP.put("basedatapropfield2", "tsrbd_field");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter parameter = args.getFormShowParameter();
        //用于保存页面交互过程中数据的变化
        Set<String> dataChange = Sets.newHashSetWithExpectedSize(16);
        // Seeds an empty collection under the change-list key before the form opens, so the
        // operation and field handlers later read an existing value.
        parameter.setCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY,dataChange);
    }

    @Override
    public void registerListener(EventObject event) {

        // The left node grid only needs row clicks, while the operation and field grids also get
        // hyperlink listeners because their base data columns open records.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addRowClickListener(this);

        EntryGrid opEntryGrid = this.getControl("opentryentity");
        opEntryGrid.addRowClickListener(this);
        opEntryGrid.addHyperClickListener(this);

        EntryGrid fieldEntryGrid = this.getControl("fieldentryentity");
        fieldEntryGrid.addRowClickListener(this);
        fieldEntryGrid.addHyperClickListener(this);

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // The clicked grid's entry key selects the handler; for example, a click in
        // "opentryentity" runs opEntryClick.
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        String entryKey = entryGrid.getEntryKey();
        Consumer<RowClickEvent> consumer = ENTRY_MAP.get(entryKey);
        // A grid without a mapped handler does nothing here, but the show parameter is still
        // cached below.
        if (null != consumer){
            consumer.accept(evt);
        }

        //缓存页面参数
        getView().cacheFormShowParameter();
    }

    //tab-流程节点
    private void leftEntryClick(RowClickEvent event){
        //点击流程节点，清空查询条件
        Search search = this.getView().getControl("searchap");
        // The search key is cleared first, so the lists refreshed for the new node do not start
        // from the previous query.
        search.setSearchKey("");

        IPageCache pageCache = this.getView().getPageCache();
        // The node id is read from the page cache key listBoxClickItemId, and the factory turns it
        // into the matching type service.
        String itemId = pageCache.get("listBoxClickItemId");

        IFormView view = this.getView();
        //获取流程配置service
        ProcessConfigService configService =
                ProcessConfigFactory.getConfigService("tsrbd_processconfig");
        //根据当前选中的流程节点节点返回流程业务service
        ProcessConfigTypeService typeService = ProcessConfigFactory.getTypeService(itemId);


        // The type service must be attached before listBoxClick, because that call refreshes the
        // view through the config service.
        configService.setProcessConfigTypeService(typeService);
        //点击节点更新界面值
        configService.listBoxClick(view);
        view.getPageCache().put("listBoxClickItemId", itemId);
    }

    //tab-操作项
    private void opEntryClick(RowClickEvent event){
        FormShowParameter parameter = getView().getFormShowParameter();
        JSONArray dataChange = (JSONArray) parameter.getCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY);
        int row = event.getRow();
        // The operate value of the clicked row is read by the event's row index.
        DynamicObject operate = (DynamicObject)this.getModel().getValue("operate",row);
        //检查是否有操作权限
        boolean check = checkModifyPermission();
        // The change list is touched only when the row holds an operate value and the permission
        // check passes; otherwise it stays as it was.
        if (null != operate && check) {
            // Example: clicking the row whose operate id is 100 twice first adds and then removes
            // "operate.100".
            String key = "operate." + operate.get("id");
            dataChanged(dataChange, key);
            // The updated list is written back to the show parameter, which entryRowClick then
            // caches.
            parameter.setCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY, dataChange);
        }
    }

    /**
     * Works like opEntryClick for the field grid, with keys prefixed "field.".
     */
    private void fieldEntryClick(RowClickEvent event){
        FormShowParameter parameter = getView().getFormShowParameter();
        JSONArray dataChange = (JSONArray) parameter.getCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY);
        int row = event.getRow();
        DynamicObject field = (DynamicObject)this.getModel().getValue("field", row);
        boolean check = checkModifyPermission();
        if (null != field && check) {
            String key = "field." + field.get("id");
            dataChanged(dataChange, key);
            parameter.setCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY, dataChange);

        }
    }

    /**
     * Toggles membership, so the list holds each key at most once: only keys clicked an odd number
     * of times remain.
     */
    private void dataChanged(JSONArray dataChange, String key) {
        if (dataChange.contains(key)) {
            dataChange.remove(key);
        } else {
            dataChange.add(key);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String fieldName = hyperLinkClickEvent.getFieldName();
        BillShowParameter billShowParameter = new BillShowParameter();
        // The form id depends on the clicked column; for example, basedatapropfield1 opens
        // tsrbd_operate.
        billShowParameter.setFormId(HYPER_MAP.get(fieldName));
        EntryGrid source = (EntryGrid) hyperLinkClickEvent.getSource();
        int rowIndex = hyperLinkClickEvent.getRowIndex();
        // The row entity comes from the source grid's data at the event's row index, and its value
        // at property index 4 is passed as the primary key of the opened form.
        DynamicObject dataEntity = source.getEntryData().getDataEntitys()[rowIndex];
        Object id = dataEntity.get(4);
        billShowParameter.getOpenStyle().setShowType(ShowType.NonModal);
        billShowParameter.setPkId(id);
        // View status makes the opened record read-only.
        billShowParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(billShowParameter);
    }

    /**
     * 检查当前用户在本页面的操作权限,true拥有权限，false无权限
     */
    private boolean checkModifyPermission() {
        // Checks the current user against this page's app id and form id for a fixed permission
        // item; the row handlers toggle changes only when it returns true.
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),
                getView().getFormShowParameter().getAppId(), getView().getFormShowParameter().getFormId(),
                "4715a0df000000ac");
    }
}
