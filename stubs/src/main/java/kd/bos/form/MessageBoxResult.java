// Stand-in for the platform's MessageBoxResult: the button the user took in a confirmation.
package kd.bos.form;

public enum MessageBoxResult {
    None, Yes, No, Cancel, OK;

    /** The number of the answer (its button). */
    public int getValue() {
        return ordinal();
    }
}
