/*
 * Counts how many high-season days a trip spends in a trip area, checks a row's high-season day
 * field against its standard day count, and prices a row from its normal and high-season daily
 * standards. The area's configured month/day ranges are loaded once per call into two sorted
 * lists. One list is built in a leap template year and one in a common template year. Each
 * per-year step picks the list that matches the target year and shifts its ranges into that year
 * in place, so a shift must come before each use. Day counts split the trip by calendar year, add
 * whole intermediate years from precomputed template totals, and finish with a subsidy
 * compensation day.
 */
package kd.fi.er.business.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.tripstd.service.imp.ErTripStdControlServiceImpl;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

public class TripHighSeasonStandardUtil {

    private static Log logger = LogFactory.getLog(TripHighSeasonStandardUtil.class);

    /*
     * 适用补助属性： 5-在途补助； 1-住宿补助；
     * **/
    protected static final String[] ACCD_ALLOWANCE_ATTRIBUTE = { "5", "1" };

    /**
     * Runs with the calendar-day switch off; companyid and the expense item still feed the
     * compensation day.
     */
    public static BigDecimal getHighSeasonDays(Long companyid, Date begin, Date end, DynamicObject area, DynamicObject expenseitem) {
        return getHighSeasonDays(companyid, begin, end, area, expenseitem, false);
    }

    /**
     * 已废弃，始终返回0
     */
    @Deprecated
    public static BigDecimal getHighSeasonDays(BigDecimal delay, Date begin, Date end, DynamicObject tripArea,DynamicObject expenseitem) {
        return BigDecimal.ZERO;
    }

    /**
     * 计算旺季日期天数
     *
     * @param begin 开始日期
     * @param end 结束日期
     * @return 旺季天数
     * */
    public static BigDecimal getHighSeasonDays(Date begin, Date end, DynamicObject area) {
        // With a null companyid, compensateDayCount adds nothing, so the result is the plain
        // in-area count.
        return getHighSeasonDays(null,begin,end,area, null,false);
    }

    /**
     * 已废弃，始终返回0
     */
    @Deprecated
    public static BigDecimal getHighSeasonDays(Long companyid,
                                               Date begin, Date end, DynamicObject tripArea, DynamicObject expenseitem,RefObject<BigDecimal> ref) {
        return BigDecimal.ZERO;
    }

