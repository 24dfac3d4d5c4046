/*
 * Sorts loan rows from every queried table into three lists, keyed "dead", "coming" and "notday",
 * by comparing each row's repayment date with the current time and with a cutoff set the context's
 * coming-days count ahead. doHandler computes both instants once, so every row is judged against
 * the same moment. For each row it builds an ordered map of repayment date, balance as a
 * two-decimal string, bill number, applier and avatar path. Row arrays are read at the positions
 * TableDO.getFieldIndex gives for the FieldDO aliases.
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
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.curator.shaded.com.google.common.collect.Lists;

public class Group2ListHandler implements IMBReportDataHandler<Map<String,List<Map<String, Object>>>> {

    /**
     * Rows per table, as produced by the query step; the handler only reads them.
     */
    private Map<TableDO, List<Object[]>> data;

    public Group2ListHandler(Map<TableDO, List<Object[]>> data) {
        this.data = data;
    }

    @Override
    public Map<String,List<Map<String, Object>>> doHandler(AbstractReportContext context) {
        DeptLoanAnalysisContext deptLoanAnalysisContext = (DeptLoanAnalysisContext)context;
        Integer comingDays = deptLoanAnalysisContext.getComingDays();
        Date comingDate = getComingDate(comingDays);
        Date now = new Date();
        Map<String, List<Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(3);
        List<Map<String, Object>> deadList = Lists.newArrayListWithExpectedSize(32);
        List<Map<String, Object>> comingList = Lists.newArrayListWithExpectedSize(32);
        List<Map<String, Object>> notdayList = Lists.newArrayListWithExpectedSize(32);
        // All three keys are present even when a list stays empty.
        result.put("dead", deadList);
        result.put("coming", comingList);
        result.put("notday", notdayList);
        for(Map.Entry<TableDO,List<Object[]>> entrySet : data.entrySet()){
            TableDO tableDO = entrySet.getKey();
            List<Object[]> value = entrySet.getValue();
            // Positions are looked up once per table, since column order can differ between
            // tables.
            Integer repayIndex = tableDO.getFieldIndex(FieldDO.repayDateField.getAlias());
            Integer amtIndex = tableDO.getFieldIndex(FieldDO.balanceAmtField.getAlias());
            Integer billnoIndex = tableDO.getFieldIndex(FieldDO.billnoField.getAlias());
            Integer applierIndex = tableDO.getFieldIndex(FieldDO.applierField.getAlias());

            for(Object[] row : value){
                Map<String,Object> map = Maps.newLinkedHashMapWithExpectedSize(4);
                map.put(FieldDO.repayDateField.getAlias(), (Date) row[repayIndex]);
                map.put(FieldDO.balanceAmtField.getAlias(), format((BigDecimal) row[amtIndex]));
                map.put(FieldDO.billnoField.getAlias(), row[billnoIndex]);
                map.put(FieldDO.applierField.getAlias(), row[applierIndex]);
                // The applier column must hold a Long id, because it is cast for the avatar
                // lookup.
                map.put("avatar",getAvatar((Long) row[applierIndex]));
                Date repayDate = (Date)row[repayIndex];
                // A missing repayment date is taken as now, so the row falls into the overdue
                // list.
                if(repayDate == null){
                    repayDate = now;
                }
                // 已到应还日期为逾期,在正考天数内为即将到期,其余为未到期
                if(now.getTime() >= repayDate.getTime()){
                    deadList.add(map);
                } else {
                    // Example with comingDays 7 at Monday 10:00: a Wednesday date lands in coming,
                    // while a date of exactly next Monday 10:00 is not before the cutoff and lands
                    // in notday.
                    if(comingDate.getTime() > repayDate.getTime()){
                        comingList.add(map);
                    } else {
                        notdayList.add(map);
                    }
                }
            }
        }
        return result;
    }

    private String getAvatar(Long applierId) {
        return ErCommonUtils.getUserImageFullPath(applierId);
    }

    /**
     * Rounds half-even to two places, so 12.345 gives "12.34" and 12.355 gives "12.36".
     * toPlainString keeps large values out of exponent form. A null amount throws.
     */
    private String format(BigDecimal bigDecimal) {
        return bigDecimal.setScale(2, RoundingMode.HALF_EVEN).toPlainString();
    }

    /**
     * Adds comingDays calendar days to the current time of day in the default time zone.
     * comingDays must not be null, because it is unboxed, and a negative count moves the cutoff
     * into the past.
     */
    private Date getComingDate(Integer comingDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,comingDays);
        return calendar.getTime();
    }
}
