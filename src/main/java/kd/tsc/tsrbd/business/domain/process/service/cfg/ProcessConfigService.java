/*
 * Runs the process configuration page: it mirrors the process's stages as nodes, shows each
 * stage's selected operations and fields, and saves them to tsrbd_proccfg. listBoxClick and
 * saveProcessConfigResult first call applyChanges, which folds pending toggles into the page cache
 * entry of the stage held under CURRENT_STAGE. getSelected reads that cache, or else the saved
 * records of the process named by the id page parameter. On save, every stage's selection is read
 * before the old records are deleted, then written back both as records and as cache entries.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigKDStringHelper;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;
import kd.tsc.tsrbd.business.domain.process.service.cfg.factory.ProcessConfigFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 流程配置页面服务。环节的配置在编辑中以“类别+环节ID”为键缓存在页面缓存（已选项目ID的JSON数组），
 * 点击行产生的变更（“类别.项目ID”）在切换环节与保存时应用到当前环节，保存时写入tsrbd_proccfg。
 */
public class ProcessConfigService {
    /**
     * 页面参数：尚未应用的配置变更
     */
    public static final String PAGE_OP_CHANGE_DATA_KEY = "PAGE_OP_CHANGE_DATA_KEY";
    /**
     * 页面缓存：已有未保存的配置变更
     */
    public static final String CONFIG_CHANGED = "cfg_changed";
    /**
     * Page cache key holding the id of the stage whose configuration is on screen.
     */
    private static final String CURRENT_STAGE = "cfg_current_stage";
    private static final String CONFIG_ENTITY = "tsrbd_proccfg";

    /**
     * Must be set before listBoxClick, which reads item types and loads entries through it.
     */
    private ProcessConfigTypeService processConfigTypeService;

    public void setProcessConfigTypeService(ProcessConfigTypeService processConfigTypeService) {
        this.processConfigTypeService = processConfigTypeService;
    }

    /**
     * 流程单据的环节变化后，同步到配置页面的环节分录
     *
     * @param processView 嵌入配置页面的流程单据
     */
    public void initData(IFormView processView) {
        IFormView view = processView.getParentView();
        // Acts only when the parent page is the process configuration form.
        if (view == null || !"tsrbd_processconfig".equals(view.getFormShowParameter().getFormId())) {
            return;
        }
        DynamicObjectCollection nodes = view.getModel().getEntryEntity("entryentity");
        nodes.clear();
        // Rebuilds the nodes from the process stage rows, skipping rows with no stage.
        for (DynamicObject row : processView.getModel().getEntryEntity("entryentity")) {
            DynamicObject stage = row.getDynamicObject("rqmtstg");
            if (stage != null) {
                nodes.addNew().set("stage", stage);
            }
        }
    }

    /**
     * 点击环节：先把变更应用到原环节，再加载所选环节的配置
     */
    public void listBoxClick(IFormView view) {
        // Must run before CURRENT_STAGE is updated, so pending toggles land on the stage they were
        // made on.
        applyChanges(view);
        DynamicObject node = view.getModel().getEntryRowEntity("entryentity", view.getModel().getEntryCurrentRowIndex("entryentity"));
        if (node == null) {
            return;
        }
        long stageId = node.getLong("stage.id");
        view.getPageCache().put(CURRENT_STAGE, String.valueOf(stageId));
        Map<String, Set<Long>> selected = new HashMap<>(4);
        for (String type : processConfigTypeService.getItemTypes()) {
            selected.put(type, getSelected(view, type, stageId));
        }
        // The map has one entry per type from getItemTypes.
        processConfigTypeService.loadEntry(view, selected);
    }

