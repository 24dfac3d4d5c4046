// Stand-in for the platform's FilterGrid: a control where the user builds filter rows over the fields of an entity.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;
    private List<String> filterFieldKeys = new ArrayList<>();
    private final FilterGridState filterGridState = new FilterGridState();

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFilterFieldKeys() {
        return filterFieldKeys;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    /** Shows the given condition in the grid. */
    public void SetValue(FilterCondition filterCondition) {
        filterGridState.setFilterCondition(filterCondition);
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }
}
