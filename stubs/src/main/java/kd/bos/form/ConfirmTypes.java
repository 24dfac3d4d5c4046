// Stand-in for the platform's ConfirmTypes: the kinds of confirmation box.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
