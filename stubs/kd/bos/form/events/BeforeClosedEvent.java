// Stand-in for the host platform's BeforeClosedEvent (not the real platform).
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean cancel;

    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
