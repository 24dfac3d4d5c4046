/*
 * Reimbursement-analysis report context adding a month count, default 5, stored unchecked by its
 * setter.
 */
package kd.fi.er.business.reportmb.context;

public class DeptReimAnalysisContext extends AbstractReportContext {

	/** 最近*个月*/
	private Integer monthrange=5;

	public Integer getMonthrange() {
		return monthrange;
	}

	public void setMonthrange(Integer monthrange) {
		this.monthrange = monthrange;
	}

	
}
