// Stand-in for the host platform's TabSelectListener (not the real platform).
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent event);
}
