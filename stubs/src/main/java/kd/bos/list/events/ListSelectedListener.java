// Stand-in for the platform's ListSelectedListener: hears that rows of a list control were selected.
package kd.bos.list.events;

import java.util.EventObject;

public interface ListSelectedListener {

    default void listSelected(EventObject evt) {
    }
}
