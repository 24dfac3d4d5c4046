// Stand-in for the platform's MobileSearchTextChangeListener: hears text typed into a mobile search box.
package kd.bos.form.control.events;

public interface MobileSearchTextChangeListener {
    default void click(MobileSearchTextChangeEvent evt) {
    }
}