    /**
     * 保存流程单据及各环节的配置，必录项为空时提示并返回false
     */
    public boolean saveProcessConfigResult(IFormView view) {
        // Pending toggles are applied first so they are part of what gets saved.
        applyChanges(view);
        IFormView processView = view.getView(view.getPageCache().get("pageId"));
        String emptyFields = BizConfigUtils.getMustInputEmptyFields(processView);
        if (StringUtils.isNotEmpty(emptyFields)) {
            view.showTipNotification(emptyFields + BizConfigKDStringHelper.requiredEmpty());
            return false;
        }
        // The types here come from the factory by the clicked item id in the page cache, not from
        // processConfigTypeService.
        Set<String> types = ProcessConfigFactory.getTypeService(view.getPageCache().get("listBoxClickItemId")).getItemTypes();
        Map<String, Set<Long>> configs = new HashMap<>(16);
        // Every stage's selection is read before the delete below, because stages never opened
        // have no cache entry and getSelected would find their records already gone.
        for (DynamicObject node : view.getModel().getEntryEntity("entryentity")) {
            for (String type : types) {
                configs.put(type + node.getLong("stage.id"), getSelected(view, type, node.getLong("stage.id")));
            }
        }
        DynamicObject process = processView.getModel().getDataEntity();
        SaveServiceHelper.save(new DynamicObject[]{process});
        // All old config rows of the process are removed and rebuilt from the collected sets.
        DeleteServiceHelper.delete(CONFIG_ENTITY, new QFilter[]{new QFilter("process", "=", process.getPkValue())});
        for (DynamicObject node : view.getModel().getEntryEntity("entryentity")) {
            for (String type : types) {
                String key = type + node.getLong("stage.id");
                for (Long itemId : configs.get(key)) {
                    // One record per selected item, saved one at a time, with process, stage, type
                    // and item id.
                    DynamicObject config = BusinessDataServiceHelper.newDynamicObject(CONFIG_ENTITY);
                    config.set("process", process.getPkValue());
                    config.set("stage", node.getLong("stage.id"));
                    config.set("type", type);
                    config.set("refid", itemId);
                    SaveServiceHelper.save(new DynamicObject[]{config});
                }
                // Caches the saved selection so later reads for this stage skip the database.
                view.getPageCache().put(key, JSON.toJSONString(configs.get(key)));
            }
        }
        // Records the process id in the page parameters, so getSelected has a process to read from
        // after the page parameters are cached.
        view.getFormShowParameter().setCustomParam("id", process.getPkValue());
        view.cacheFormShowParameter();
        // Clearing the change flags keeps ProcessConfigBizHelper.viewDoClose from prompting after
        // a save.
        view.getPageCache().remove(CONFIG_CHANGED);
        view.setStatus(OperationStatus.EDIT);
        processView.setStatus(OperationStatus.EDIT);
        processView.getModel().setDataChanged(false);
        view.getModel().setDataChanged(false);
        view.showSuccessNotification(ResManager.loadKDString("保存成功。", "ProcessConfigService_0", "tsc-tsrbd-business"));
        return true;
    }

    /**
     * 把页面参数中的变更应用到当前环节的缓存配置，并清空变更
     */
    private void applyChanges(IFormView view) {
        Collection<?> changes = (Collection<?>) view.getFormShowParameter().getCustomParam(PAGE_OP_CHANGE_DATA_KEY);
        String stage = view.getPageCache().get(CURRENT_STAGE);
        // Nothing is applied without pending changes or a current stage; in that case the changes
        // stay pending.
        if (changes == null || changes.isEmpty() || stage == null) {
            return;
        }
        for (Object change : changes) {
            // Each change reads "type.itemId", e.g. "operate.9".
            String[] typeAndId = change.toString().split("\\.");
            Set<Long> selected = getSelected(view, typeAndId[0], Long.parseLong(stage));
            Long itemId = Long.valueOf(typeAndId[1]);
            // A change toggles: e.g. selection {5,7} with operate.7 and operate.9 becomes {5,9},
            // and two clicks on the same item cancel out.
            if (!selected.remove(itemId)) {
                selected.add(itemId);
            }
            // The cache key is the type followed by the stage id, e.g. operate42.
            view.getPageCache().put(typeAndId[0] + stage, JSON.toJSONString(selected));
        }
        view.getPageCache().put(CONFIG_CHANGED, "1");
        // Pending changes are replaced by an empty array and the parameter is re-cached, so the
        // same toggles are not applied twice.
        view.getFormShowParameter().setCustomParam(PAGE_OP_CHANGE_DATA_KEY, new JSONArray());
        view.cacheFormShowParameter();
    }

    /**
     * 环节某类别已选的项目：先取页面缓存，否则取页面参数id对应流程已保存的配置
     */
    private Set<Long> getSelected(IFormView view, String type, long stageId) {
        String cached = view.getPageCache().get(type + stageId);
        if (cached != null) {
            // The cached JSON array of ids is returned as a mutable set that applyChanges can
            // edit.
            return new LinkedHashSet<>(JSON.parseArray(cached, Long.class));
        }
        Object processId = view.getFormShowParameter().getCustomParam("id");
        // A process that has not been saved yet has no stored records, so the selection starts
        // empty.
        if (processId == null) {
            return new LinkedHashSet<>();
        }
        // Saved item ids for this process, stage and type, kept in the order loaded.
        return Stream.of(BusinessDataServiceHelper.load(CONFIG_ENTITY, "refid", new QFilter[]{
                new QFilter("process", "=", processId).and("stage", "=", stageId).and("type", "=", type)}))
                .map(config -> config.getLong("refid")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
