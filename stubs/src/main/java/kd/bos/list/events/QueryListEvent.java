// Stand-in for the platform's QueryListEvent: a mobile list is searched (data: the search text).
package kd.bos.list.events;

import java.util.EventObject;

public class QueryListEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String data;

    public QueryListEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
