// Stand-in for the host platform's SecurityUtils (not the real platform).
package kd.bos.util;

public class SecurityUtils {
    public static String htmlEncode(String text) {
        return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
