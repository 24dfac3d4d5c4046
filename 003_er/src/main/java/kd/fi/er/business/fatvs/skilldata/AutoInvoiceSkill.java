/*
 * Reports invoice-matching statistics for one skill: how many reimbursement bills had
 * fautomapinvoice = '1' last month and this month, and what share of this month's bills that is.
 * pullData fills the result only when the context's skill number matches, and attaches the
 * three-entry list built by genStatisticsData. Each count adds up three count queries, one for
 * each of t_er_dailyreimbursebill, t_er_pubreimbill and t_er_reimbursebill. The date type picks
 * the range or fixed-date SQL templates. getMonthRate runs the all-bills counter and the
 * flagged-bills counter for the same period and divides the two.
 */
package kd.fi.er.business.fatvs.skilldata;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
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

import org.apache.commons.lang3.StringUtils;

/**
 * 智能发票报销
 * */
public class AutoInvoiceSkill implements ISkillRunnable {

    private static final Log logger = LogFactory.getLog(AutoInvoiceSkill.class);
    /**
     * pullData compares the context's skill number against this value with StringUtils.equals, so
     * a null skill number simply does not match.
     */
    private static final String skillNumber = "znfpbx";

    /**
     * A dateType equal to "range" (case-insensitive) selects the _Range templates; any other
     * value, not only "fix", selects the _Fix templates.
     */
    private static final String DateType_Range = "range";
    private static final String DateType_Fix = "fix";

    /**
     * _Range templates take the start date and then the end date, and both bounds are inclusive,
     * so the end must be the period's last day. Each All/Auto pair differs only by the
     * fautomapinvoice = '1' filter.
     */
    private static final String dailyAllSql_Range = "select count(1) as count from t_er_dailyreimbursebill where FBizDate >= '%s' " +
                                                    "and FBizDate <= '%s'";
    private static final String dailyAutoSql_Range = "select count(1) as count from t_er_dailyreimbursebill where FBizDate >= '%s' " +
                                                     "and FBizDate <= '%s' and fautomapinvoice = '1'";

    private static final String publicAllSql_Range = "select count(1) as count from t_er_pubreimbill where FBizDate >= '%s' " +
                                                     "and FBizDate <= '%s'";
    private static final String publicAutoSql_Range = "select count(1) as count from t_er_pubreimbill where FBizDate >= '%s' " +
                                                      "and FBizDate <= '%s' and fautomapinvoice = '1'";

    private static final String tripAllSql_Range = "select count(1) as count from t_er_reimbursebill where FBizDate >= '%s' " +
                                                   "and FBizDate <= '%s'";
    private static final String tripAutoSql_Range = "select count(1) as count from t_er_reimbursebill where FBizDate >= '%s' " +
                                                    "and FBizDate <= '%s' and fautomapinvoice = '1'";


    /**
     * _Fix templates take one date string that is compared by equality with FBizDate.
     */
    private static final String dailyAllSql_Fix = "select count(1) as count from t_er_dailyreimbursebill where FBizDate = '%s'";
    private static final String dailyAutoSql_Fix = "select count(1) as count from t_er_dailyreimbursebill where FBizDate = '%s' " +
                                                   "and fautomapinvoice = '1'";

    private static final String publicAllSql_Fix = "select count(1) as count from t_er_pubreimbill where FBizDate = '%s'";
    private static final String publicAutoSql_Fix = "select count(1) as count from t_er_pubreimbill where FBizDate = '%s' " +
                                                    "and fautomapinvoice = '1'";

    private static final String tripAllSql_Fix = "select count(1) as count from t_er_reimbursebill where FBizDate = '%s'";
    private static final String tripAutoSql_Fix = "select count(1) as count from t_er_reimbursebill where FBizDate = '%s' " +
                                                  "and fautomapinvoice = '1'";

    @Override
    public SkillRunResult pullData(SkillRunContext skillRunContext) {
        String skillNum = skillRunContext.getSkillNum();
        SkillRunResult skillResult = skillRunContext.getSkillResult();

        // When the numbers differ, the result object from the context comes back untouched.
        if(StringUtils.equals(skillNum, this.skillNumber)){
            skillResult.setDate(skillRunContext.getStartTime());
            skillResult.setSkillNum(skillNum);
            // Total and fail counts are zeroed; the statistics travel only in the data list.
            skillResult.setTotalCount(0);
            skillResult.setFailCount(0);

            List stasticsData = genStatisticsData();

            skillResult.setData(stasticsData);

        }

        return skillResult;
    }

