// Stand-in for the platform's Label: a text label of a form.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public Label() {
    }

    public Label(String key) {
        super(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
