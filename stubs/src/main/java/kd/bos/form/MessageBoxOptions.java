// Stand-in for the platform's MessageBoxOptions: the buttons of a confirmation.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel, None
}
