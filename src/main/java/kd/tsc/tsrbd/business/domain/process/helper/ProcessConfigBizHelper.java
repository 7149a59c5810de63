/*
 * Decides whether closing the process configuration page needs a confirmation first.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import java.util.Collection;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.tsc.tsrbd.business.domain.process.service.cfg.ProcessConfigService;

import org.apache.commons.lang3.StringUtils;

/**
 * 流程配置页面交互
 */
public class ProcessConfigBizHelper {

    /**
     * 关闭流程配置页面：数据已修改时弹出确认框并返回true取消本次关闭，确认后由回调关闭
     */
    public static boolean viewDoClose(IFormView view, ConfirmCallBackListener listener) {
        // Pages opened for viewing close without a prompt.
        if (OperationStatus.VIEW.equals(view.getFormShowParameter().getStatus())) {
            return false;
        }
        String pageId = view.getPageCache().get("pageId");
        // The embedded process form is found through the page id kept in the page cache.
        IFormView processView = pageId == null ? null : view.getView(pageId);
        Collection<?> opChanges = (Collection<?>) view.getFormShowParameter().getCustomParam(ProcessConfigService.PAGE_OP_CHANGE_DATA_KEY);
        // Any of four sources counts as a change: this form, the embedded process form, toggles
        // not yet applied, or the flag ProcessConfigService sets once toggles have been applied.
        boolean changed = view.getModel().getDataChanged()
                || (processView != null && processView.getModel().getDataChanged())
                || (opChanges != null && !opChanges.isEmpty())
                || StringUtils.isNotEmpty(view.getPageCache().get(ProcessConfigService.CONFIG_CHANGED));
        if (!changed) {
            return false;
        }
        view.showConfirm(ResManager.loadKDString("数据已修改，关闭将不保存修改，是否关闭？", "ProcessConfigBizHelper_0",
                "tsc-tsrbd-business"), MessageBoxOptions.OKCancel, listener);
        // true tells the caller to cancel this close; the listener acts on the user's answer.
        return true;
    }
}
