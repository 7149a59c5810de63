/*
 * Hides every control whose key is given, on the one view, in a single call.
 */
package kd.tsc.tsrbd.formplugin.web.utils;

import kd.bos.form.IFormView;

/**
 * 页面元素工具
 */
public class PageElementUtils {

    public static void hideElements(String[] keys, IFormView view) {
        view.setVisible(Boolean.FALSE, keys);
    }
}
