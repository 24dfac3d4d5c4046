/*
 * Reads er_dailyreimbursewfentry rows whose loanbillno equals one given loan bill key, using the
 * inherited ErOrm helper.
 */
package kd.fi.er.business.dao.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IDailyReimWfEntryDao;

/**
 * <p>
 * 日常报销单工作流分录-接口对象的ORM实现
 */
public class DailyReimWfEntryDaoImpl extends ErDaoOrmImpl implements IDailyReimWfEntryDao {

    public DailyReimWfEntryDaoImpl() {
        super("er_dailyreimbursewfentry");
    }

    @Override
    public DynamicObject[] queryByLoanBillPk(final Object loanBillPk) {
        // A single equality filter; matching entries are loaded in full, not as a property subset.
        QFilter[] filters = {new QFilter("loanbillno", "=", loanBillPk)};
        return dao.query(filters);
    }
}
