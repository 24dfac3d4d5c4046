// Stand-in for the platform's ListSelectedListener: hears what the user does in a mobile list control (an item tapped,
// a level selected, a search, going back, the selection ended).
package kd.bos.list.events;

import java.util.EventObject;

public interface ListSelectedListener {

    default void listSelected(EventObject evt) {
    }

    default void itemSelect(ItemSelectEvent evt) {
    }

    default void select(SelectEvent evt) {
    }

    default void query(QueryListEvent evt) {
    }

    default void backPressed(BackPressedEvent evt) {
    }

    default void endSelect(EndSelectEvent evt) {
    }
}
