// Stand-in for the platform's ItemSelectEvent: an item of a mobile list was tapped.
package kd.bos.list.events;

import java.util.EventObject;

public class ItemSelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String data;

    public ItemSelectEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
