package kd.fi.er.opplugin.web.reimctl.apply;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 额度申请单 审核时按控制方式计算额度
 * <p>
 * The applied amount is the quota of each control period (month, quarter or year) that the
 * bill's effective period covers within the year it takes effect: a period from March to May
 * with 100 gives month3 = month4 = month5 = 100 and totalamount 300. A period running into a
 * later year covers the rest of the first year. Periods outside are set to zero.
 */
@Deprecated
public class ErApplyReimburseAmountUtil {

    private ErApplyReimburseAmountUtil() {
    }

    /**
     * 月份, 1 to 12
     */
    public static int getMonth(Date date) {
        // The instance uses the default time zone, so a date near midnight may fall in a different
        // month or year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months start at 0; January is 1 here.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 年份
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 按月（及累计）控制: month1..month12 and totalamount.
     */
    public static void calculateMonthAmount(int monthAf, int monthDue, int yearAf, int yearDue, BigDecimal approveamount,
            DynamicObject bill) {
        // For a period from October to March of the next year, lastMonth is 12, so months 10 to 12
        // get the amount.
        int lastMonth = lastMonthOfYear(monthDue, yearAf, yearDue);
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int month = 1; month <= 12; month++) {
            // A start month after lastMonth gives no month at all, and a total of 0. A null amount
            // counts as 0.
            BigDecimal amount = month >= monthAf && month <= lastMonth ? nullToZero(approveamount) : BigDecimal.ZERO;
            bill.set("month" + month, amount);
            totalAmount = totalAmount.add(amount);
        }
        bill.set("totalamount", totalAmount);
    }

    /**
     * 按季控制: quarter1..quarter4 and totalamount.
     */
    public static void calculateQuarterAmount(int monthAf, int monthDue, int yearAf, int yearDue, BigDecimal approveamount,
            DynamicObject bill) {
        // For March to May, both quarters are 1, so only quarter1 gets the amount and the total is
        // one quota, not three.
        int firstQuarter = quarterOf(monthAf);
        // A period into a later year runs to quarter 4.
        int lastQuarter = quarterOf(lastMonthOfYear(monthDue, yearAf, yearDue));
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int quarter = 1; quarter <= 4; quarter++) {
            BigDecimal amount = quarter >= firstQuarter && quarter <= lastQuarter ? nullToZero(approveamount) : BigDecimal.ZERO;
            bill.set("quarter" + quarter, amount);
            totalAmount = totalAmount.add(amount);
        }
        bill.set("totalamount", totalAmount);
    }

    /**
     * 按年控制: the applied amount is the year's quota.
     */
    public static void calculateTotalAmount(BigDecimal approveamount, DynamicObject bill) {
        bill.set("totalamount", nullToZero(approveamount));
    }

    private static BigDecimal nullToZero(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount;
    }

    /**
     * The last month of the effective year the period covers: December when it runs into a later
     * year.
     */
    private static int lastMonthOfYear(int monthDue, int yearAf, int yearDue) {
        // Only a later due year is capped. An earlier one keeps monthDue.
        return yearDue > yearAf ? 12 : monthDue;
    }

    private static int quarterOf(int month) {
        // For example, 1 to 3 give 1, 5 gives (4 / 3) + 1 = 2, and 12 gives 4.
        return (month - 1) / 3 + 1;
    }
}