    /**
     * 计算旺季日期天数
     *
     * @param begin 开始日期
     * @param end 结束日期
     * @return 旺季天数
     * */
    public static BigDecimal getHighSeasonDays(Long companyid,Date begin, Date end, DynamicObject tripArea, DynamicObject expenseitem,
                                               boolean isOpenTripDateControl) {
        if (isNullDimensionOfHighSeasonDay(begin, end, tripArea)) { // 存在属性值为空
            return BigDecimal.ZERO;
        }
        // 根据出差日期获取时间区域--闰年/平年
        List<DateRange> leapYearDateRangeList = getDateRangeByTripArea(tripArea, true);
        List<DateRange> commonYearDateRangeList = getDateRangeByTripArea(tripArea, false);
        // Both lists are built from the same entry rows, so an empty leap list means the area has
        // no usable ranges.
        if (leapYearDateRangeList.isEmpty()) {
            return BigDecimal.ZERO;
        }

        BigDecimal highSeasonDays = BigDecimal.ZERO;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        // diff counts calendar-year boundaries crossed in the default time zone, not elapsed
        // years.
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(end);
        int endYear = calendar.get(Calendar.YEAR);
        int diff = endYear - startYear;
        // SimpleDateFormat parses numeric fields by value, so single-digit text such as 2020-1-1
        // is accepted.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Across a year boundary the trip is split into three parts: begin up to the next Jan 1
        // 00:00, any whole years in between, and end's Jan 1 up to end. Each Jan 1 bound sits
        // exactly on a year edge, so no day falls in two parts.
        if (diff > 0) {
            try {
                // 开始日期与结束日期间，跨日期>=2,则中间月份需要计算
                if (diff > 1) {
                    // A full leap year and a full common year are counted once from the template
                    // years, each ending at the following Jan 1, and reused for every intermediate
                    // year. For example, 2019-11-01 to 2023-02-01 adds the leap total for 2020 and
                    // the common total for 2021 and 2022.
                    BigDecimal isLeapYearDayCount = calHighSeasonDaysByOneYearRange(2020,
                            format.parse("2020-1-1"), format.parse("2021-1-1"), leapYearDateRangeList,
                            commonYearDateRangeList);
                    BigDecimal isCommYearDayCount = calHighSeasonDaysByOneYearRange(2021,
                            format.parse("2021-1-1"), format.parse("2022-1-1"), leapYearDateRangeList,
                            commonYearDateRangeList);
                    for (int midYear = startYear + 1; midYear < endYear; midYear++) {
                        highSeasonDays = highSeasonDays
                                .add(isLeapYear(midYear) ? isLeapYearDayCount : isCommYearDayCount);
                    }
                }
                // 开始日期年内天数
                highSeasonDays = highSeasonDays.add(calHighSeasonDaysByOneYearRange(startYear, begin,
                        format.parse(startYear + 1 + "-1-1"), leapYearDateRangeList, commonYearDateRangeList));
                // 结束日期年内天数
                highSeasonDays = highSeasonDays.add(calHighSeasonDaysByOneYearRange(endYear, format.parse(endYear + "-1-1"),
                        end, leapYearDateRangeList, commonYearDateRangeList));
            } catch (ParseException exception) {
                // A parse failure is only logged; days added before it are kept and the
                // compensation is still added.
                StringWriter out=new StringWriter();
                exception.printStackTrace(new PrintWriter(out, true));
                String errMsg= out.toString();
                logger.error(errMsg);
            }
        } else if (diff == 0) {
            // A same-year trip takes one pass over that year's ranges. When end lies in an earlier
            // year than begin, neither branch runs and only the compensation is returned.
            highSeasonDays = calHighSeasonDaysByOneYearRange(startYear, begin, end, leapYearDateRangeList, commonYearDateRangeList);
        }
        // The compensation depends only on end's year and whether end falls inside one of its
        // ranges.
        return highSeasonDays.add(compensateDayCount(companyid,expenseitem, endYear,end, leapYearDateRangeList, commonYearDateRangeList,isOpenTripDateControl));
    }

    /**
     * Passes zero and the company's subsidy-day setting from ErCommonUtils to the trip standard
     * control service, and returns that service's result as the extra day count used when the
     * calendar-day switch is off.
     */
    public  static BigDecimal getDelayDay(Long companyid) {
        int   subsidiesDayControl = ErCommonUtils.getSubsidiesDays(companyid);
        ErTripStdControlServiceImpl erTripStdControlService=new ErTripStdControlServiceImpl();
        BigDecimal  compensateDayCount = erTripStdControlService.addDaysBySubsidiesDayControl(BigDecimal.ZERO, subsidiesDayControl);
        return compensateDayCount;
    }

    /**
     * In high season the total is standard × (days − high-season days) + high-season standard ×
     * high-season days, for example 300 × (5 − 2) + 500 × 2 = 1900; otherwise it is standard ×
     * days. All four fields are read either way, but the high-season fields are used only in the
     * first branch.
     */
    public static BigDecimal getStandardamountTotal(boolean highSeason, DynamicObject entry) {
        BigDecimal tripSTDAmount = entry.getBigDecimal("tripstandardamount");
        BigDecimal caldaycount = entry.getBigDecimal("caldaycount");
        BigDecimal highSeasonTripSTDAmount = entry.getBigDecimal("hightripstandardamount");
        BigDecimal highSeasonDayCount = entry.getBigDecimal("highseasondaycount");
        BigDecimal oriMaxStdAmount = null;
        if (highSeason ) {
            // 日标准*(总天数-旺季天数)+日旺季标准*旺季天数
            oriMaxStdAmount = tripSTDAmount.multiply(caldaycount.subtract(highSeasonDayCount));
            oriMaxStdAmount = oriMaxStdAmount.add(highSeasonTripSTDAmount.multiply(highSeasonDayCount));
        } else {
            oriMaxStdAmount = tripSTDAmount.multiply(caldaycount);
        }
        return oriMaxStdAmount;
    }

