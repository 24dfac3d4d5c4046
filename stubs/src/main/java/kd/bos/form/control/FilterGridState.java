// Stand-in for the platform's FilterGridState: what a filter grid holds: its filter condition.
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGridState {

    private FilterCondition filterCondition = new FilterCondition();

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition == null ? new FilterCondition() : filterCondition;
    }
}
