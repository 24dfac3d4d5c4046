// Stand-in for the platform's IBillView: the view of a bill form.
package kd.bos.bill;

public interface IBillView extends kd.bos.form.IFormView {
}
