// Stand-in for the host platform's EntryGrid control (not the real platform).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public String getEntryKey() { return key; }
    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }
    public void addHyperClickListener(HyperLinkClickListener listener) { hyperListeners.add(listener); }
    public List<RowClickEventListener> getRowClickListeners() { return rowClickListeners; }
    public List<HyperLinkClickListener> getHyperListeners() { return hyperListeners; }
    public int[] getSelectRows() { return selectRows; }

    /** Selects the rows and moves the entry focus to the first of them, as a grid selection does. */
    public void selectRows(int... rows) {
        selectRows = rows;
        if (rows.length > 0) {
            view.getModel().setEntryCurrentRowIndex(key, rows[0]);
        }
    }

    public EntryData getEntryData() {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(key);
        return new EntryData(rows == null ? new DynamicObject[0] : rows.toArray(new DynamicObject[0]));
    }

    @Override
    public String state() { return selectRows.length == 0 ? null : "selected=" + Arrays.toString(selectRows); }

    /** The rows the grid shows. */
    public static class EntryData {
        private final DynamicObject[] dataEntitys;

        public EntryData(DynamicObject[] dataEntitys) { this.dataEntitys = dataEntitys; }

        public DynamicObject[] getDataEntitys() { return dataEntitys; }
    }
}
