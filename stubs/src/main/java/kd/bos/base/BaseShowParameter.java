// Stand-in for the platform's BaseShowParameter: show parameters of a base data form.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {

    private static final long serialVersionUID = 1L;
}
