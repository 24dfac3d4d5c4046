// Stand-in for the platform's MobileSearch: the search box of a mobile list.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeListener;

public class MobileSearch extends Control {

    public void addMobileSearchTextChangeListener(MobileSearchTextChangeListener listener) {
        listeners.add(listener);
    }

    /** The text typed in the search box. */
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
