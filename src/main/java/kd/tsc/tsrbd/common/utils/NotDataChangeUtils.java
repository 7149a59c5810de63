/*
 * Clears the changed flags of the named properties on the model's root entity, so edits to them no
 * longer count as user changes.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 使指定字段的修改不计为数据变更，关闭页面时不因这些字段提示保存
 */
public class NotDataChangeUtils {

    public static void setPropertyNotDataChanged(IDataModel model, String[] properties) {
        for (String name : properties) {
            DynamicProperty property = model.getDataEntity().getDataEntityType().getProperty(name);
            // A name the entity type doesn't define is skipped without error.
            if (property != null) {
                model.getDataEntity().getBizChanged().clear(property.getOrdinal());
            }
        }
    }
}
