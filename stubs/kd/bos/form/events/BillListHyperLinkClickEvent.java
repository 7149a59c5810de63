// Stand-in for the host platform's BillListHyperLinkClickEvent (not the real platform).
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {
    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName, 0);
        this.currentRow = currentRow;
    }

    public ListSelectedRow getCurrentRow() { return currentRow; }
}
