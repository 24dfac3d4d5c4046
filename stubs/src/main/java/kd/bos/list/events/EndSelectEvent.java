// Stand-in for the platform's EndSelectEvent: the selection on a mobile list was confirmed (data: what was chosen).
package kd.bos.list.events;

import java.util.EventObject;

public class EndSelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String data;

    public EndSelectEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
