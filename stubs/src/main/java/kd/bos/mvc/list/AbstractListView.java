// Stand-in for the platform's AbstractListView: the base of list views (PC and mobile). Its rows are the stored bills
// of its entity that pass the filters its plug-ins set; the rows selected are the ones the user picked.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListModel;
import kd.bos.list.IListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public abstract class AbstractListView extends kd.bos.mvc.form.FormView implements IListView {

    private final List<QFilter> filters = new ArrayList<>();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    /** The filters the list queries with (from its plug-ins' setFilter). */
    public List<QFilter> getFilters() {
        return filters;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public IListModel getListModel() {
        return this::getEntityId;
    }

    @Override
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject bill : MemoryStore.get().load(getEntityId(), filters.toArray(new QFilter[0]))) {
            ListSelectedRow row = new ListSelectedRow(bill.getPkValue());
            row.setFormID(getEntityId());
            row.setBillNo(bill.getString("billno"));
            row.setNumber(bill.getString("number"));
            row.setBillStatus(bill.getString("billstatus"));
            row.setRowKey(rows.size());
            rows.add(row);
        }
        return rows;
    }

    /** Queries the list's rows again. */
    public void refresh() {
        for (Control c : getControls().values()) {
            initControl(c);
        }
    }

    @Override
    protected void initControl(Control control) {
        if (control instanceof BillList) {
            BillList list = (BillList) control;
            list.setEntityId(getEntityId());
            list.setRows(getCurrentListAllRowCollection());
            list.getSelectedRows().clear();
            list.getSelectedRows().addAll(selectedRows);
        }
    }

    /** An operation of a list runs on the bills of the selected rows. */
    @Override
    protected Object[] operationBills() {
        return selectedRows.getPrimaryKeyValues();
    }
}
