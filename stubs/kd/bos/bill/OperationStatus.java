// Stand-in for the host platform's form status (not the real platform).
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
