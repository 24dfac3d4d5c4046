package kd.fi.er.business.dao.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IDailyReimburseBillDao;

/**
 * <p>
 * 日常报销单-接口对象的ORM实现
 */
public class DailyReimburseBillDaoImpl extends ErDaoOrmImpl implements IDailyReimburseBillDao {

    public DailyReimburseBillDaoImpl() {
        super("er_dailyreimbursebill");
    }

    /**
     * The keys are matched against the loan bill of the write-off entry rows (writeoffmoney.sourcebillid).
     */
    @Override
    public DynamicObject[] queryByLoanBillPk(final Object[] pks) {
        QFilter[] filters = {new QFilter("writeoffmoney.sourcebillid", "in", pks)};
        return dao.query(filters);
    }
}
