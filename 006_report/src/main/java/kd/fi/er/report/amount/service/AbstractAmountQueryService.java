/*
 * Builds the query filters and fills the computed quota columns for expense-reimbursement quota
 * reports. getQFilters renames front-end filter properties to the underlying fields, drops
 * bill-kind filters and appends an audited-only condition, and subclasses extend it with
 * permission filters. For each result row, a subclass's processRowData calls either the personal
 * or the departmental routine. That routine builds a QuotaAmountBO from the row, asks the
 * QuotaCtrlMode returned by the factory for used and quota amounts, and writes them back into the
 * row. getImplService picks the subclass from the report entity id.
 */
package kd.fi.er.report.amount.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Year;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlMode;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlModeFactory;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang.StringUtils;

/**
 * description: 报表抽象类-前端过滤参数处理
 */
public abstract class AbstractAmountQueryService {

    /**
     * Rewrites filter properties in place and recurses into nested filters. Every rename is built
     * from the property read at the start of the iteration, so a later rename replaces an earlier
     * one rather than building on it.
     */
    private void transferQFilterName(List<QFilter> qFilters) {
        if (qFilters == null || qFilters.isEmpty()) {
            return;
        }
        Iterator<QFilter> qFilterIterator = qFilters.iterator();
        while (qFilterIterator.hasNext()) {
            QFilter qFilter = qFilterIterator.next();
            String property = qFilter.getProperty();
            // For example, employeenumberfilter.number becomes employee.number.
            if (StringUtils.isNotBlank(property) && property.contains("employeenumberfilter")) {
                qFilter.__setProperty(property.replaceAll("employeenumberfilter", "employee"));
            }
            if (StringUtils.isNotBlank(property) && property.contains("employeenamefilter")) {
                qFilter.__setProperty(property.replaceAll("employeenamefilter", "employee"));
            }

            // Strips the _filter suffix from any property except formid, so dateyear_filter
            // becomes dateyear and billkind_filter becomes billkind; the year and bill-kind checks
            // below run only inside this branch.
            if (StringUtils.isNotBlank(property) && !StringUtils.equals(property, "formid") && property.contains("_filter")) {
                qFilter.__setProperty(property.replaceAll("_filter", ""));
                if (property.contains("dateyear")) {
                    String yearValue = String.valueOf(qFilter.getValue());
                    // The year value first keeps its first four characters and may then be
                    // overwritten: a value containing LM gives the year of the previous month,
                    // this_year the current year and last_year the previous year. In January, LM
                    // therefore yields the previous year.
                    qFilter.__setValue(yearValue.substring(0, 4));
                    if (StringUtils.isNotBlank(yearValue) && yearValue.contains("LM")) {//上月
                        qFilter.__setValue(YearMonth.now().minusMonths(1L).getYear() + "");
                    }
                    if ("this_year".equals(yearValue)) {//本年
                        qFilter.__setValue(Year.now().getValue() + "");
                    }
                    if ("last_year".equals(yearValue)) {//上年
                        qFilter.__setValue(Year.now().minusYears(1L).getValue() + "");
                    }
                }
                // Removal goes through the iterator so the loop over the same list stays valid;
                // the row routines read the bill kind from billkind_filter themselves.
                if (property.contains("billkind")) {
                    //使用专门的逻辑来处理费控单据类型
                    qFilterIterator.remove();
                }
            }

            // Nests are detached, renamed through the recursive call, and re-attached one by one
            // with their original and/or connective. A nest whose filter is a bill-kind filter is
            // removed from the one-element list by that call and is therefore not re-attached.
            List<QFilter.QFilterNest> nests = qFilter.getNests(false);
            qFilter.clearNests();

            for (QFilter.QFilterNest qFilterNest : nests) {
                QFilter nestFilter = qFilterNest.getFilter();
                List<QFilter> nestList = new ArrayList<>();
                nestList.add(nestFilter);
                transferQFilterName(nestList);
                if (!nestList.isEmpty()) {
                    boolean isAnd = qFilterNest.isAnd();
                    if (isAnd) {
                        qFilter = qFilter.and(nestFilter);
                    } else {
                        qFilter = qFilter.or(nestFilter);
                    }
                }
            }
        }
    }

    /**
     * Modifies the list returned by the request's FilterInfo in place and returns that same list
     * with the audit-status condition appended.
     */
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        List<QFilter> qFilters = filterInfo.getQFilters();
        transferQFilterName(qFilters);

        // 只统计已审核状态为1的
        qFilters.add(new QFilter("auditstatus", "=", "1"));

