// Stand-in for the platform's ListRowClickEvent: a click on a row of a list; a plug-in may cancel what follows.
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class ListRowClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final ListSelectedRow currentListSelectedRow;
    private boolean cancel;

    public ListRowClickEvent(Object source, ListSelectedRow currentListSelectedRow) {
        super(source);
        this.currentListSelectedRow = currentListSelectedRow;
    }

    public ListSelectedRow getCurrentListSelectedRow() {
        return currentListSelectedRow;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The clicked row as a collection (empty when no row). */
    public ListSelectedRowCollection getListSelectedRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        if (getCurrentListSelectedRow() != null) {
            rows.add(getCurrentListSelectedRow());
        }
        return rows;
    }
}
