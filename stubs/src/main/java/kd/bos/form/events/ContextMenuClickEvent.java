// Stand-in for the platform's ContextMenuClickEvent: a click on a context menu item.
package kd.bos.form.events;

import java.util.EventObject;

public class ContextMenuClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String itemKey;

    public ContextMenuClickEvent(Object source, String itemKey) {
        super(source);
        this.itemKey = itemKey;
    }

    public String getItemKey() {
        return itemKey;
    }
}
