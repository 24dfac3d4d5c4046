// Stand-in for the platform's SetFilterListener: hears that a list is about to query its rows.
package kd.bos.form.events;

public interface SetFilterListener {

    void setFilter(SetFilterEvent e);
}
