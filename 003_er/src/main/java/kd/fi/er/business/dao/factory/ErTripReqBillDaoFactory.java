/*
 * Creates a new ErTripReqBillDaoOrmImpl on every call and returns it as IErTripReqBillDao. The
 * class and method carry KSObject and KSMethod script annotations.
 */
package kd.fi.er.business.dao.factory;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.er.business.dao.IErTripReqBillDao;
import kd.fi.er.business.dao.impl.ErTripReqBillDaoOrmImpl;

@KSObject
public class ErTripReqBillDaoFactory {

    @KSMethod
    public static IErTripReqBillDao getInstance() {
        return new ErTripReqBillDaoOrmImpl();
    }
}