        return qFilters;
    }

    /**
     * 人员额度：
     * 当期上限金额：科目控制额度的本期额度。
     * 当期剩余额度：=当期上限金额-本期已用额度，为负时按0。
     * 未释放：按月释放或者累计释放的时候计算。
     */
    protected void processRowDataForPersonal(DynamicObject row, ReportQueryParam queryParam) {
        // Rows without an expense item are left unchanged; otherwise the method fills
        // controlcount, thisyearusedamount, thistermamount, thistermbalanceamount and
        // thistermunfreedamount.
        DynamicObject expenseItem = row.getDynamicObject("expenseitem");
        if (expenseItem != null) {
            int reimburseAmountCtlCount = expenseItem.getInt("reimburseamountctlcount");
            row.set("controlcount", reimburseAmountCtlCount);
            //控制科目已报费用
            QuotaAmountBO reimAmountBO = new QuotaAmountBO();
            reimAmountBO.setCompanyId(ErCommonUtils.getPk(row.getDynamicObject("company")));
            //人员id
            reimAmountBO.setUserOrDeptId(ErCommonUtils.getPk(row.getDynamicObject("employee")));
            //管控单据类型
            List<String> empCltList = new ArrayList<>();
            // Keeps a separate copy of the default bill kinds, so the period's used amount can
            // cover all three even after a bill-kind filter has narrowed empCltList.
            List<String> allempCltList = new ArrayList<>();
            empCltList.add("1");
            empCltList.add("2");
            empCltList.add("3");

            reimAmountBO.setEmpCtlBill(empCltList);
            allempCltList.addAll(empCltList);
            //管控科目
            reimAmountBO.setExpenseItemId(ErCommonUtils.getPk(expenseItem));
            reimAmountBO.setCtrlMode("1");
            //释放方式
            String controlMethod = expenseItem.get("reimburseamountctlmethod").toString();
            reimAmountBO.setCtrlMethod(controlMethod);

            reimAmountBO.setItem(row);
            String personCtrlCurrency = SystemParamterUtil.getPersonCtlCurrency(ErCommonUtils.getPk(row.getDynamicObject("company")));
            // The row's currency id is passed for both currency arguments, together with the
            // company's personal-control currency parameter.
            QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, personCtrlCurrency, ErCommonUtils.getPk(row.getDynamicObject("currency")), ErCommonUtils.getPk(row.getDynamicObject("currency")));
            // 报表行中年度
            int year = Integer.parseInt(row.get("year").toString());

            YearMonth yearMonth = YearMonth.now();// 当前期间  默认
            // A row year other than the current year is evaluated at its December; the current
            // year uses today's month.
            if (year != yearMonth.getYear()) {
                // 指定的年，月取12月
                yearMonth = YearMonth.of(year, 12);
            }

            // 过滤条件有： 期间选择（LM 当前期间减一个月），单据类型
            List<QFilter> qFilters = queryParam.getFilter().getQFilters();
            if (!CollectionUtils.isEmpty(qFilters)) {
                Optional<QFilter> dateYearFilterOptional = qFilters.stream().filter(filter -> "dateyear_filter".equals(filter.getProperty())).findAny();
                if (dateYearFilterOptional.isPresent()) {
                    QFilter dateYearFilter = dateYearFilterOptional.get();
                    String value = String.valueOf(dateYearFilter.getValue());
                    // LM moves the period back one month, from the current month to the one
                    // before, or from December to November for a past year.
                    if (StringUtils.isNotBlank(value) && value.contains("LM")) {//如果是上月处理
                        yearMonth = yearMonth.minusMonths(1L);
                    }
                }

                Optional<QFilter> billKindFilterOptional = qFilters.stream().filter(filter -> "billkind_filter".equals(filter.getProperty())).findAny();
                if (billKindFilterOptional.isPresent()) {
                    QFilter billKindFilter = billKindFilterOptional.get();
                    String value = String.valueOf(billKindFilter.getValue());
                    // A bill-kind filter replaces the three default kinds with its single value
                    // for the yearly used amount and the period quota; the period's used amount
                    // later switches back to all three.
                    empCltList.clear();
                    empCltList.add(value);
                    reimAmountBO.setEmpCtlBill(empCltList);
                }
            }

            // 额度期间
            LocalDate start = LocalDate.of(yearMonth.getYear(), 1, 1);
            // The year-to-date range starts on January 1 of the period's year and ends today, or
            // on December 31 for a past year. When LM moved January back to December, the start
            // falls in the previous year while the end stays today.
            LocalDate end = LocalDate.now();
            if (year != Year.now().getValue()) {
                // 如果不是同一年，取指定年的12月31日
                end = LocalDate.of(year, 12, 31);
            }
            // The control mode is obtained once for this BO and reused for every query below; each
            // result depends on the BO fields changed between the calls.
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(reimAmountBO);

            reimAmountBO.setHappenDatePeriod(new LocalDate[]{start, end});
            BigDecimal thisYearUsedAmount = quotaCtrlMode.getReimedAmount(reimAmountBO);
            row.set("thisyearusedamount", thisYearUsedAmount);

            // 清空期间区间，改按本期计算
            reimAmountBO.setHappenDatePeriod(new HashMap());
            // From here the queries use the single month in yearMonth; the period range was
            // replaced with an empty map just before.
            reimAmountBO.setHappenDate(yearMonth);
            // 上限金额
            BigDecimal thisTermAmount = quotaCtrlMode.getQuotaAmount(reimAmountBO);
            row.set("thistermamount", thisTermAmount);

            // 已用额度
            reimAmountBO.setEmpCtlBill(allempCltList);
            // The period's used amount covers bill kinds 1, 2 and 3, while thistermamount above
            // was read with the possibly filtered list.
            BigDecimal thisTermUsedAmount = quotaCtrlMode.getReimedAmount(reimAmountBO);
            // 剩余额度为负数时按0
            BigDecimal thisTermBalanceAmount = BigDecimal.ZERO;
            // A null quota leaves the balance at zero. Otherwise the balance is quota minus used,
            // floored at zero: quota 1000 and used 1200 give -200, which is stored as 0.
            if (thisTermAmount != null) {
                thisTermBalanceAmount = thisTermAmount.subtract(thisTermUsedAmount);
            }
            if (BigDecimal.ZERO.compareTo(thisTermBalanceAmount) > 0) {
                thisTermBalanceAmount = BigDecimal.ZERO;
            }
            row.set("thistermbalanceamount", thisTermBalanceAmount);

            BigDecimal thisTermUnFreedAmount = BigDecimal.ZERO;
            // For monthly and accumulative release, the unfreed amount is the full quota without
            // the release ratio minus the released quota. In the monthly branch, a null full quota
            // or released quota leaves it at zero.
            if (StringUtils.equals(controlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue())) {
                // The flag is set only after thisTermAmount was read, so the released quota is
                // unaffected. For example, a full quota of 1200 and a released quota of 500 give
                // 700 unfreed.
                reimAmountBO.setIsByFreedRatio(false);
                BigDecimal termAmount = quotaCtrlMode.getQuotaAmount(reimAmountBO);
                if (termAmount != null && thisTermAmount != null) {
                    thisTermUnFreedAmount = termAmount.subtract(thisTermAmount);
                }
            }
            if (StringUtils.equals(controlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Accumulative.getValue())) {
                reimAmountBO.setIsByFreedRatio(false);
                BigDecimal termAmount = quotaCtrlMode.getQuotaAmount(reimAmountBO);
                if (termAmount != null) {
                    thisTermUnFreedAmount = termAmount.subtract(thisTermAmount);
                }
            }
            // A control method matching neither constant leaves the unfreed amount at zero.
            row.set("thistermunfreedamount", thisTermUnFreedAmount);
        }
    }

    /**
     * 部门额度：
     * 当期上限金额：科目控制额度的本期额度。
     * 当期剩余额度：=当期上限金额-本期已用额度，为负时按0。
     */
    protected void processRowDataForDepartmental(DynamicObject row, ReportQueryParam queryParam) {
        // Same flow as the personal routine, but keyed to the row's department with control mode 2
        // and the company's department-control currency, and it computes no unfreed amount.
        DynamicObject expenseItem = row.getDynamicObject("expenseitem");
        if (expenseItem != null) {
            int reimburseAmountCtlCount = expenseItem.getInt("reimburseamountctlcount");
            row.set("controlcount", reimburseAmountCtlCount);
            //控制科目已报费用
            QuotaAmountBO reimAmountBO = new QuotaAmountBO();
            reimAmountBO.setCompanyId(ErCommonUtils.getPk(row.getDynamicObject("company")));
            //部门id
            reimAmountBO.setUserOrDeptId(ErCommonUtils.getPk(row.getDynamicObject("dept")));
            List<String> allempCltList = new ArrayList<>();
            //管控单据类型
            List<String> deptCltList = new ArrayList<>();
            deptCltList.add("1");
            deptCltList.add("2");
            deptCltList.add("3");
            reimAmountBO.setDeptCtlBill(deptCltList);
            allempCltList.addAll(deptCltList);
            //管控科目
            reimAmountBO.setExpenseItemId(ErCommonUtils.getPk(expenseItem));
            reimAmountBO.setCtrlMode("2");
            //释放方式
            String controlMethod = expenseItem.get("reimburseamountctlmethod").toString();
            reimAmountBO.setCtrlMethod(controlMethod);

            String deptCtrlCurrency = SystemParamterUtil.getDeptCtlCurrency(ErCommonUtils.getPk(row.getDynamicObject("company")));
            QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, deptCtrlCurrency, ErCommonUtils.getPk(row.getDynamicObject("currency")), ErCommonUtils.getPk(row.getDynamicObject("currency")));

            // 报表行中年度
            int year = Integer.parseInt(row.get("year").toString());

            YearMonth yearMonth = YearMonth.now();// 当前期间  默认
            if (year != yearMonth.getYear()) {
                // 指定的年，月取12月
                yearMonth = YearMonth.of(year, 12);
            }

            // 过滤条件有： 期间选择（LM 当前期间减一个月），单据类型
            List<QFilter> qFilters = queryParam.getFilter().getQFilters();
            if (!CollectionUtils.isEmpty(qFilters)) {
                Optional<QFilter> dateYearFilterOptional = qFilters.stream().filter(filter -> "dateyear_filter".equals(filter.getProperty())).findAny();
                if (dateYearFilterOptional.isPresent()) {
                    QFilter dateYearFilter = dateYearFilterOptional.get();
                    String value = String.valueOf(dateYearFilter.getValue());
                    if (StringUtils.isNotBlank(value) && value.contains("LM")) {//如果是上月处理
                        yearMonth = yearMonth.minusMonths(1L);
                    }
                }

                Optional<QFilter> billKindFilterOptional = qFilters.stream().filter(filter -> "billkind_filter".equals(filter.getProperty())).findAny();
                if (billKindFilterOptional.isPresent()) {
                    QFilter billKindFilter = billKindFilterOptional.get();
                    String value = String.valueOf(billKindFilter.getValue());
                    deptCltList.clear();
                    deptCltList.add(value);
                    reimAmountBO.setDeptCtlBill(deptCltList);
                }
            }
            // 额度期间
            LocalDate start = LocalDate.of(yearMonth.getYear(), 1, 1);
            LocalDate end = LocalDate.now();
            if (year != Year.now().getValue()) {
                // 如果不是同一年，取指定年的12月31日
                end = LocalDate.of(year, 12, 31);
            }
            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(reimAmountBO);

            reimAmountBO.setHappenDatePeriod(new LocalDate[]{start, end});
            BigDecimal thisYearUsedAmount = quotaCtrlMode.getReimedAmount(reimAmountBO);
            row.set("thisyearusedamount", thisYearUsedAmount);

            // 清空期间区间，改按本期计算
            reimAmountBO.setHappenDatePeriod(new HashMap());
            reimAmountBO.setHappenDate(yearMonth);
            // Both bill lists are reset to all three kinds before the period quota and used
            // amount. A bill-kind filter therefore narrows only thisyearusedamount here, whereas
            // in the personal routine it also narrows the quota.
            reimAmountBO.setEmpCtlBill(allempCltList);
            reimAmountBO.setDeptCtlBill(allempCltList);
            // 上限金额
            BigDecimal thisTermAmount = quotaCtrlMode.getQuotaAmount(reimAmountBO);
            row.set("thistermamount", thisTermAmount);

            // 已用额度
            BigDecimal thisTermUsedAmount = quotaCtrlMode.getReimedAmount(reimAmountBO);
            // 剩余额度为负数时按0
            BigDecimal thisTermBalanceAmount = BigDecimal.ZERO;
            // The balance is floored at zero as in the personal routine, and a null quota leaves
            // it at zero.
            if (thisTermAmount != null) {
                thisTermBalanceAmount = thisTermAmount.subtract(thisTermUsedAmount);
            }
            if (BigDecimal.ZERO.compareTo(thisTermBalanceAmount) > 0) {
                thisTermBalanceAmount = BigDecimal.ZERO;
            }
            row.set("thistermbalanceamount", thisTermBalanceAmount);
        }
    }

    /**
     * 用于处理行数据、供子类重写
     *
     * @param row
     * @param queryParam
     */
    public void processRowData(DynamicObject row, ReportQueryParam queryParam) {
    }

    /**
     * A null or unknown entity id falls through to the finance service, because StringUtils.equals
     * treats null as unequal to any non-null string.
     */
    public static AbstractAmountQueryService getImplService(String entityId) {
        if (StringUtils.equals("er_employee_amount_query", entityId)) {
            return new EmployeeAmountQueryService();
        }
        if (StringUtils.equals("er_finance_amount_query", entityId)) {
            return new FinanceAmountQueryService();
        }

        //默认返回个人额度
        return new FinanceAmountQueryService();
    }
}
