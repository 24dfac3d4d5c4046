// Stand-in for the platform's SelectEvent: an item of a mobile list was selected.
package kd.bos.list.events;

import java.util.EventObject;

public class SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String data;

    public SelectEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
