// Stand-in for the platform's MessageTypes: the kinds of message box.
package kd.bos.form;

public enum MessageTypes {
    Default, Permission
}
