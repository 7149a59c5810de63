// Stand-in for the host platform's list show parameter (not the real platform).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private Object[] selectedRows = new Object[0];
    private boolean showApproved = true;
    private boolean lookUp;
    private boolean multiSelect;
    private String rootPageId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public Object[] getSelectedRows() { return selectedRows; }
    public void setSelectedRows(Object[] selectedRows) { this.selectedRows = selectedRows; }
    public boolean isShowApproved() { return showApproved; }
    public void setShowApproved(boolean showApproved) { this.showApproved = showApproved; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public String getRootPageId() { return rootPageId; }
    public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
