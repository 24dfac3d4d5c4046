// Stand-in for the platform's FilterContainerInitArgs: a list's filter panel being set up (its common filter columns).
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;

public class FilterContainerInitArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public FilterContainerInitArgs(Object source) {
        super(source);
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    /** The filter columns of the list's filter schemes. */
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    /** The same setup as an event over the common filter columns. */
    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return new FilterContainerInitEvent(getSource(), commonFilterColumns);
    }
}
