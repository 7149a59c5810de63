// Stand-in for the host platform's Control control (not the real platform).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public IFormView getView() { return view; }
    public void setView(IFormView view) { this.view = view; }
    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }
    public List<ClickListener> getClickListeners() { return clickListeners; }

    /** What the console prints of this control; null when there is nothing to show. */
    public String state() { return null; }
}
