/*
 * Creates a new TipsDaoOrmImpl on every call, exposed only through ITipsDao.
 */
package kd.fi.er.business.dao.factory;

import kd.fi.er.business.dao.ITipsDao;
import kd.fi.er.business.dao.impl.TipsDaoOrmImpl;

public class ErTipsDaoFactory {

    public static ITipsDao getInstance() {
        return new TipsDaoOrmImpl();
    }
}
