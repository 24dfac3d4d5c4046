// Stand-in for the platform's AbstractGrid: the base of entry controls (grids and card entries).
package kd.bos.form.control;

import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

public class AbstractGrid extends Control {
    public void addRowClickListener(RowClickEventListener listener) {
        listeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    /** The grid's state: its focused row is the model's current row of the entry. */
    public EntryState getEntryState() {
        return new EntryState(getModel() == null ? -1 : getModel().getEntryCurrentRowIndex(getKey()));
    }

    /** The client-side state of a grid. */
    public static class EntryState {

        private final int focusRow;

        public EntryState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }

    /** The entry the control shows (its key is the entry's). */
    public String getEntryKey() {
        return getKey();
    }
}
