// Stand-in for the platform's MobileFormView: a mobile form's view.
package kd.bos.mvc.form;

public class MobileFormView extends FormView implements kd.bos.form.IMobileView {
}
