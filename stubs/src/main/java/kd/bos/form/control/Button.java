// Stand-in for the platform's Button: a button of a form.
package kd.bos.form.control;

public class Button extends Control {

    public Button() {
    }

    public Button(String key) {
        super(key);
    }
}
