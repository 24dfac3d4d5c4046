/*
 * Builds a loan balance report data set for each applier by adding the start balance, loans
 * granted, loans offset by reimbursements and repayments as columns, then deriving the end balance
 * from them. Each step feeds the previous result set into the next inherited getSumAmount call, so
 * the column aliases set here must match the names in the final formula. The filter helpers map
 * the start balance to getBeginFilter, every movement to getHappenFilter and the end balance to
 * getEndFilter.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

public class LoanRepaymentServiceHelper extends AbstractBalanceServiceHelper {
	/**
	 * A new instance is created on every call.
	 */
	public static LoanRepaymentServiceHelper getInstance(){
		return new LoanRepaymentServiceHelper();
	}

	public DataSet getAmountSet(FilterInfo reportQueryParam){
		
		//1、获取申请人列表
		DataSet resultSet = getApplierSet();
		//2、查询期初余额
		QFilter beginBalanceFilter = getBeginBalanceFilter(reportQueryParam);
		resultSet = getSumAmount(beginBalanceFilter,"er_loanbill",
				"balanceamount","beginbalanceamount", resultSet);
		
		//3、查询本期发生额：借款发生额
		QFilter loanAmountFilter = getLoanAmountFilter(reportQueryParam);
		resultSet = getSumAmount(loanAmountFilter,"er_loanbill",
				"approveamount","loanamount", resultSet);
		//4、查询本期发生额：冲借款金额
		QFilter checkLoanAmountFilter = getCheckLoanAmountFilter(reportQueryParam);
		resultSet = getSumAmount(checkLoanAmountFilter,"er_reimbursebill",
				"checkloanamount","checkloanamount", resultSet);
		//5、查询本期发生额：还款金额
		QFilter repaymentAmountFilter = getRepaymentAmountFilter(reportQueryParam);
		resultSet = getSumAmount(repaymentAmountFilter,"er_repaymentbill",
				"amount","repaymentamount", resultSet);
		//6、计算期末余额
		resultSet = calcSumAmount(resultSet,"beginbalanceamount+loanamount-checkloanamount-repaymentamount",
				"endbalanceamount");
		// The end balance column holds beginbalanceamount + loanamount - checkloanamount -
		// repaymentamount; for example 100 + 50 - 30 - 20 = 100.
		return resultSet;
	}

	public QFilter getBeginBalanceFilter(FilterInfo reportQueryParam){
		//组织过滤条件：期初余额过滤
		QFilter beginBalanceFilterSB = getBeginFilter(reportQueryParam);
		return beginBalanceFilterSB;
	}
	public QFilter getLoanAmountFilter(FilterInfo reportQueryParam){
		//组织过滤条件：本期发生额过滤
		QFilter loanAmountFilterSB = getHappenFilter(reportQueryParam);
		return loanAmountFilterSB;
	}
	/**
	 * Offsets and repayments use the same period conditions as new loans, so all three movements
	 * cover the same report period.
	 */
	public QFilter getCheckLoanAmountFilter(FilterInfo reportQueryParam){
		//组织过滤条件：本期发生额过滤
		QFilter checkLoanAmountFilterSB = getHappenFilter(reportQueryParam);
		return checkLoanAmountFilterSB;
	}
	public QFilter getRepaymentAmountFilter(FilterInfo reportQueryParam){
		//组织过滤条件：本期发生额过滤
		QFilter repaymentAmountFilterSB = getHappenFilter(reportQueryParam);
		return repaymentAmountFilterSB;
	}
	public QFilter getEndBalanceAmountFilter(FilterInfo reportQueryParam){
		//组织过滤条件：期末余额过滤
		QFilter endBalanceAmountFilterSB = getEndFilter(reportQueryParam);
		return endBalanceAmountFilterSB;
	}
}
