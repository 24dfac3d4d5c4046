// Stand-in for the platform's BillList: the list control of a list form (its entity, filter and selected rows).
package kd.bos.list;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ListRowClickListener;

public class BillList extends Control {

    private String entityId;
    private String billFormId;
    private final ListFilterParameter queryFilterParameter = new ListFilterParameter();
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRowCollection rows = new ListSelectedRowCollection();

    public BillList() {
    }

    public BillList(String key) {
        super(key);
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityId);
    }

    public String getBillFormId() {
        return billFormId != null ? billFormId : entityId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public void setFilter(QFilter filter) {
        queryFilterParameter.setFilter(filter);
    }

    /** The rows the list shows. */
    public ListSelectedRowCollection getRows() {
        return rows;
    }

    public void setRows(ListSelectedRowCollection rows) {
        this.rows = rows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** Selects the shown rows at the given indexes. */
    public void selectRows(int[] indexes) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (int index : indexes) {
            if (index >= 0 && index < rows.size()) {
                ListSelectedRow row = rows.get(index);
                selected.add(row);
            }
        }
        selectedRows = selected;
    }

    public void refresh() {
        if (getView() != null) {
            getView().updateView(getKey());
        }
    }

    public void refreshData() {
        refresh();
    }

    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();

    private FilterParameter filterParameter = new FilterParameter();

    /** The row the user is on: the first selected row; null when none is. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows == null || selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    /** The filters the list queries its rows with (besides its own). */
    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listRowClickListeners.add(listener);
    }

    public List<ListRowClickListener> getListRowClickListeners() {
        return listRowClickListeners;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public List<SetFilterListener> getSetFilterListeners() {
        return setFilterListeners;
    }
}
