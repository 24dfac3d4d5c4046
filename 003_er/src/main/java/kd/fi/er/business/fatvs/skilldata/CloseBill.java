/*
 * Computes one close-rate figure for the current calendar year and returns it in the skill result.
 * pullData runs getShouldCloseCount and getClosedCount, then formats closed over should-close as a
 * percentage with getCloseRateStr. Each count is a union all of the same count query over
 * t_er_dailyreimbursebill, t_er_reimbursebill and t_er_pubreimbill, summed by an outer select. The
 * result is filled whatever skill number the context carries.
 */
package kd.fi.er.business.fatvs.skilldata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErConstants;

/**
 * 自动关单率
 */
public class CloseBill implements ISkillRunnable {
    private static final Log logger = LogFactory.getLog(CloseBill.class);
    /**
     * ALGO is passed as the name argument of each DB.queryDataSet call.
     */
    private static final String ALGO = CloseBill.class.getName();
    
    @Override
    public SkillRunResult pullData(SkillRunContext skillRunContext) {
        String skillNum = skillRunContext.getSkillNum();
        SkillRunResult skillResult = skillRunContext.getSkillResult();

        // 应关闭总数
        int shouldCloseCount = this.getShouldCloseCount();

        // 已关闭总数
        int closedCount = this.getClosedCount();

        // 关单率
        String closeRateStr = this.getCloseRateStr(shouldCloseCount, closedCount);

        // Both raw counts are logged before the result is built, which helps trace an unexpected
        // rate.
        logger.info(String.format("CloseBill: shouldCloseCount=%s, closedCount=%s", shouldCloseCount, closedCount));

        // The total count is zeroed; the rate travels only in the single data item numbered
        // "zdgdl".
        skillResult.setTotalCount(0);
        skillResult.setDate(skillRunContext.getStartTime());
        skillResult.setSkillNum(skillNum);

        List<Map<String,String>> data = new ArrayList<>();

        Map<String, String> item = new HashMap<>(4);
        item.put("number", "zdgdl");
        item.put("name", ResManager.loadKDString("自动关单率", "CloseBill_0", "fi-er-business", new Object[0]));
        item.put("value", closeRateStr);
        item.put("valueType", "1");

        data.add(item);

        skillResult.setData(data);
        
        return skillResult;
    }

    /**
     * Multiplying by 100 before the division keeps two decimals of the percentage. For example, 45
     * of 60 gives 4500/60 = 75.00, shown as "75.00%", and 1 of 3 gives 33.33 with HALF_UP. Zero
     * should-close bills gives "0.00%" rather than a division error.
     */
    private String getCloseRateStr(int shouldCloseCount, int closedCount) {
        BigDecimal closeRate = BigDecimal.ZERO;
        if (shouldCloseCount != 0) {
            closeRate = new BigDecimal(closedCount)
                    .multiply(new BigDecimal(100))
                    .divide(new BigDecimal(shouldCloseCount), 2, RoundingMode.HALF_UP);
        } else {
            closeRate = closeRate.setScale(2);
        }

        return closeRate + "%";
    }

    private int getClosedCount() {
        // Year.now reads the system clock in the default time zone, so both counts cover the same
        // calendar year unless a call straddles New Year.
        int year = Year.now().getValue();

        StringBuilder sb = new StringBuilder();
        sb.append("select count(1) count from %s").append("\n");
        // The two %s after the table name take year and year + 1. This gives a half-open range
        // from January 1 of this year up to, but not including, January 1 of next year, written as
        // {ts'...'} timestamp escapes.
        sb.append(" where fbizdate >= {ts'%s-1-1'} and fbizdate < {ts'%s-1-1'}").append("\n");
        // Counts only bills with status 'I' and a non-negative fnotpayamount.
        sb.append(" and fnotpayamount >= 0 and fbillstatus = 'I'");
        String fmt = sb.toString();

        // union all keeps equal counts from different tables. With union, counts of 5, 5 and 3
        // would collapse to 5 and 3 and sum to 8 instead of 13.
        String sql = "select sum(count) count from (\n%s \nunion all\n %s \nunion all\n %s\n) T";
        String sql_1 = String.format(fmt, "t_er_dailyreimbursebill", year, year + 1);
        String sql_2 = String.format(fmt, "t_er_reimbursebill", year, year + 1);
        String sql_3 = String.format(fmt, "t_er_pubreimbill", year, year + 1);
        sql = String.format(sql, sql_1, sql_2, sql_3);
        int count = 0;
        try (DataSet ds = DB.queryDataSet(ALGO, ErConstants.FI_DB_ROUTE, sql)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }

        return count;
    }

    private int getShouldCloseCount() {
        int year = Year.now().getValue();

        StringBuilder sb = new StringBuilder();
        sb.append("select count(1) count from %s").append("\n");
        sb.append(" where fbizdate >= {ts'%s-1-1'} and fbizdate < {ts'%s-1-1'}").append("\n");
        sb.append(" and ((fnotpayamount = 0 and (fbillstatus = 'E' or fbillstatus = 'I'))").append("\n");
        sb.append(" or (fnotpayamount > 0 and (fbillstatus = 'G' or fbillstatus = 'I')))");
        String fmt = sb.toString();

        String sql = "select sum(count) count from (\n%s \nunion all\n %s \nunion all\n %s\n) T";
        String sql_1 = String.format(fmt, "t_er_dailyreimbursebill", year, year + 1);
        String sql_2 = String.format(fmt, "t_er_reimbursebill", year, year + 1);
        String sql_3 = String.format(fmt, "t_er_pubreimbill", year, year + 1);
        sql = String.format(sql, sql_1, sql_2, sql_3);
        int count = 0;
        // The outer sum gives one row, whose value becomes the return count.
        try (DataSet ds = DB.queryDataSet(ALGO, ErConstants.FI_DB_ROUTE, sql)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }

        return count;
    }
}
