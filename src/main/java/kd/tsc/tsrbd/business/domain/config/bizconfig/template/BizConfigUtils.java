/*
 * Loads, clears, saves and validates business configuration forms, each backed by one record in
 * the entity of the same name. bindData copies the saved record into the form, save writes the
 * form back under that record's id, and getMustInputEmptyFields reads field visibility from page
 * cache keys built by getVisibleKey.
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务配置模板工具：配置表单的数据保存在与表单同名的实体中，每个配置一条记录
 */
public class BizConfigUtils {
    /**
     * Prefix of the page cache keys that hold field visibility.
     */
    private static final String VISIBLE_KEY_PREFIX = "bizconfig_visible_";

    /**
     * 页面缓存中记录字段可见性（"1"可见，"0"隐藏）的键，隐藏的必录字段不做必录校验
     */
    public static String getVisibleKey(String field) {
        return VISIBLE_KEY_PREFIX + field;
    }

    /**
     * 将已保存的配置加载到界面数据
     */
    public void bindData(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        // Nothing is copied when no record has been saved yet.
        DynamicObject saved = loadSaved(data);
        if (saved == null) {
            return;
        }
        for (DynamicProperty property : data.getDataEntityType().getProperties()) {
            // Copies each property by name, the id included, so a later save matches the same
            // record.
            data.set(property.getName(), saved.get(property.getName()));
        }
        // Loaded values are marked as unchanged so they do not count as edits.
        view.getModel().setDataChanged(false);
    }

    /**
     * 清空界面数据，恢复为各字段的默认值
     */
    public void clearData(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        // A new object of the same type supplies each field's default value.
        DynamicObject empty = new DynamicObject(data.getDataEntityType());
        for (DynamicProperty property : data.getDataEntityType().getProperties()) {
            data.set(property.getName(), empty.get(property.getName()));
        }
    }

    /**
     * 保存界面数据，覆盖已保存的配置
     */
    public void save(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        DynamicObject saved = loadSaved(data);
        // Reuses the saved record's id so the save overwrites it instead of adding a second
        // record; with none saved, the id is set to 0.
        data.set("id", saved == null ? 0L : saved.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{data});
        // Resets the change flag after saving.
        view.getModel().setDataChanged(false);
        view.showSuccessNotification(BizConfigKDStringHelper.saveSuccess());
    }

    /**
     * 可见且为空的必录字段名，以“、”分隔；没有时返回空串
     */
    public static String getMustInputEmptyFields(IFormView view) {
        DynamicObject data = view.getModel().getDataEntity();
        return data.getDataEntityType().getProperties().stream()
                .filter(DynamicProperty::isMustInput)
                .filter(property -> !"0".equals(view.getPageCache().get(getVisibleKey(property.getName()))))
                .filter(property -> isEmpty(data.get(property.getName())))
                .map(property -> "“" + property.getDisplayName() + "”")
                .collect(Collectors.joining("、"));
    }

    private static boolean isEmpty(Object value) {
        // Only null, blank strings and empty collections count as empty; a numeric 0 or false is a
        // value.
        return value == null || (value instanceof String && StringUtils.isBlank((String) value))
                || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    private static DynamicObject loadSaved(DynamicObject data) {
        // No filter and no selected fields: the single record of the form's entity, loaded through
        // the cache.
        return BusinessDataServiceHelper.loadSingleFromCache(data.getDataEntityType().getName(), "", new QFilter[0]);
    }
}
