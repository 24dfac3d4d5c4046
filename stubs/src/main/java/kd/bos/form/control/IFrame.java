// Stand-in for the platform's IFrame: a control that embeds a page by URL.
package kd.bos.form.control;

public class IFrame extends Control {
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
