// Stand-in for the platform's ListShowParameter: show parameters of a list of bills or base data.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect = true;
    private ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    private ListFilterParameter treeFilterParameter = new ListFilterParameter();
    private boolean showUsed;
    private boolean showApproved;
    private boolean showQuickFilter = true;
    private boolean showFilter = true;
    private Object[] selectedRows = new Object[0];

    /** The filters of the list's tree (grouping) side. */
    public ListFilterParameter getTreeFilterParameter() {
        return treeFilterParameter;
    }

    /** Whether the list shows only enabled base data. */
    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    /** Whether the list shows only audited data. */
    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }

    public boolean isShowQuickFilter() {
        return showQuickFilter;
    }

    public void setShowQuickFilter(boolean showQuickFilter) {
        this.showQuickFilter = showQuickFilter;
    }

    public boolean isShowFilter() {
        return showFilter;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    /** The ids of the rows shown as selected when the list opens. */
    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    private final java.util.List<Object> linkQueryPkIdCollection = new java.util.ArrayList<>();

    /** Limits the list to these primary keys (a linked query). */
    public void addLinkQueryPkId(Object pkId) {
        linkQueryPkIdCollection.add(pkId);
    }

    public java.util.List<Object> getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }
}
