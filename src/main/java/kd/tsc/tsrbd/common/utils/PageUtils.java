/*
 * Builds a page id by joining root page, app, form and key with underscores.
 */
package kd.tsc.tsrbd.common.utils;

/**
 * 页面工具
 */
public class PageUtils {

    /**
     * 同一根页面下同一数据的页面ID相同，重复打开时定位到已打开的页面
     */
    public static String getPageId(String pkValue, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkValue;
    }
}
