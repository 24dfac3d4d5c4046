// Stand-in for the platform's MessageBoxResult: the button the user took in a confirmation.
package kd.bos.form;

public enum MessageBoxResult {
    None, Yes, No, Cancel, OK
}
