/*
 * Lists every enabled operation and field as rows of the stage configuration page and ticks those
 * already selected for the current stage. ProcessConfigService passes the selected ids keyed by
 * the types returned here, so loadEntry reads exactly those two keys.
 */
package kd.tsc.tsrbd.business.domain.process.service.cfg;

import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.form.IFormView;

/**
 * 操作与字段配置：环节可用的操作（tsrbd_operate）与字段（tsrbd_field）
 */
public class OperateConfigTypeService implements ProcessConfigTypeService {

    @Override
    public Set<String> getItemTypes() {
        // These types become page cache key prefixes in ProcessConfigService, e.g. operate plus
        // stage id.
        return ImmutableSet.of("operate", "field");
    }

    @Override
    public void loadEntry(IFormView view, Map<String, Set<Long>> selected) {
        // Operations go into opentryentity and fields into fieldentryentity, each with its own
        // name and id columns.
        fillEntry(view, "opentryentity", "tsrbd_operate", "operate", "basedatapropfield1", "operateid", selected.get("operate"));
        fillEntry(view, "fieldentryentity", "tsrbd_field", "field", "basedatapropfield2", "fieldid", selected.get("field"));
    }

    private void fillEntry(IFormView view, String entryKey, String entity, String field, String nameField, String idField,
                           Set<Long> selected) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        // Rows from the previously shown stage are dropped before refilling.
        rows.clear();
        // Every enabled item gets a row, chosen or not, so the user can tick any of them.
        for (DynamicObject item : BusinessDataServiceHelper.load(entity, "id,number,name",
                new QFilter[]{new QFilter("enable", "=", "1")})) {
            DynamicObject row = rows.addNew();
            row.set(field, item);
            row.set(nameField, item.getString("name"));
            row.set(idField, item.getLong("id"));
            // The enable column marks whether the stage already has this item.
            row.set("enable", selected.contains(item.getLong("id")));
        }
    }
}
