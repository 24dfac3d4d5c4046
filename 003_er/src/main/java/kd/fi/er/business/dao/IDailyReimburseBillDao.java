package kd.fi.er.business.dao;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 日常报销 数据访问
 */
public interface IDailyReimburseBillDao {

	/**
	 * 通过 借款单主键，查询日常报销单 实体分录数据
	 * 
	 * @param loanBillPks 借款单主键
	 */
	DynamicObject[] queryByLoanBillPk(Object[] loanBillPks);
}
