// Stand-in for the platform's MobileFormShowParameter: show parameters of a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;
}
