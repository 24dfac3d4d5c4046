/*
 * Creates a new TripReimburseBillDaoOrmImpl on every call and returns it as ITripReimburseBillDao.
 * The class and method carry the platform's KSObject and KSMethod script annotations.
 */
package kd.fi.er.business.dao.factory;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.fi.er.business.dao.ITripReimburseBillDao;
import kd.fi.er.business.dao.impl.TripReimburseBillDaoOrmImpl;

@KSObject
public class ErTripReimburseBillDaoFactory {

    @KSMethod
    public static ITripReimburseBillDao getInstance() {
        return new TripReimburseBillDaoOrmImpl();
    }
}
