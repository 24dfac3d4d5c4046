/*
 * Loan-analysis report context with a days window defaulting to 20; the setter ignores zero or
 * negative values.
 */
package kd.fi.er.business.reportmb.context;

public class DeptLoanAnalysisContext extends AbstractReportContext {

    /*
     * 默认20天
     */
    private Integer comingDays = 20;
    
	public Integer getComingDays() {
		return comingDays;
	}
	public void setComingDays(Integer comingDays) {
		if(comingDays.intValue()>0)
			this.comingDays = comingDays;
	}
	

}
