// Stand-in for the host platform's TextEdit control (not the real platform).
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
