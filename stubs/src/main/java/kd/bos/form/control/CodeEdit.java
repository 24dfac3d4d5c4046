// Stand-in for the platform's CodeEdit: a code (script) editor control of a form.
package kd.bos.form.control;

public class CodeEdit extends Control {
    private String text;

    public CodeEdit() {
    }

    public CodeEdit(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
