// Stand-in for the host platform's FieldEdit control (not the real platform).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private Boolean mustInput;

    public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }

    @Override
    public String state() { return mustInput == null ? null : "mustInput=" + mustInput; }
}
