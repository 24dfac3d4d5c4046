/*
 * Totals loan balances into overdue, soon-due and not-yet-due sums with the same date split as the
 * list handler. A date on or before now is overdue, a date before the coming-days cutoff is
 * soon-due, and the rest is not yet due. It walks every row of every table and adds each balance
 * to one running BigDecimal. It returns the three sums plus their total, each rounded half-even to
 * two places.
 */
package kd.fi.er.business.reportmb.datahandler.analysis.loan;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.context.DeptLoanAnalysisContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;

public class SumAmountByDeadDateHandler implements IMBReportDataHandler<Map<String, Object>> {

    /**
     * Rows per table from the query step, read by field position.
     */
    private Map<TableDO, List<Object[]>> data;

    public SumAmountByDeadDateHandler(Map<TableDO, List<Object[]>> data) {
        this.data = data;
    }

    @Override
    public Map<String, Object> doHandler(AbstractReportContext context) {
        DeptLoanAnalysisContext deptLoanAnalysisContext = (DeptLoanAnalysisContext)context;
        Integer comingDays = deptLoanAnalysisContext.getComingDays();
        Date comingDate = getComingDate(comingDays);
        Date now = new Date();
        BigDecimal comingAmt = BigDecimal.ZERO;
        BigDecimal deadAmt = BigDecimal.ZERO;
        BigDecimal notdayAmt = BigDecimal.ZERO;
        for(Map.Entry<TableDO,List<Object[]>> entrySet : data.entrySet()){
            TableDO tableDO = entrySet.getKey();
            List<Object[]> value = entrySet.getValue();
            Integer repayIndex = tableDO.getFieldIndex(FieldDO.repayDateField.getAlias());
            Integer amtIndex = tableDO.getFieldIndex(FieldDO.balanceAmtField.getAlias());
            for(Object[] row : value){
                Date date = (Date)row[repayIndex];
                // A null date counts as now and is therefore summed as overdue.
                if(date == null){
                    date = now;
                }
                // The balance must be non-null, since add throws on null.
                BigDecimal amt = (BigDecimal)row[amtIndex];
                if(now.getTime() >= date.getTime()){
                    // 今天-应还日期>=0 逾期
                    deadAmt = deadAmt.add(amt);
                } else {
                    if(comingDate.getTime() > date.getTime()){
                        comingAmt = comingAmt.add(amt);
                    } else {
                        notdayAmt = notdayAmt.add(amt);
                    }
                }
            }
        }
        
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(4);
        result.put("comingAmt", comingAmt.setScale(2, RoundingMode.HALF_EVEN));
        result.put("deadAmt", deadAmt.setScale(2, RoundingMode.HALF_EVEN));
        result.put("notdayAmt", notdayAmt.setScale(2, RoundingMode.HALF_EVEN));
        // The total is rounded from the unrounded sums, so it can differ from adding the rounded
        // parts. For example, sums of 0.005, 0.005 and 0 each round to 0.00, yet their total of
        // 0.010 gives 0.01.
        result.put("totalAmt", (comingAmt.add(deadAmt).add(notdayAmt)).setScale(2, RoundingMode.HALF_EVEN));
        
        return result;
    }

    /**
     * Cutoff is now plus comingDays days in the default calendar; comingDays must not be null.
     */
    private Date getComingDate(Integer comingDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,comingDays);
        return calendar.getTime();
    }

}
