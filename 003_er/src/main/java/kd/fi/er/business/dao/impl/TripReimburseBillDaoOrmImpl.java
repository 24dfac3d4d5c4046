/*
 * Binds the trip reimbursement bill entity to the shared trip DAO base; its only override is
 * deprecated and returns null.
 */
package kd.fi.er.business.dao.impl;

import java.util.Map;

import kd.fi.er.business.dao.ITripReimburseBillDao;

public class TripReimburseBillDaoOrmImpl extends ErTripBaseDaoOrmImpl implements ITripReimburseBillDao {


	public TripReimburseBillDaoOrmImpl() {
		super("er_tripreimbursebill");
	}

	
	@Override
	@Deprecated
	public Map<String, Object> getTripEntryDetailByTripReqBillPK(Object tripReqBillNo) {
		return null;
	}


}
