/*
 * Builds the filters and data sets for a per-applier balance report. The report covers only the
 * current user and, optionally, one org. initFilterMap fills in the begin and end dates, either
 * from the day, month or quarter check box or from the dates the user entered. The begin, happen
 * and end filters then split records by bizdate around those two dates. getApplierSet,
 * getSumAmount and calcSumAmount must run in that order because they share the selectFieldStr
 * column list, which getApplierSet resets and the other two extend.
 */
package kd.fi.er.business.servicehelper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Month;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.time.TimeService;

/**
 * @Description 获取查询条件信息的抽象类
 */
public abstract class AbstractBalanceServiceHelper {

    private static final String BEGIN_DATE = "begindate";

    private static final String END_DATE = "enddate";
    /**
     * ENTITY标志
     */
    private static final String ER_REPORT_KEY = "fi.er.report";
    /**
     * time字段
     */
    private static final String BIZDATE = "bizdate";
    /**
     * 申请人字段
     */
    private static final String APPLIER = "applier";

    /**
     * 当前已选字段，逗号分隔
     */
    private String selectFieldStr = null;

    /**
     * 按查询条件计算各申请人的金额结果集
     */
    public abstract DataSet getAmountSet(FilterInfo reportQueryParam);

    /**
     * 基础过滤器
     * @param reportObject
     * @return
     */
    public QFilter getBaseFilter(FilterInfo reportObject){
        // 申请人过滤
        Long userId = CommonServiceHelper.getCurrentUserID();
        // Each of the three date filters below starts from this applier condition, so they only
        // ever match the current user's own records.
        QFilter filter = new QFilter("applier.id", "=", userId);
        // 组织过滤器
        if (reportObject.getValue("org") != null){
            // The org value is cast to Integer before it is widened to Long, so it has to arrive
            // as an Integer, not a Long or a DynamicObject.
            Long orgUnitId = (long)((int)reportObject.getValue("org"));
            QFilter orgFilter = new QFilter("org.id", "=", orgUnitId);
            filter = filter.and(orgFilter);
        }
        return filter;
    }

    /**
     * 期初过滤器 - 当前日期前的所有余额
     *
     * @param reportQueryParam
     * @return
     */
    public QFilter getBeginFilter(FilterInfo reportQueryParam) {
        //期初余额（借款发生额-日期前，还款发生额-日期前）
        Date startDate = reportQueryParam.getDate(BEGIN_DATE);
        QFilter baseFilter = getBaseFilter(reportQueryParam);
        // Uses <, so records dated on the start date fall only in the happen filter.
        QFilter dateFilter = new QFilter(BIZDATE, "<", startDate);
        return baseFilter.and(dateFilter);
    }

    /**
     * 本期发生额过滤器 - 当前计算日期之内
     *
     * @param reportQueryParam
     * @return
     */
    public QFilter getHappenFilter(FilterInfo reportQueryParam) {
        Date startDate = reportQueryParam.getDate(BEGIN_DATE);
        Date endDate = reportQueryParam.getDate(END_DATE);
        QFilter baseFilter = getBaseFilter(reportQueryParam);
        // Both bounds are inclusive. A record dated exactly on the start date counts here and not
        // in the begin filter.
        QFilter beginFilter = new QFilter(BIZDATE, ">=", startDate);
        QFilter endFilter = new QFilter(BIZDATE, "<=", endDate);
        return baseFilter.and(beginFilter).and(endFilter);

    }

    /**
     * 期末过滤器 - 截止日期
     *
     * @param reportQueryParam
     * @return
     */
    public QFilter getEndFilter(FilterInfo reportQueryParam) {
        Date endDate = reportQueryParam.getDate(END_DATE);
        QFilter baseFilter = getBaseFilter(reportQueryParam);
        QFilter dateFilter = new QFilter(BIZDATE, ">=", endDate);
        return baseFilter.and(dateFilter);
    }

    /**
     * 1、构建申请人DataSet，用于后续的sum函数汇总
     *
     * @return DataSet数据集合
     */
    public DataSet getApplierSet() {
        // Builds the left side of the later joins: one row for the current user, with its id
        // exposed as the column applier.
        List<QFilter> filterList = new ArrayList<>();
        ORM orm2 = ORM.create();
        Long userId = CommonServiceHelper.getCurrentUserID();
        filterList.add(new QFilter("id", "=", userId));
        QFilter[] qFilters = filterList.toArray(new QFilter[filterList.size()]);
        // Resets the shared column list to just applier. getSumAmount and calcSumAmount append to
        // this list, so calling either before this method leaves the list without its applier
        // prefix.
        selectFieldStr = APPLIER;
        return orm2.queryDataSet(ER_REPORT_KEY, "bos_user", "id applier", qFilters);
    }

    /**
     * 2-1、sum函数汇总发生额
     * @param qFilter              过滤器
     * @param entityName           取数的ENTITY
     * @param amountPropName       取数属性名称
     * @param aliasName            汇总取数的别名
     * @param beforeSet
     * @return
     */
    public DataSet getSumAmount(QFilter qFilter, String entityName, String amountPropName, String aliasName, DataSet beforeSet) {
        ORM orm2 = ORM.create();
        QFilter[] qFilters = new QFilter[]{qFilter};
        // With amountPropName "amount" and aliasName "x", the select string becomes "applier.id
        // applier,amount x".
        String selectStr = "applier.id applier,%s %s";
        DataSet dataSet = orm2.queryDataSet(ER_REPORT_KEY, entityName, String.format(selectStr, amountPropName, aliasName), qFilters);
        // Collapses the rows to one per applier, with the alias column holding that applier's sum.
        dataSet = dataSet.groupBy(new String[]{"applier"}).sum(aliasName).finish();
        if (beforeSet != null){
            // The left join keeps every row of the earlier set. It selects the columns gathered so
            // far from the left side and the new sum column from the right side, matching on
            // applier.
            dataSet = beforeSet.join(dataSet, JoinType.LEFT).on("applier", "applier")
                        .select(selectFieldStr.split(","), new String[]{aliasName}).finish();
        }

        // The list is extended even when beforeSet is null. Trace: after getApplierSet it is
        // "applier"; sums with aliases x and then y make it "applier,x" and then "applier,x,y".
        selectFieldStr = selectFieldStr + "," + aliasName;
        return dataSet;
    }

