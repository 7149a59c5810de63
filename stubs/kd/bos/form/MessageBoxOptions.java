// Stand-in for the host platform's message box options (not the real platform).
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
