// Stand-in for the platform's entry grid control (the selected row is the entry's current row in the model).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SelectRowsEvent;
import kd.bos.form.control.events.SelectRowsEventListener;

public class EntryGrid extends Control {
    public void addSelectRowsListener(SelectRowsEventListener listener) {
        on("selectRows", listener);
    }

    public int[] getSelectRows() {
        // At most the current row here; the platform returns every row the user selected.
        int row = getView().getModel().getEntryCurrentRowIndex(getKey());
        return row < 0 ? new int[0] : new int[] {row};
    }

    /** Selects the row (no event). */
    public void selectRows(int row) {
        getView().getModel().setEntryCurrentRowIndex(getKey(), row);
    }

    /** Tells the selection listeners that the selection went from the old rows to the new ones. */
    public void selectRowsChanged(List<Integer> newRows, List<Integer> oldRows) {
        SelectRowsEvent e = new SelectRowsEvent(this, new ArrayList<>(newRows), new ArrayList<>(oldRows));
        for (SelectRowsEventListener l : this.<SelectRowsEventListener>listeners("selectRows")) {
            l.selectRowsChange(e);
        }
    }
}
