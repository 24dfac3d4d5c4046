// Stand-in for the platform's IMobileView: a form's view on a mobile client.
package kd.bos.form;

public interface IMobileView extends IFormView {

    /** Shows or hides items of the view's menu. */
    void setMenuItemVisible(boolean visible, String... keys);
}