    /**
     * Acts only when both counts are set, the row's expense item attribute is in
     * ACCD_ALLOWANCE_ATTRIBUTE and the high-season days exceed the standard days. In that case it
     * restores oldDayCount, shows a tip and returns true; in every other case it changes nothing
     * and returns false.
     */
    public static boolean checkAndSetHighSeasonDays(IFormView view, IDataModel dataModel, int rowIndex, int parentIndex, BigDecimal oldDayCount) {
        BigDecimal caldayCount = (BigDecimal) dataModel.getValue("caldaycount", rowIndex, parentIndex);
        BigDecimal highSeasonDayCount = (BigDecimal) dataModel.getValue("highseasondaycount", rowIndex, parentIndex);

        if (caldayCount != null && highSeasonDayCount != null) {
            // 设置旺季天数时需要满足的属性-适用补助是住宿补助或在途补助
            List<String> accAttributeList = Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE);
            DynamicObject tripExp = (DynamicObject) dataModel.getValue("expenseitem", rowIndex, parentIndex);
            //校验出差天数和标准天数
            if (tripExp != null && accAttributeList.contains(tripExp.getString("attribute"))
                    && highSeasonDayCount.compareTo(caldayCount) > 0) {
                // This restore runs outside beginInit/endInit, unlike the overload without
                // parentIndex.
                dataModel.setValue("highseasondaycount", oldDayCount, rowIndex, parentIndex);
                view.showTipNotification(ResManager.loadKDString("旺季天数不允许大于标准天数。", "TripHighSeasonStandardUtil_0",
                        "fi-er-business", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as above, but without parentIndex and with no expense-item attribute filter; the
     * restore is wrapped in beginInit and endInit.
     */
    public static boolean checkAndSetHighSeasonDays(IFormView view, IDataModel dataModel, int rowIndex,BigDecimal oldDayCount) {
        BigDecimal caldayCount = (BigDecimal) dataModel.getValue("caldaycount", rowIndex);
        BigDecimal highSeasonDayCount = (BigDecimal) dataModel.getValue("highseasondaycount",rowIndex);

        if (caldayCount != null && highSeasonDayCount != null) {
            //校验出差天数和标准天数
            if (highSeasonDayCount.compareTo(caldayCount) > 0) {
                dataModel.beginInit();
                dataModel.setValue("highseasondaycount", oldDayCount, rowIndex);
                dataModel.endInit();
                view.showTipNotification(ResManager.loadKDString("旺季天数不允许大于标准天数。", "TripHighSeasonStandardUtil_0",
                        "fi-er-business", new Object[0]));
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps rather than restores: high-season days above the standard days are set equal to them
     * (5 against 3 becomes 3) and true is returned. No message is shown, and a null count leaves
     * the row untouched.
     */
    public static boolean checkAndSetHighSeasonDay(IDataModel dataModel, int rowIndex, int parentIndex) {
        BigDecimal caldayCount = (BigDecimal) dataModel.getValue("caldaycount", rowIndex, parentIndex);
        BigDecimal highSeasonDayCount = (BigDecimal) dataModel.getValue("highseasondaycount", rowIndex, parentIndex);
        if (caldayCount != null && highSeasonDayCount != null) {
            if (highSeasonDayCount.compareTo(caldayCount) > 0) {
                dataModel.setValue("highseasondaycount", caldayCount,rowIndex,parentIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Same clamp for a row addressed by rowIndex alone.
     */
    public static boolean checkAndSetHighSeasonDay(IDataModel dataModel, int rowIndex) {
        BigDecimal caldayCount = (BigDecimal) dataModel.getValue("caldaycount", rowIndex);
        BigDecimal highSeasonDayCount = (BigDecimal) dataModel.getValue("highseasondaycount", rowIndex);
        if (caldayCount != null && highSeasonDayCount != null) {
            if (highSeasonDayCount.compareTo(caldayCount) > 0) {
                dataModel.setValue("highseasondaycount", caldayCount,rowIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * 出差开始/结束日期、出差区域任一为空则返回true，否则返回false
     * */
    private static boolean isNullDimensionOfHighSeasonDay(Date begin, Date end, DynamicObject area) {
        if (begin == null || end == null || area == null) {
            return true;
        }
        return false;
    }

    // 判断是否是旺季
    public static boolean isHighSeason(Date begin, Date end, DynamicObject tripArea) {
        // Reports whether any part of begin..end touches a configured range, without counting
        // days.
        if (begin == null || end == null || tripArea == null) {
            return false;
        }
        List<DateRange> isLeapDateRangeList = getDateRangeByTripArea(tripArea, true);
        List<DateRange> isCommonDateRangeList = getDateRangeByTripArea(tripArea, false);
        if (isLeapDateRangeList.isEmpty()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        int startYear = calendar.get(Calendar.YEAR);
        calendar.setTime(end);
        int endYear = calendar.get(Calendar.YEAR);
        int diff = endYear - startYear;
        if (diff > 1) { //出差天能跨3年，意为着中间至少已过一年；进而表示中间肯定存在旺季；
            return true;
        }
        if (diff > 0) { // 出差天时跨两年
            // For a trip spanning two years, the start year qualifies if any of its ranges ends on
            // or after begin. Otherwise the end year qualifies if any of its ranges starts on or
            // before end.
            List<DateRange> dateRanges = isLeapYear(startYear) ? isLeapDateRangeList : isCommonDateRangeList;
            dateRanges.stream().forEach(record -> record.incrementToDesYear(startYear));
            boolean isHighSeason = dateRanges.stream().anyMatch(dateRange ->
                    begin.getTime() <= dateRange.getEndDate().getTime()
            );
            if (isHighSeason) {
                return isHighSeason;
            }
            // When both years are leap or both are common this is the same list, re-shifted from
            // startYear to endYear after the first check has finished.
            dateRanges = isLeapYear(endYear) ? isLeapDateRangeList : isCommonDateRangeList;
            dateRanges.stream().forEach(record -> record.incrementToDesYear(endYear));
            return dateRanges.stream().anyMatch(dateRange ->
                    end.getTime() >= dateRange.getStartDate().getTime()
            );
        } else if (diff == 0) {
            // For a same-year trip the result is true if any range overlaps begin..end, with both
            // bounds inclusive.
            List<DateRange> dateRanges = isLeapYear(startYear) ? isLeapDateRangeList : isCommonDateRangeList;
            dateRanges.stream().forEach(record -> record.incrementToDesYear(startYear));
            return dateRanges.stream().anyMatch(dateRange ->
                    begin.getTime() <= dateRange.getEndDate().getTime()
                            && end.getTime() >= dateRange.getStartDate().getTime()
            );
        }
        // Reached only when end lies in an earlier year than begin.
        return false;
    }

    /**
     * 根据开始/结束日期获取出差期间所需要的月份
     * */
    @Deprecated
    public static Set getMonths(Date begin, Date end) {
        // Collects month numbers 1-12 from the first of begin's month up to end, plus end's own
        // month; for example, Jan 15 to Mar 3 gives {1, 2, 3}. Equal months of different years
        // collapse into one entry, and null input yields an empty set.
        Set months = new HashSet<Integer>(2);
        if (begin == null || end == null) {
            return months;
        }
        Calendar cbegin = Calendar.getInstance();
        cbegin.setTime(begin);
        cbegin.set(Calendar.DATE, 1);
        Calendar cend = Calendar.getInstance();
        cend.setTime(end);
        while(cbegin.before(cend)) {
            int m = getMonthByDate(cbegin.getTime());
            months.add(m);
            cbegin.add(Calendar.MONTH, 1);
        }
        months.add(getMonthByDate(end));
        return months;
    }

    /**
     * 获取设置的旺季月份
     * */
    @Deprecated
    public static Set getHighMonthsStandard(DynamicObject tripArea) {
        Set highMonthsStandard = new HashSet<Integer>();
        DynamicObject area = tripArea;
        // A missing area or a blank field yields an empty set after an info log.
        if (area == null || StringUtils.isBlank(area.getString("mulcombofield"))) {
            logger.info("出差地域无数据,地域");
            return highMonthsStandard;
        }
        String mulcombofield = area.getString("mulcombofield");

        // The field holds comma-separated month numbers; empty pieces are skipped.
        String []months = mulcombofield.split(",");
        for (String m : months) {
            if (!StringUtils.isEmpty(m)) {
                highMonthsStandard.add(Integer.parseInt(m));
            }
        }
        return highMonthsStandard;
    }

    /**
     * 已废弃，始终返回0
     * */
    @Deprecated
    protected static BigDecimal getHighSeasonDays(Date begin, Date end, BigDecimal delay, DynamicObject tripArea) {
        return BigDecimal.ZERO;
    }

    /**
     * 计算按月拆分计算天
     */
    @Deprecated
    private static void splitByMonth(Date begin, Date end, List<DatePeriod> datePeriodList) {
        // Splits recursively at month starts, so consecutive periods share their boundary date:
        // Jan 20 to Mar 5 gives Jan 20–Feb 1, Feb 1–Mar 1 and Mar 1–Mar 5. The time of day of
        // begin is carried into every boundary.
        Date newBegin = getNextMonthFirstDay(begin);
        if (newBegin.before(end)) {
            DatePeriod datePeriod = new DatePeriod(begin, newBegin);
            datePeriodList.add(datePeriod);
            splitByMonth(newBegin, end, datePeriodList);
        } else {
            DatePeriod datePeriod = new DatePeriod(begin, end);
            datePeriodList.add(datePeriod);
        }
    }

    /**
     * 获取某日期的下月第一天日期
     */
    @Deprecated
    protected static Date getNextMonthFirstDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moving to day 1 before adding a month always lands on the next month's first day, even
        // from Jan 31; the time of day is kept.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }
    /**
     * 返回日期月份
     */
    @Deprecated
    protected static Integer getMonthByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are zero-based, so adding 1 gives 1-12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 日期区间类
     * */
    @Deprecated
    private static class DatePeriod {
        private Date begin;
        private Date end;
        public DatePeriod(Date begin, Date end) {
            this.begin = begin;
            this.end = end;
        }
        public Date getBegin() {
            return begin;
        }
        public void setBegin(Date begin) {
            this.begin = begin;
        }
        public Date getEnd() {
            return end;
        }
        public void setEnd(Date end) {
            this.end = end;
        }
    }

    /**
     * @param companyid         组织id
     * @param lastEndtime       上一个明细结束时间
     * @param begin             开始时间
     * @param end               结束时间
     * @param tripArea          旺季地域标准
     * @param expenseItem       费用项目
     * @param isOpenTripDateControl       是否开启了开关
     * @return                  旺季天数
     * */
    public static BigDecimal getHighSeasonDays(Long companyid,Date lastEndtime, Date begin, Date end,
                                               DynamicObject tripArea, DynamicObject expenseItem, boolean isOpenTripDateControl){
        if (isNullDimensionOfHighSeasonDay(begin, end, tripArea)) { // 存在属性值为空
            return BigDecimal.ZERO;
        }

        // The base count already includes any compensation day from compensateDayCount.
        BigDecimal highSeasonDays = getHighSeasonDays(companyid,begin, end, tripArea, expenseItem, isOpenTripDateControl);
        // One day is removed when all of these hold: the switch is on, end lies in a high-season
        // range, the item is a subsidy, and this detail begins at the exact instant the previous
        // one ended. With a non-null companyid these are the same conditions under which
        // compensateDayCount added its single day, so the two cancel. With a null companyid the
        // subtraction still happens.
        if (isOpenTripDateControl && isHighSeason(end, end, tripArea) && expenseItem != null &&  lastEndtime != null && (StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(), expenseItem.getString("attribute")) && lastEndtime.getTime() == begin.getTime())) {
            highSeasonDays = highSeasonDays.subtract(BigDecimal.ONE);
        }

        return highSeasonDays ;

    }

    /**
     * 计算一年时间范围内的天数
     *
     * @param year          年份
     * @param begin         开始日期
     * @param end           结束日期
     * @return 一年时间范围内的天数
     */
    private static BigDecimal calHighSeasonDaysByOneYearRange(int year, Date begin, Date end, List<DateRange> leapDateRange, List<DateRange> commDateRange) {
        // The matching list is shifted to year in place before any epoch-millisecond comparison.
        List<DateRange> dateRanges = isLeapYear(year) ? leapDateRange : commDateRange;
        dateRanges.stream().forEach(record -> record.incrementToDesYear(year));
        long beginTime = begin.getTime();
        long endTime = end.getTime();
        long dayCount = 0;
        long compensateDay = 0;
        // Ranges are sorted by start, so the loop stops at the first range that starts after end.
        // Each case adds the whole-day gap between the overlap's bounds, and the compensation day
        // counts a range's last day when it lies on or after begin and before end. For a trip from
        // Jul 1 to Jul 10 against a range of Jul 5 to Jul 8, the gap of 3 plus 1 compensation day
        // gives 4.
        for (DateRange range : dateRanges) {
            long rangeStartTime = range.getStartDate().getTime();
            long rangeEndTime = range.getEndDate().getTime();

            //补差天
            if (rangeEndTime < endTime && rangeEndTime >= beginTime) {
                // 旺季结束日落在开始日期~截止日期之间（不含截止日期），加一差天
                compensateDay++;
            }
            // A range that ended before begin matches no case and adds nothing.
            if (beginTime > rangeStartTime && endTime >= rangeEndTime && beginTime <= rangeEndTime) {
                // 1) 如果使用/入住日期介于旺季标准开始日~结束日中间范围
                // A: 如果截止日期大于等于旺季标准结束日期，则使用/入住日期~旺季标准结束日的天数
                dayCount += calcDays(beginTime, rangeEndTime);
            } else if (beginTime <= rangeStartTime && endTime >= rangeEndTime) {
                // 2) 如果使用/入住日期小于旺季标准开始日，且截止日期大于等于旺季标准结束日，则旺季标准开始日~结束日的天数
                dayCount += calcDays(rangeStartTime, rangeEndTime);
            } else if (beginTime <= rangeStartTime && endTime < rangeEndTime && rangeStartTime <= endTime) {
                // 3)如果使用/入住日期小于旺季标准开始日，截止日期大于旺季标准开始日且小于旺季标准结束日，则旺季标准开始日~截止日的天数
                dayCount += calcDays(rangeStartTime, endTime);
            } else if (beginTime > rangeStartTime && endTime < rangeEndTime) {
                // B: 如果使用/入住日期和截止日期都在旺季标准范围内，则使用/入住日期~截止日期的天数
                dayCount += calcDays(beginTime, endTime);
            } else if (endTime < rangeStartTime) {
                // 4)如果截止日期小于旺季标准开始日，旺季标准天数为0
                break;
            }
        }

        return new BigDecimal(dayCount).add(new BigDecimal(compensateDay));
    }

    /**
     * Extra days for a subsidy item whose end date falls inside a range of end's year, bounds
     * inclusive. The value is 1 when the calendar-day switch is on, otherwise getDelayDay's value.
     * A null companyid or expense item, another attribute, or an end outside every range gives
     * zero.
     */
    private static BigDecimal compensateDayCount(Long companyid,DynamicObject expenseitem, int year, Date end, List<DateRange> leapDateRange, List<DateRange> commDateRange, boolean isOpenTripDateControl) {

        BigDecimal delay = BigDecimal.ZERO;
        List<DateRange> dateRanges = isLeapYear(year) ? leapDateRange : commDateRange;
        dateRanges.stream().forEach(record -> record.incrementToDesYear(year));
        if (companyid != null && expenseitem !=null && StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(), expenseitem.getString("attribute"))) {
            if (isOpenTripDateControl) {//开启日历天控制
                delay = BigDecimal.ONE;
            } else {
                delay = getDelayDay(companyid);
            }
            for (DateRange dateRange:dateRanges) {
                if (end.getTime() >= dateRange.getStartDate().getTime() && end.getTime() <= dateRange.getEndDate().getTime()) {
                    return delay;
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * One configured high-season window, held as two mutable dates in one year. It starts in a
     * template year and is moved to a target year by incrementToDesYear, so every holder of the
     * same list sees each shift.
     */
    private static class DateRange {
        private Date startDate;
        private Date endDate;
        public Date getStartDate() {
            return startDate;
        }
        public Date getEndDate() {
            return endDate;
        }
        public DateRange(String year, String startMonth, String startDay, String endMonth, String endDay) throws ParseException {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Lenient parsing would turn Feb 29 of a common year into Mar 1, so a Feb 29 bound is
            // moved to Feb 28 for common years.
            if (!isLeapYear(Integer.parseInt(year))) {
                if (StringUtils.equals(startMonth, "2") && StringUtils.equals(startDay, "29")) {
                    startDay = "28";
                }
                if (StringUtils.equals(endMonth, "2") && StringUtils.equals(endDay, "29")) {
                    endDay = "28";
                }
            }
            // Non-numeric fields make parse throw ParseException, which getDateRangeByTripArea
            // logs before skipping the row.
            startDate = format.parse(year + "-" + startMonth + "-" + startDay);
            endDate = format.parse(year + "-" + endMonth + "-" + endDay);
        }
        /**
         * 增加年到指定date
         * @param desYear
         */
        public void incrementToDesYear(int desYear) {
            // Each date moves by its own year difference and keeps its month and day, except that
            // Calendar clamps Feb 29 to Feb 28 in a common year (2020-02-29 moved to 2023 becomes
            // 2023-02-28).
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.YEAR, desYear - calendar.get(Calendar.YEAR));
            startDate = calendar.getTime();
            
            calendar.setTime(endDate);
            calendar.add(Calendar.YEAR, desYear - calendar.get(Calendar.YEAR));
            endDate = calendar.getTime();
        }
    }

    private static Long calcDays(long startDate, long endDate) {
        // Truncating division of elapsed milliseconds counts only whole days; for example, Jul 5
        // 00:00 to Jul 8 00:00 is 3.
        Long oneDayM = 24 * 60 * 60 * 1000l;
        return (endDate - startDate) / oneDayM;
    }
    
    private static List<DateRange> getDateRangeByTripArea(DynamicObject tripArea, boolean isLeapYear) {
        // Reads the area's date entries through the cache, keyed by tripArea's primary key. A
        // fresh DateRange list is built on every call, so shifts made in one call never reach
        // another.
        DynamicObject tripAreaDy = BusinessDataServiceHelper.loadSingleFromCache(
                "er_triparea",
                "dateentry.startmonth,dateentry.startday,dateentry.endmonth,dateentry.endday,",
                new QFilter[]{ new QFilter("id", "=", ErCommonUtils.getPk(tripArea)) });
        DynamicObjectCollection dateEntry = tripAreaDy.getDynamicObjectCollection("dateentry");
        List<DateRange> dateRangeList = new ArrayList<>();
        // Of the two template years, 2020 is leap and 2021 is common, so Feb 29 survives only in
        // the leap list.
        String year = isLeapYear ? "2020" : "2021";
        for (int i = 0; i < dateEntry.size(); i++) {
           DynamicObject record = dateEntry.get(i);
            try {
                String startMonth = record.getString("startmonth");
                String startDay = record.getString("startday");
                String endMonth = record.getString("endmonth");
                String endDay = record.getString("endday");
                dateRangeList.add(new DateRange(year, startMonth, startDay, endMonth, endDay));
            } catch (ParseException exception) {
                // A row that fails to parse is logged and left out of the list.
                StringWriter out=new StringWriter();
                exception.printStackTrace(new PrintWriter(out, true));
                String errMsg= out.toString();
                logger.error(errMsg);
            }
        }

        Comparator<DateRange> rangeCompar = new Comparator<DateRange>() {
            @Override
            public int compare(final DateRange o1, final DateRange o2) {
                return o1.startDate.compareTo(o2.startDate);
            }
        };
        // Sorting by start date lets calHighSeasonDaysByOneYearRange stop at the first range
        // beyond end.
        dateRangeList.sort(rangeCompar);
        return dateRangeList;
    }

    private static boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2020 are leap years, 2100 is not.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }
}
