// Stand-in for the platform's MobileBillView: a mobile bill form's view.
package kd.bos.mvc.bill;

public class MobileBillView extends BillView implements kd.bos.form.IMobileView {
}
