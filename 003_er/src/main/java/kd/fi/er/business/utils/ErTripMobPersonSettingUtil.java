/*
 * Loads the trip settings record of the current user by querying er_tripsettingdata through the
 * DAO factory, filtered on the user field.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

public class ErTripMobPersonSettingUtil {
    private static final String ENTITY_NAME = "er_tripsettingdata";

    public static DynamicObject getPersionSetting() {
        QFilter qFilter = new QFilter("user", "=", CommonServiceHelper.getCurrentUserID());
        IErDao tripSettingDao = ErDaoFactory.getInstance(ENTITY_NAME);
        return tripSettingDao.queryOne(new QFilter[]{qFilter});
    }

}