    /**
     * 2-2、 计算聚合发生额的总额
     *
     * @param beforeSet
     * @param endProp
     * @param endPropAlias
     * @return
     */
    public DataSet calcSumAmount(DataSet beforeSet, String endProp, String endPropAlias) {

        // Adds endProp with its alias as one more select entry. From "applier,x,y", the arguments
        // endProp "x-y" and alias "z" give "applier,x,y,x-y z", which is split on commas into four
        // entries.
        selectFieldStr = selectFieldStr + "," + endProp + " " + endPropAlias;
        return beforeSet.select(selectFieldStr.split(","));
    }

    /**
     * 初始化过滤项
     *
     * @param filterMap
     * @return
     */
    public FilterInfo initFilterMap(FilterInfo filterMap) {

        // 设定日期
        TimeService timeService = new TimeService();
        TimeZone systemTimeZone = timeService.getSystemTimeZone();
        ZoneId zoneId = systemTimeZone.toZoneId();
        // Today is taken in the system time zone from TimeService rather than the JVM default, and
        // the same zone converts the dates back to Date below.
        LocalDate localDate = LocalDate.now(zoneId);

        Boolean withDaycheck = filterMap.getBoolean("withdaycheck");
        Boolean withMonthCheck = filterMap.getBoolean("withmonthcheck");
        Boolean withSeasonCheck = filterMap.getBoolean("withseasoncheck");

        LocalDate startLocalDate = null;
        LocalDate endLocalDate = null;

        // With no box ticked the entered dates are used. If only one is set, the other copies it,
        // giving a one-day range. If neither is set, no date item is added.
        if (!withDaycheck && !withMonthCheck && !withSeasonCheck) {  // 都未打钩
            Date beginDate = filterMap.getDate(BEGIN_DATE);
            Date enddate = filterMap.getDate(END_DATE);
            if (beginDate == null){
                beginDate = enddate;
            }
            if (enddate == null){
                enddate = beginDate;
            }
            if (beginDate != null) {
                filterMap.addFilterItem(BEGIN_DATE, beginDate);
            }
            if (enddate != null) {
                filterMap.addFilterItem(END_DATE, enddate);
            }
        } else {
            // The day box takes precedence over the month box, and the month box over the quarter
            // box.
            if (withDaycheck) {
                startLocalDate = localDate;
                // A day range runs from the start of today to the start of tomorrow.
                endLocalDate = localDate.plusDays(1);
            } else if (withMonthCheck) {
                startLocalDate = localDate.withDayOfMonth(1);
                // A month range ends on the month's real last day. For example, 10 Feb 2024 gives
                // 1 Feb to 29 Feb.
                endLocalDate = localDate.withDayOfMonth(localDate.lengthOfMonth());
            }else{
                startLocalDate = beginOfSeason(localDate);
                endLocalDate = endOfSeason(localDate);
            }
            // Both bounds become the start of their day in the system zone, so an end date means
            // midnight at the beginning of that day.
            Instant instant = startLocalDate.atStartOfDay(zoneId).toInstant();
            Date beginDate = Date.from(instant);
            filterMap.addFilterItem(BEGIN_DATE, beginDate);

            instant = endLocalDate.atStartOfDay(zoneId).toInstant();
            Date endDate = Date.from(instant);
            filterMap.addFilterItem(END_DATE, endDate);
        }
        return filterMap;
    }

    /**
     * Maps a date to the first day of its calendar quarter. Jan–Mar go back to January, Apr–Jun
     * go back to April, Jul–Sep go back to July, and Oct–Dec go back to October.
     */
    public static LocalDate beginOfSeason(LocalDate date){
        // Subtracting the offset from the quarter's first month and then setting day 1 lands on
        // the quarter start. For example, 17 Aug is month 8, 8 − 7 = 1 month back gives 17 Jul,
        // and setting day 1 gives 1 Jul.
        int nMonth = date.get(ChronoField.MONTH_OF_YEAR);
        switch(Month.of(nMonth)){
            case JANUARY:
            case FEBRUARY:
            case MARCH: return    date.minusMonths(nMonth - Month.JANUARY.getValue()).withDayOfMonth(1);
            case APRIL:
            case MAY:
            case JUNE: return date.minusMonths(nMonth - Month.APRIL.getValue()).withDayOfMonth(1);
            case JULY:
            case AUGUST:
            case SEPTEMBER: return date.minusMonths(nMonth - Month.JULY.getValue()).withDayOfMonth(1);
            default: return date.minusMonths(nMonth - Month.OCTOBER.getValue()).withDayOfMonth(1);
        }
    }

    /**
     * Moves from the quarter start to its third month and then to that month's last day. For
     * example, 17 Aug gives 1 Jul, then 1 Sep, then 30 Sep.
     */
    private LocalDate endOfSeason(LocalDate date) {
        LocalDate result = beginOfSeason(date);
        LocalDate tmpDate = result.plusMonths(2);
        return tmpDate.withDayOfMonth(tmpDate.lengthOfMonth());
    }
}
