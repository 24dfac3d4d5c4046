// Stand-in for the platform's MenuItem: an item of a (mobile) menu bar.
package kd.bos.form.control;

public class MenuItem extends Control {

    private String customeStyles;

    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }
}
