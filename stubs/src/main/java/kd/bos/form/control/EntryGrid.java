// Stand-in for the platform's entry grid control (selected rows follow the model's current row).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class EntryGrid extends Control {
    private int[] selectRows = new int[0];

    public void addSelectRowsListener(SelectRowsEventListener listener) {
        on("selectRows", listener);
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** Selects the rows and makes the first the entry's current row (no event). */
    public void selectRows(int... rows) {
        selectRows = rows.clone();
        if (rows.length > 0) {
            getView().getModel().setEntryCurrentRowIndex(getKey(), rows[0]);
        }
    }

    /** Tells the selection listeners that the selection went from the old rows to the new ones. */
    public void selectRowsChanged(List<Integer> newRows, List<Integer> oldRows) {
        SelectRowsEvent e = new SelectRowsEvent(this, new ArrayList<>(newRows), new ArrayList<>(oldRows));
        for (SelectRowsEventListener l : this.<SelectRowsEventListener>listeners("selectRows")) {
            l.selectRowsChange(e);
        }
    }
}
