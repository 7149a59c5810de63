/*
 * Reads the current user's id from the request context of the current call.
 */
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * 招聘请求上下文工具
 */
public class TSCRequestContext {

    /**
     * 当前登录用户ID
     */
    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
