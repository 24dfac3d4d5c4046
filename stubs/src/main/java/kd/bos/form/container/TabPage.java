// Stand-in for the platform's TabPage: a page of a tab container.
package kd.bos.form.container;

public class TabPage extends Container {
    private String message;

    /** The badge text shown on the page's tab. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
