// Stand-in for the platform's HyperLinkClickListener: hears clicks on hyperlink cells of an entry or list.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    default void hyperLinkClick(HyperLinkClickEvent evt) {
    }
}
