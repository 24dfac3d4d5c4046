// Stand-in for the platform's BillView: a bill form's view (a recording FormView).
package kd.bos.mvc.bill;

public class BillView extends kd.bos.mvc.form.FormView implements kd.bos.bill.IBillView {
}
