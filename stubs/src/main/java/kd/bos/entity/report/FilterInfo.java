// Stand-in for the platform's FilterInfo: the conditions a report is queried with: the items of its filter panel (read
// by name) and the conditions of its filter grid as QFilters.
package kd.bos.entity.report;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FilterItemInfo> filterItems = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();

    /** The items of the filter panel; the list itself, so callers may add to it. */
    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    public void setFilterItems(List<FilterItemInfo> filterItems) {
        this.filterItems = filterItems;
    }

    /** The items on the field, or null when there are none. */
    public List<FilterItemInfo> getFilterItems(String propName) {
        List<FilterItemInfo> items = new ArrayList<>();
        for (FilterItemInfo item : filterItems) {
            if (propName.equals(item.getPropName())) {
                items.add(item);
            }
        }
        return items.isEmpty() ? null : items;
    }

    /** The first item on the field, or null. */
    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (propName.equals(item.getPropName())) {
                return item;
            }
        }
        return null;
    }

    public void addFilterItem(String propName, Object value) {
        addFilterItem(propName, value, "=");
    }

    public void addFilterItem(String propName, Object value, String compareType) {
        filterItems.add(new FilterItemInfo(propName, value, compareType));
    }

    public Object getValue(String propName) {
        FilterItemInfo item = getFilterItem(propName);
        return item == null ? null : item.getValue();
    }

    public String getString(String propName) {
        Object v = value(propName);
        return v == null ? null : v.toString();
    }

    /** The value as a number (the id of a base-data value); 0 when there is none. */
    public long getLong(String propName) {
        Object v = value(propName);
        if (v == null || v.toString().trim().isEmpty()) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    public int getInt(String propName) {
        return (int) getLong(propName);
    }

    public BigDecimal getBigDecimal(String propName) {
        Object v = value(propName);
        if (v == null || v.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    public boolean getBoolean(String propName) {
        Object v = value(propName);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public Date getDate(String propName) {
        Object v = value(propName);
        return v instanceof Date ? (Date) v : null;
    }

    public DynamicObject getDynamicObject(String propName) {
        Object v = getValue(propName);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    /** A base-data value reads as its id. */
    private Object value(String propName) {
        Object v = getValue(propName);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    /** The conditions of the filter grid; the list itself, so callers may change it. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    @Override
    public String toString() {
        return "FilterInfo" + filterItems + qFilters;
    }
}