    /**
     * Returns three string maps, each with keys number, name, value and valueType, in this order:
     * last month's count, this month's count, this month's rate. valueType "1" marks a plain count
     * and "2" the percentage string.
     */
    public List genStatisticsData() {
        List<Map> data = new ArrayList<>();
        // 获取当前系统时间
        LocalDate now = LocalDate.now();
        // 获取当前年度
        String year_cur = String.valueOf(now.getYear());
        // 获取当前月份
        String month_cur = String.valueOf(now.getMonth().getValue());

        // 上一个月
        LocalDate last = now.plusMonths(-1L).with(TemporalAdjusters.firstDayOfMonth());
        // 获取上月所在年度
        String year_last = String.valueOf(last.getYear());
        // 获取上月月份
        String month_last = String.valueOf(last.getMonth().getValue());

        //构建上月智能报销总数统计对象
        Map<String, String> syznbxzs = new HashMap<>(4);
        // The previous month comes from subtracting one month from today's date and then reading
        // the year and month of that shifted date. In January this gives December of the prior
        // year, which subtracting 1 from month_cur alone would not.
        syznbxzs.put("number", "syznbxzs");
        syznbxzs.put("name", ResManager.loadKDString("上月智能报销总数", "CloseBill_0", "fi-er-business", new Object[0]));
        // The month is passed unpadded, such as "3", which is fine because the range path parses
        // it with Integer.parseInt. The empty day is ignored in range mode.
        syznbxzs.put("value", this.getAutoDateData(year_last, month_last, "", DateType_Range));
        syznbxzs.put("valueType", "1");

        //构建本月智能报销总数统计对象
        Map<String, String> byznbxzs = new HashMap<>(4);
        byznbxzs.put("number", "byznbxzs");
        byznbxzs.put("name", ResManager.loadKDString("本月智能报销总数", "CloseBill_1", "fi-er-business", new Object[0]));
        byznbxzs.put("value", this.getAutoDateData(year_cur, month_cur, "", DateType_Range));
        byznbxzs.put("valueType", "1");

        //构建本月智能报销占比统计对象
        Map<String, String> byznbxzb = new HashMap<>(4);
        byznbxzb.put("number", "byznbxzb");
        byznbxzb.put("name", ResManager.loadKDString("本月智能报销占比", "CloseBill_2", "fi-er-business", new Object[0]));
        // Computing the rate runs both counters again, so this month's flagged count is queried a
        // second time here.
        byznbxzb.put("value", this.getMonthRate(year_cur, month_cur, "", DateType_Range));
        byznbxzb.put("valueType", "2");

        data.add(syznbxzs);
        data.add(byznbxzs);
        data.add(byznbxzb);
        return data;
    }


