/*
 * Binds the inherited bill-number lookup and update behaviour to the er_tripreqbill entity, adding
 * nothing else.
 */
package kd.fi.er.business.dao.impl;

import kd.fi.er.business.dao.IErTripReqBillDao;

public class ErTripReqBillDaoOrmImpl extends ErTripBaseDaoOrmImpl implements IErTripReqBillDao {

    public ErTripReqBillDaoOrmImpl() {
        super("er_tripreqbill");
    }
}
