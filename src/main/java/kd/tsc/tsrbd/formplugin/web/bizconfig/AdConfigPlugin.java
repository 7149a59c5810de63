/*
 * Guards and drives the advertising parameter config form. Opening the form needs the query
 * permission, and the toolbar's modify item needs the modify permission. Both checks go through
 * verifyHasPerm for the current user on the tsrbd_adconfig object. The audit field decides whether
 * the recruitment channel field is shown, both after data binding and whenever audit changes, and
 * the result is recorded in the page cache under a key from BizConfigUtils. The channel picker
 * opens with the channels already chosen pre-selected.
 */
package kd.tsc.tsrbd.formplugin.web.bizconfig;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 广告参数配置表单插件
 *
 */
public class AdConfigPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    private static final String FIELD_AUDIT = "audit";
    private static final String FIELD_AUDIT_PART = "2";
    private static final String FIELD_RECRUCHNLNM = "recruchnlnm";
    /**
     * Page-cache key holding "1" or "0" for the channel field's visibility, as written by
     * toggleVisibility.
     */
    private static final String FIELD_RECRUCHNLNM_VISIBLE = BizConfigUtils.getVisibleKey(FIELD_RECRUCHNLNM);
    /**
     * Permission ids passed to verifyHasPerm; one gates opening the form, the other gates the
     * modify toolbar item.
     */
    private static final String QUERY_PERM = "47150e89000000ac";
    private static final String MODIFY_PERM = "4715a0df000000ac";

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // Cancelling here stops the form from opening at all, and the cancel message is shown
        // instead.
        if (!verifyHasPerm(QUERY_PERM)) {
            preOpenFormEventArgs.setCancel(true);
            preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString(
                    "无\"广告参数配置\"的查询权限，请联系管理员。",
                    "AdConfigPlugin_1", "tsc-tsrbd-formplugin"));
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        // Only the modify operation is checked; any other toolbar key passes through untouched.
        if (HRStringUtils.equals(operationKey, "modify") && !verifyHasPerm(MODIFY_PERM)) {
            evt.setCancel(true);
            getView().showErrorNotification(ResManager.loadKDString(
                    "无\"广告参数配置\"的修改权限，请联系管理员。",
                    "AdConfigPlugin_2", "tsc-tsrbd-formplugin"));
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        // Applies visibility from the loaded audit value so the field state matches data that was
        // saved earlier.
        toggleVisibility(getModel().getValue(FIELD_AUDIT));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        if (FIELD_AUDIT.equals(event.getProperty().getName())) {
            // Only the first change-set entry is read, so one new value decides visibility.
            toggleVisibility(event.getChangeSet()[0].getNewValue());
        }
    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        BasedataEdit control = this.getControl(FIELD_RECRUCHNLNM);
        // The plugin itself handles beforeF7Select for the channel base-data field.
        control.addBeforeF7SelectListener(this);

        // Without this registration beforeItemClick would not fire for the toolbar, and the modify
        // check would be skipped.
        this.addItemClickListeners("toolbarap");
    }

    /**
     * 设置选择列表的标题与已选行
     *
     * @param beforeF7SelectEvent beforeF7Select
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Maps each multi-select row to the primary key of its fbasedataid base-data object and
        // removes repeats, giving the ids to pre-select in the picker.
        Object[] ids = ((DynamicObjectCollection) getModel().getValue(FIELD_RECRUCHNLNM)).stream()
                .map(dy -> dy.getDynamicObject("fbasedataid").getPkValue()).distinct().toArray();
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        listShowParameter.setCaption(ResManager.loadKDString(
                "请选择招聘渠道",
                "AdConfigPlugin_0", "tsc-tsrbd-formplugin"));
        listShowParameter.setSelectedRows(ids);
        // Hides the approved-only filter switch in the list dialog.
        listShowParameter.setShowApproved(false);
    }


    private void toggleVisibility(Object value) {
        // Only the exact string "2" shows the field; null or any other value hides it and stores
        // "0".
        if (FIELD_AUDIT_PART.equals(value)) {
            getView().setVisible(Boolean.TRUE, new String[]{FIELD_RECRUCHNLNM});
            getPageCache().put(FIELD_RECRUCHNLNM_VISIBLE, "1");
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{FIELD_RECRUCHNLNM});
            getPageCache().put(FIELD_RECRUCHNLNM_VISIBLE, "0");
        }
    }

    private boolean verifyHasPerm(String permId) {
        // Looks up the tsrbd app id, because the permission check is scoped by app as well as by
        // form.
        String appId = AppMetadataCache.getAppInfo("tsrbd").getId();
        return PermissionServiceHelper.hasSpecificPerm(TSCRequestContext.getUserId(), appId, "tsrbd_adconfig", permId);
    }

}
