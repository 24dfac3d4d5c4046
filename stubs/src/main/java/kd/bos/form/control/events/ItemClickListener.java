// Stand-in for the platform's ItemClickListener: hears clicks on the items of a tool bar or menu.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
