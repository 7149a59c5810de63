// Stand-in for the host platform's BillList control (not the real platform).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }
    public void setSelectedRows(ListSelectedRowCollection selectedRows) { this.selectedRows = selectedRows; }

    @Override
    public String state() { return selectedRows.isEmpty() ? null : "selected=" + selectedRows; }
}
