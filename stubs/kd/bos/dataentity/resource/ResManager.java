// Stand-in for the host platform's resource manager (not the real platform): returns the given Chinese text.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
