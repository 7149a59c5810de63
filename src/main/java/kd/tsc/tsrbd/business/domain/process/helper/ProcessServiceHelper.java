/*
 * Helpers for the recruitment process form (tsrbd_rqmtproc): loading processes, building stage
 * rows and their status sub-rows, filtering the stage picker and building prompts. Stage rows live
 * in entryentity, and each row's sub-rows in subentryentity are filled from the chosen stage's
 * statselnewentry.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 招聘流程服务
 */
public class ProcessServiceHelper {
    private static final String PROCESS_ENTITY = "tsrbd_rqmtproc";
    private static final String STAGE_ENTITY = "tsrbd_recrustgnew";
    /**
     * 招聘环节不固定录用环节的招聘类型
     */
    private static final long FREE_STAGE_GROUP = 1020L;

    public static DynamicObject getProcessById(long id) {
        // Loads the whole process record by id.
        return BusinessDataServiceHelper.loadSingle(id, PROCESS_ENTITY);
    }

    /**
     * 复制流程时不复制的字段
     */
    public static Set<String> getIgnoreKeys() {
        // Identity, name and preset markers that a copied process must not inherit.
        return ImmutableSet.of("id", "masterid", "number", "name", "issyspreset", "isdefault");
    }

    /**
     * 招聘类型的环节是否可自由排列；否则录用环节10030_S固定在最后
     */
    public static boolean judgeRecrutyp(IFormView view) {
        DynamicObject group = view.getModel().getDataEntity().getDynamicObject("group");
        // A process with no group is treated as not free.
        return group != null && group.getLong("id") == FREE_STAGE_GROUP;
    }

    /**
     * 为当前环节行构建状态子分录（取环节关联的招聘状态），已有子分录时不变
     */
    public static void buildSelectedSubEntity(IDataModel model) {
        // Works on the current row of the stage entry.
        DynamicObject row = model.getEntryRowEntity("entryentity", model.getEntryCurrentRowIndex("entryentity"));
        DynamicObject stage = row == null ? null : row.getDynamicObject("rqmtstg");
        // Returns when no row or stage is chosen, or when sub-rows already exist, so a repeat call
        // adds no duplicates.
        if (stage == null || !row.getDynamicObjectCollection("subentryentity").isEmpty()) {
            return;
        }
        DynamicObjectCollection subEntries = row.getDynamicObjectCollection("subentryentity");
        // The full stage record is loaded to read its status entries.
        DynamicObject fullStage = BusinessDataServiceHelper.loadSingle(stage.getPkValue(), STAGE_ENTITY);
        for (DynamicObject stat : fullStage.getDynamicObjectCollection("statselnewentry")) {
            // One sub-row per status of the stage, keeping the stage's order.
            subEntries.addNew().set("recrustat", stat.getDynamicObject("stat"));
        }
    }

    public static void editSubnetLabel(Label label, String stageName) {
        label.setText(stageName);
    }

    public static void setSelectTable(EntryGrid entryGrid, int row) {
        // Selects the given row index in the grid.
        entryGrid.selectRows(row);
    }

    /**
     * 环节选择列表：排除已添加的环节编码，只列出招聘类型下可用的环节
     */
    public static void addFilter(ListShowParameter parameter, List<String> numbers, CloseCallBack closeCallBack, long groupId) {
        // Excludes stages whose numbers the process already has, keeps enabled ones, and requires
        // the group among the stage's recruitment types.
        QFilter filter = new QFilter("number", "not in", numbers).and("enable", "=", "1")
                .and("recrutyps.fbasedataid", "=", groupId);
        parameter.getListFilterParameter().setFilter(filter);
        parameter.setCaption(ResManager.loadKDString("请选择招聘环节", "ProcessServiceHelper_0", "tsc-tsrbd-business"));
        // The close callback receives the user's picks.
        parameter.setCloseCallBack(closeCallBack);
    }

    public static String getOfferMessage() {
        return ResManager.loadKDString("“录用”环节为必选环节，不允许删除。", "ProcessServiceHelper_1", "tsc-tsrbd-business");
    }

    /**
     * 被应聘档案使用的环节的提示，每个环节一条
     */
    public static Set<String> getRefStageMessage(DynamicObject[] appFiles) {
        // A set keyed by message text, so several archives on the same stage yield one message;
        // e.g. stages A, A, B give two messages in first-seen order.
        Set<String> messages = new LinkedHashSet<>(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            messages.add(String.format(ResManager.loadKDString("招聘环节“%s”已被应聘档案使用，不允许删除。",
                    "ProcessServiceHelper_2", "tsc-tsrbd-business"), appFile.getString("recrustg.name")));
        }
        return messages;
    }

    /**
     * 招聘类型下的招聘场景
     */
    public static QFilter getSceneFilter(long groupId) {
        // Filters recruitment scenes by their recrutype field.
        return new QFilter("recrutype", "=", groupId);
    }

    public static Long getAppIdByProcId(Long processId) {
        // Loads the whole process, then reads the id of its applicable app.
        return getProcessById(processId).getLong("applicableapp.id");
    }
}