    /**
     * 查询某个时间点，开启智能报销的单据数量
     * */
    private String getAutoDateData(String year, String month, String day, String dateType) {
        // count accumulates the results of all three table queries.
        int count = 0;
        String dailyAuto, publicAuto, tripAuto;

        LocalDate today = LocalDate.now();
        if (dateType.equalsIgnoreCase(DateType_Range)) {
            String qYear = null;
            // A null or empty year defaults to the current calendar year.
            if (StringUtils.isEmpty(year)) {
                qYear = String.valueOf(today.getYear());
            } else {
                qYear = year;
            }

            String startDateStr = null;
            String endDateStr = null;

            // A null or empty month widens the range to the whole year, 01-01 through 12-31.
            if (StringUtils.isEmpty(month)) {
                startDateStr = qYear + "-01-01";
                endDateStr = qYear + "-12-31";
            } else {
                // The month must parse to a number from 1 to 12. Otherwise Integer.parseInt throws
                // NumberFormatException or LocalDate.of throws DateTimeException. lastDayOfMonth
                // handles month lengths, so month 2 of a leap year ends on the 29th.
                LocalDate startDate = LocalDate.of(Integer.parseInt(qYear), Integer.parseInt(month), 1);
                LocalDate endDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
                // ISO_LOCAL_DATE zero-pads the month and day, so month "3" becomes the -03-01 and
                // -03-31 bounds.
                startDateStr = startDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
                endDateStr = endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
            }

            dailyAuto = String.format(dailyAutoSql_Range, startDateStr, endDateStr);
            publicAuto = String.format(publicAutoSql_Range, startDateStr, endDateStr);
            tripAuto = String.format(tripAutoSql_Range, startDateStr, endDateStr);


        } else {
            // Year, month and day are joined exactly as given, with no padding, so the caller must
            // supply parts that match how FBizDate compares.
            String fixDateStr = year + "-" + month + "-" + day;
            dailyAuto = String.format(dailyAutoSql_Fix, fixDateStr);
            publicAuto = String.format(publicAutoSql_Fix, fixDateStr);
            tripAuto = String.format(tripAutoSql_Fix, fixDateStr);
        }

        logger.info("【财税】智能发票报销dailyAuto " + dailyAuto);
        // try-with-resources closes each DataSet. A count query yields one row, which the loop
        // adds to the total.
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, dailyAuto)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }


        logger.info("【财税】智能发票报销publicAuto " + publicAuto);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, publicAuto)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }


        logger.info("【财税】智能发票报销tripAuto " + tripAuto);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, tripAuto)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }


        // The total goes back as a decimal string, which getMonthRate parses with new BigDecimal.
        return String.valueOf(count);
    }


    /**
     * 查询某个时间点，所有报销单总数
     * */
    private String getAllDateData(String year, String month, String day, String dateType) {
        // Mirrors getAutoDateData but uses the unfiltered templates, with the same year and month
        // defaults and the same parse exceptions.
        int count = 0;
        String dailyAll, publicAll, tripAll;


        LocalDate today = LocalDate.now();
        if (dateType.equalsIgnoreCase(DateType_Range)){
            String qYear = null;
            if (StringUtils.isEmpty(year)) {
                qYear = String.valueOf(today.getYear());
            } else {
                qYear = year;
            }

            String startDateStr = null;
            String endDateStr = null;

            if (StringUtils.isEmpty(month)) {
                startDateStr = qYear + "-01-01";
                endDateStr = qYear + "-12-31";
            } else {
                LocalDate startDate = LocalDate.of(Integer.parseInt(qYear), Integer.parseInt(month), 1);
                LocalDate endDate = startDate.with(TemporalAdjusters.lastDayOfMonth());
                startDateStr = startDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
                endDateStr = endDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
            }

            dailyAll = String.format(dailyAllSql_Range, startDateStr, endDateStr);
            publicAll = String.format(publicAllSql_Range, startDateStr, endDateStr);
            tripAll = String.format(tripAllSql_Range, startDateStr, endDateStr);
        } else {
            String fixDateStr = year + "-" + month + "-" + day;

            dailyAll = String.format(dailyAllSql_Fix, fixDateStr);
            publicAll = String.format(publicAllSql_Fix, fixDateStr);
            tripAll = String.format(tripAllSql_Fix, fixDateStr);
        }

        // The three table counts are summed in the same order as in getAutoDateData.
        logger.info("【财税】智能发票报销dailyAll " + dailyAll);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, dailyAll)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }

        logger.info("【财税】智能发票报销publicAll " + publicAll);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, publicAll)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }

        logger.info("【财税】智能发票报销tripAll " + tripAll);
        try (DataSet ds = DB.queryDataSet(this.getClass().getName(), ErConstants.FI_DB_ROUTE, tripAll)) {
            for (Row row : ds) {
                count += row.getInteger("count").intValue();
            }
        }

        return String.valueOf(count);

    }


    /**
     * 计算某个月份的占比
     * */
    private String getMonthRate(String year, String month, String day, String dateType) {
        // Both counts use the same arguments, so the numerator and denominator cover the same
        // tables and period.
        String allDateData = this.getAllDateData(year, month, day, dateType);
        String autoDateData = this.getAutoDateData(year, month, day, dateType);

        BigDecimal all = new BigDecimal(allDateData);
        BigDecimal auto = new BigDecimal(autoDateData);

        // 无报销单时占比为0
        BigDecimal result = BigDecimal.ZERO.setScale(2);
        // Division rounds to two decimals with HALF_UP before multiplying by 100, so the
        // percentage keeps whole-number precision. For example, 37 of 120 gives 0.3083, rounded to
        // 0.31, then 31.00, shown as "31.00%". With no bills, the zero at scale 2 prints "0.00%".
        if (all.signum() != 0) {
            result = auto.divide(all, 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
        }


        // BigDecimal's toString followed by a percent sign gives strings such as "31.00%".
        return result + "%";
    }
}
