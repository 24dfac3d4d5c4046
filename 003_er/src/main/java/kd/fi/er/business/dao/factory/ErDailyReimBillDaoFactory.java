/*
 * Returns a fresh DailyReimburseBillDaoImpl on every call, so no instance is cached or shared
 * between callers.
 */
package kd.fi.er.business.dao.factory;

import kd.fi.er.business.dao.impl.DailyReimburseBillDaoImpl;

/**
 * Dao对象工厂
 */
public class ErDailyReimBillDaoFactory {

    public static DailyReimburseBillDaoImpl  getInstance() {
        return new DailyReimburseBillDaoImpl();
    }

}
