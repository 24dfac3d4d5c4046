/*
 * Returns a fresh DailyReimWfEntryDaoImpl, bound to er_dailyreimbursewfentry, on every call.
 */
package kd.fi.er.business.dao.factory;

import kd.fi.er.business.dao.impl.DailyReimWfEntryDaoImpl;

public class ErDailyReimWfEntryDaoFactory {

    public static DailyReimWfEntryDaoImpl getInstance() {
        return new DailyReimWfEntryDaoImpl();
    }

}
