/*
 * Builds the per-applier reimbursement balance for a report from er_reimbursebill. It starts from
 * the applier set, then adds summed columns for opening unpaid amount, reimbursed amount and loan
 * write-off, each using a period filter from the base class. The closing unpaid amount is then
 * derived from those three columns.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

public class ReimPaymentServiceHelper extends AbstractBalanceServiceHelper{

	/**
	 * Each call creates a new instance, so no state is shared between report queries.
	 */
	public static ReimPaymentServiceHelper getInstance(){
		return new ReimPaymentServiceHelper();
	}
	@Override
	public DataSet getAmountSet(FilterInfo reportQueryParam) {
		// Each getSumAmount call takes the previous dataset and returns it extended with one
		// aliased column. The dataset must be reassigned at every step.
		DataSet resultSet = getApplierSet();
		//期初未付金额（单据）
		QFilter beginBalanceFilter = this.getBeginNotPayAmountFilter(reportQueryParam);
		resultSet = getSumAmount(beginBalanceFilter, "er_reimbursebill", "notpayamount", "beginnotpayamount",resultSet);
		//报销金额
		QFilter reimAmountFilter = this.getReimAmountFilter(reportQueryParam);
		resultSet = getSumAmount(reimAmountFilter, "er_reimbursebill", "reimburseamount", "reimamount",resultSet);
		//报销核销（单据）
		QFilter checkLoanAmountFilter = this.getCheckLoanAmountFilter(reportQueryParam);
		resultSet = getSumAmount(checkLoanAmountFilter, "er_reimbursebill", "checkloanamount", "checkloanamount",resultSet);
		//期末未付金额
		//期初未付金额 + 报销金额  - 报销核销
		resultSet = calcSumAmount(resultSet, "beginnotpayamount+reimamount-checkloanamount", "endnotpayamount");
		// The closing column is computed after the three sums because its expression refers to
		// their aliases. For example, 100 opening + 50 reimbursed − 30 written off gives 120.
		return resultSet;
	}

	public QFilter getBeginNotPayAmountFilter(FilterInfo reportQueryParam){
		QFilter beginNotpayAmountFilter = this.getBeginFilter(reportQueryParam);
		return beginNotpayAmountFilter;
	}

	/**
	 * 报销金额的过滤条件
	 * @param reportQueryParam
	 * @return
	 */
	public QFilter getReimAmountFilter(FilterInfo reportQueryParam){
		QFilter reimAmountFilter = this.getHappenFilter(reportQueryParam);
		return reimAmountFilter;
	}

	/**
	 *
	 * @param reportQueryParam
	 * @return
	 */
	public QFilter getCheckLoanAmountFilter(FilterInfo reportQueryParam){
		// The reimbursed and write-off columns use the same period filter and differ only in which
		// field is summed.
		QFilter checkLoanAmountFilter =this.getHappenFilter(reportQueryParam);
		return checkLoanAmountFilter;
	}

	/**
	 * 本期付款金额的过滤条件
	 */
	public QFilter getPayAmountFilter(FilterInfo reportQueryParam){
		// Uses the same in-period filter as the reimbursed and write-off amounts.
		QFilter checkLoanAmountFilter =this.getHappenFilter(reportQueryParam);
		return checkLoanAmountFilter;
	}

	public QFilter getEndNotPayAmountFilter(FilterInfo reportQueryParam){
		// Uses the base class's end-of-period filter.
		QFilter endNotPayAmountFilter = this.getEndFilter(reportQueryParam);
		return endNotPayAmountFilter;
	}
}
