// Stand-in for the platform's Vector: an icon (vector font) control; the plug-in picks its icon class.
package kd.bos.form.control;

public class Vector extends Control {

    private String fontClass;

    public String getFontClass() {
        return fontClass;
    }

    public void setFontClass(String fontClass) {
        this.fontClass = fontClass;
    }
}
