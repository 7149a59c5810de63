// Stand-in for the host platform's RowClickEventListener (not the real platform).
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
