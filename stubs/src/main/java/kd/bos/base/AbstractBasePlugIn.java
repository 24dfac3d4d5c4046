// Stand-in for the platform's AbstractBasePlugIn: the base of base-data form plug-ins.
package kd.bos.base;

public abstract class AbstractBasePlugIn extends kd.bos.bill.AbstractBillPlugIn {
}
