// Stand-in for the platform's AbstractListView: the base of list views (PC and mobile). Its rows are the stored bills
// of its entity that pass the filters its plug-ins set (set again when a plug-in refreshes the list); the rows selected
// are the ones the user picked; new, modify and view open the bill form. Its list control's data provider gives the
// rows it shows, whose cells its plug-ins package for display.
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
    private ListDataProvider dataProvider = new ListDataProvider();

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

    /** A list control refreshed by a plug-in loads its rows again: the plug-ins set the list's filters anew. */
    @Override
    public void updateView(String key) {
        super.updateView(key);
        if (getControls().get(key) instanceof BillList) {
            kd.bos.form.events.SetFilterEvent e = new kd.bos.form.events.SetFilterEvent(this);
            for (kd.bos.form.plugin.AbstractFormPlugin p : getPlugins()) {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) p).setFilter(e);
                }
            }
            filters.clear();
            filters.addAll(e.getQFilters());
            filters.addAll(e.getCustomQFilters());
            initControl(getControls().get(key));
        }
    }

    /**
     * The list's new, modify and view operations open the bill form (a new bill, or the selected row's), the list
     * plug-ins seeing its show parameter first (beforeShowBill, which may cancel).
     */
    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operationKey,
                                                                        kd.bos.dataentity.OperateOption option) {
        kd.bos.entity.operate.result.OperationResult result = super.invokeOperation(operationKey, option);
        if (result != null && java.util.Set.of("new", "modify", "view").contains(operationKey)) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            String billFormId = getFormShowParameter() instanceof kd.bos.list.ListShowParameter
                    ? ((kd.bos.list.ListShowParameter) getFormShowParameter()).getBillFormId() : null;
            bill.setFormId(billFormId != null ? billFormId : getEntityId());
            bill.setBillStatus("new".equals(operationKey) ? kd.bos.bill.BillOperationStatus.ADDNEW
                    : "modify".equals(operationKey) ? kd.bos.bill.BillOperationStatus.EDIT
                    : kd.bos.bill.BillOperationStatus.VIEW);
            if (!"new".equals(operationKey) && !selectedRows.isEmpty()) {
                bill.setPkId(selectedRows.get(0).getPrimaryKeyValue());
            }
            kd.bos.list.events.BeforeShowBillFormEvent e = new kd.bos.list.events.BeforeShowBillFormEvent(this, bill);
            for (kd.bos.form.plugin.AbstractFormPlugin p : new ArrayList<>(getPlugins())) {
                if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) p).beforeShowBill(e);
                }
            }
            if (!e.isCancel()) {
                showForm(bill);
            }
        }
        return result;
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

    /**
     * The list control creates the provider of its rows: its plug-ins may hand in their own
     * (beforeCreateListDataProvider, the list control the source).
     */
    public void createListDataProvider() {
        BillList list = (BillList) getControls().values().stream().filter(c -> c instanceof BillList).findFirst()
                .orElse(null);
        if (list == null) {
            list = new BillList("billlistap");
            createControlIndex(List.of(list));
            initControl(list);
        }
        kd.bos.form.events.BeforeCreateListDataProviderArgs e = new kd.bos.form.events.BeforeCreateListDataProviderArgs(list);
        for (kd.bos.form.plugin.AbstractFormPlugin p : new ArrayList<>(getPlugins())) {
            if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                ((kd.bos.list.plugin.AbstractListPlugin) p).beforeCreateListDataProvider(e);
            }
        }
        dataProvider = e.getListDataProvider() != null ? e.getListDataProvider() : new ListDataProvider();
    }

    /**
     * The rows the list shows, each with its cells of the columns: the provider queries them, then the plug-ins
     * package each cell for display (packageData, the column the source).
     */
    public List<java.util.Map<String, Object>> showRows(List<String> columns) {
        List<String> fields = new ArrayList<>(List.of("id"));
        kd.bos.entity.MainEntityType type = kd.bos.entity.EntityMetadataCache.getDataEntityType(getEntityId());
        columns.stream().filter(c -> type.findProperty(c) != null && !fields.contains(c)).forEach(fields::add);
        dataProvider.setQuery(getEntityId(), String.join(",", fields), filters, null);
        List<java.util.Map<String, Object>> shown = new ArrayList<>();
        for (DynamicObject row : dataProvider.getData(0, -1)) {
            java.util.Map<String, Object> cells = new java.util.LinkedHashMap<>();
            cells.put("id", row.getPkValue());
            for (String column : columns) {
                kd.bos.entity.datamodel.events.PackageDataEvent e = new kd.bos.entity.datamodel.events.PackageDataEvent(
                        new kd.bos.entity.list.column.ColumnDesc(column), row,
                        fields.contains(column) ? row.get(column) : null);
                for (kd.bos.form.plugin.AbstractFormPlugin p : new ArrayList<>(getPlugins())) {
                    if (p instanceof kd.bos.list.plugin.AbstractListPlugin) {
                        ((kd.bos.list.plugin.AbstractListPlugin) p).packageData(e);
                    }
                }
                cells.put(column, e.getFormatValue());
            }
            shown.add(cells);
        }
        return shown;
    }

    /** An operation of a list runs on the bills of the selected rows. */
    @Override
    protected Object[] operationBills() {
        return selectedRows.getPrimaryKeyValues();
    }
}
