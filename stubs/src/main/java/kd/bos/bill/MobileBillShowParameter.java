// Stand-in for the platform's MobileBillShowParameter: show parameters of a mobile bill.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
