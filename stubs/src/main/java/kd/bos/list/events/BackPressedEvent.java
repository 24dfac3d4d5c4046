// Stand-in for the platform's BackPressedEvent: the back key was pressed on a mobile list (data: the item shown).
package kd.bos.list.events;

import java.util.EventObject;

public class BackPressedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String data;

    public BackPressedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
