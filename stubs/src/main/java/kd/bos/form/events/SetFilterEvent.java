// Stand-in for the platform's SetFilterEvent: a list about to query its rows; its plug-ins add filters.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String fieldName;
    private final List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private QFilter mainOrgQFilter;
    private QFilter specialDataPermQFilter;

    public SetFilterEvent(Object source) {
        this(source, null);
    }

    /** fieldName: the filter column being set, where the event is for one column. */
    public SetFilterEvent(Object source, String fieldName) {
        super(source);
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public QFilter getMainOrgQFilter() {
        return mainOrgQFilter;
    }

    public void setMainOrgQFilter(QFilter mainOrgQFilter) {
        this.mainOrgQFilter = mainOrgQFilter;
    }

    public QFilter getSpecialDataPermQFilter() {
        return specialDataPermQFilter;
    }

    public void setSpecialDataPermQFilter(QFilter specialDataPermQFilter) {
        this.specialDataPermQFilter = specialDataPermQFilter;
    }

    /** The order the list's rows are queried in; null: the list's own. */
    private String orderBy;

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Replaces the plug-in filters. */
    public void setCustomQFilters(List<QFilter> filters) {
        if (filters == customQFilters) {
            return;
        }
        customQFilters.clear();
        if (filters != null) {
            customQFilters.addAll(filters);
        }
    }
}
