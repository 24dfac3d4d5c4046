// Stand-in for the platform's AbstractMobBasePlugIn: the base of mobile base-data form plug-ins.
package kd.bos.base;

public abstract class AbstractMobBasePlugIn extends kd.bos.bill.AbstractMobBillPlugIn {
}
