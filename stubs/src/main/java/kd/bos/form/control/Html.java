// Stand-in for the platform's Html: a control that shows HTML content.
package kd.bos.form.control;

public class Html extends Control {
    private String conent;

    /** The html the control shows (the platform's own spelling). */
    public String getConent() {
        return conent;
    }

    public void setConent(String conent) {
        this.conent = conent;
    }
}
