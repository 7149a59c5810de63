/*
 * Runs a view/edit cycle for a business configuration template form. Opening needs view
 * permission, and the form always opens read-only. BizConfigUtils loads values into the view
 * before binding. After each operation the operation key is looked up in a static table of
 * handlers, which use one shared BizConfigUtils instance. Modify and save need edit permission.
 * Save, cancel and refresh all end by clearing and rebinding data, and save and cancel also return
 * the form to view status.
 */
package kd.tsc.tsrbd.formplugin.web.bizconfig;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigKDStringHelper;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigPermissionHelper;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 业务配置模板表单插件
 *
 */
public class BizConfigTemplatePlugin extends AbstractFormPlugin {
    /**
     * Shared across all plugin instances; each handler takes the plugin instance so it can act on
     * that instance's view.
     */
    private static final Map<String, Consumer<BizConfigTemplatePlugin>> OPERATIONS = Maps.newHashMapWithExpectedSize(4);
    private final BizConfigUtils bizConfigUtils = new BizConfigUtils();

    static {
        OPERATIONS.put("modify", BizConfigTemplatePlugin::modify);
        OPERATIONS.put("refresh", BizConfigTemplatePlugin::refresh);
        OPERATIONS.put("save", BizConfigTemplatePlugin::save);
        OPERATIONS.put("cancel", BizConfigTemplatePlugin::cancel);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        if (!BizConfigPermissionHelper.hasView()) {
            args.setCancel(true);
            args.setCancelMessage(BizConfigKDStringHelper.noViewPrivilege());
            return;
        }
        // Forces view status on open, so editing only begins once the modify handler passes its
        // permission check.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject event) {
        bizConfigUtils.bindData(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Checks required fields before save runs; a non-blank list of empty fields is shown with
        // the required message and the operation is cancelled.
        if ("save".equals(((AbstractOperate) args.getSource()).getOperateKey())) {
            String emptyFields = BizConfigUtils.getMustInputEmptyFields(this.getView());
            if (StringUtils.isNotBlank(emptyFields)) {
                this.getView()
                        .showTipNotification(emptyFields + BizConfigKDStringHelper.requiredEmpty());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // Keys that are not in the table are ignored.
        Optional.ofNullable(OPERATIONS.get(evt.getOperateKey())).ifPresent(op -> op.accept(this));
    }

    private void modify() {
        // Without edit permission an error is shown and the view stays in its current status.
        if (!BizConfigPermissionHelper.hasEdit()) {
            this.getView().showErrorNotification(BizConfigKDStringHelper.noEditPrivilege());
            return;
        }
        this.getView().setStatus(OperationStatus.EDIT);
    }

    private void refresh() {
        // Clears the view's values and binds them again.
        bizConfigUtils.clearData(this.getView());
        bizConfigUtils.bindData(this.getView());
    }

    private void save() {
        // Edit permission is checked again at save time, so a missing permission blocks persisting
        // as well as entering edit.
        if (!BizConfigPermissionHelper.hasEdit()) {
            this.getView().showErrorNotification(BizConfigKDStringHelper.noEditPrivilege());
            return;
        }
        bizConfigUtils.save(this.getView());
        // After a successful save, cancel returns to view status and reloads the values that were
        // just saved.
        cancel();
    }

    private void cancel() {
        this.getView().setStatus(OperationStatus.VIEW);
        refresh();
    }

}
