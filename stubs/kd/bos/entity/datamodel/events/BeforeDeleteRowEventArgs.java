// Stand-in for the host platform's before-delete-row event (not the real platform).
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BeforeDeleteRowEventArgs {
    private final DynamicProperty entryProp;
    private final int[] rowIndexs;
    private boolean cancel;

    public BeforeDeleteRowEventArgs(DynamicProperty entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public DynamicProperty getEntryProp() { return entryProp; }
    public int[] getRowIndexs() { return rowIndexs; }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
