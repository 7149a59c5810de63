/*
 * Builds failed operation results that carry fatal error entries.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;

/**
 * 操作结果构建
 */
public class OperationResultHelper {

    /**
     * 含阻断性错误的失败结果
     *
     * @param messages 错误信息，每条一行
     * @param title    结果标题，为null时使用默认标题
     */
    public static OperationResult getFatalErrorOperateResult(List<String> messages, String title) {
        OperationResult result = new OperationResult();
        result.setSuccess(false);
        // A null title falls back to the localized default title.
        result.setMessage(title == null ? ResManager.loadKDString("操作失败", "OperationResultHelper_0", "tsc-tsrbd-business") : title);
        // Each message becomes one error entry of level FatalError; an empty list gives a failed
        // result without entries.
        messages.forEach(message -> result.addErrorInfo("FatalError", message));
        return result;
    }
}
