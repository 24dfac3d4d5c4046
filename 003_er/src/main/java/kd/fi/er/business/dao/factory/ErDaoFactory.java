/*
 * Builds a new ErDaoOrmImpl bound to the given entity name on every call.
 */
package kd.fi.er.business.dao.factory;

import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.impl.ErDaoOrmImpl;

/**
 * Dao对象工厂
 */
public class ErDaoFactory {

    public static IErDao getInstance(final String entityName) {
        return new ErDaoOrmImpl(entityName);
    }

}
