package kd.fi.er.business.dao;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 日常报销：流程分录 数据访问 接口
 */
public interface IDailyReimWfEntryDao {

	/**
	 * 通过 借款单 主键，查询所有对应的流程分录数据
	 * 
	 * @param loanBillPk 借款单主键
	 * @return 流程分录数据
	 */
	DynamicObject[] queryByLoanBillPk(Object loanBillPk);
}
