// Stand-in for the host platform's MulComboEdit control (not the real platform).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class MulComboEdit extends FieldEdit {
    private List<ComboItem> comboItems = new ArrayList<>();

    public void setComboItems(List<ComboItem> comboItems) { this.comboItems = comboItems; }

    @Override
    public String state() { return "items=" + comboItems + (super.state() == null ? "" : " " + super.state()); }
}
