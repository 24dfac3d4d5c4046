// Stand-in for the platform's MobileBaseShowParameter: show parameters of a mobile base data form.
package kd.bos.base;

import kd.bos.bill.MobileBillShowParameter;

public class MobileBaseShowParameter extends MobileBillShowParameter {

    private static final long serialVersionUID = 1L;
}
