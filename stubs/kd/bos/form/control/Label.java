// Stand-in for the host platform's Label control (not the real platform).
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }

    @Override
    public String state() { return text == null ? null : "text=" + text; }
}
