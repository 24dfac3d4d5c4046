// Stand-in for the platform's IListView: the view of a list form.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    ListSelectedRowCollection getSelectedRows();

    IListModel getListModel();

    /** All rows the list shows now. */
    ListSelectedRowCollection getCurrentListAllRowCollection();

    /** The row the user is on: the first selected row. */
    default ListSelectedRow getCurrentSelectedRowInfo() {
        ListSelectedRowCollection rows = getSelectedRows();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    /** The primary key of the row the focus is on; null when no row is. */
    default Object getFocusRowPkId() {
        kd.bos.entity.datamodel.ListSelectedRow row = getCurrentSelectedRowInfo();
        return row == null ? null : row.getPrimaryKeyValue();
    }
}
