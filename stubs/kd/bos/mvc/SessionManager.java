// Stand-in for the host platform's session (not the real platform): the open views by page id.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private IFormView lastShown;

    public static SessionManager getCurrent() { return CURRENT; }

    public IFormView getView(String pageId) { return views.get(pageId); }

    public IFormView getViewNoPlugin(String pageId) { return views.get(pageId); }

    public Map<String, IFormView> getViews() { return views; }

    /** What the views showed the user since the last drain, one line each. */
    public List<String> getLog() { return log; }

    public IFormView getLastShown() { return lastShown; }

    public void setLastShown(IFormView lastShown) { this.lastShown = lastShown; }

    /** Forgets every view, as a new session; the store is reset separately. */
    public void clear() {
        views.clear();
        log.clear();
        lastShown = null;
    }
}
