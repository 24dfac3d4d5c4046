// Stand-in for the platform's FilterContainerSearchClickArgs: a click on the search button of a filter panel.
package kd.bos.form.events;

import java.util.EventObject;

public class FilterContainerSearchClickArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public FilterContainerSearchClickArgs(Object source) {
        super(source);
    }
}
