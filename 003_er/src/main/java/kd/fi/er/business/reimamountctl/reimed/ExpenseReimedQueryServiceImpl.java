/*
 * Works out how much has already been reimbursed on daily reimbursement bills, for one person or
 * one department, within one expense item and currency. The BO passed in drives it:
 * getEmpQueryFilter or getDeptQueryFilter turns the BO into a query filter. getReimedAmount then
 * sums the matching amounts, and getReimedBill returns one detail bean per matching row instead.
 * The control method picked from the BO decides the happen-date window, and the BO names the
 * amount and currency fields to read. The class keeps no state between calls.
 */
package kd.fi.er.business.reimamountctl.reimed;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodFactory;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodService;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.model.WrappedObject;

public class ExpenseReimedQueryServiceImpl implements ReimedQueryService {

    /**
     * 计算员工已报销
     */
    @Override
    public BigDecimal queryEmpReimedAmount(QuotaAmountBO reimAmountBO) {
        // Goes through the person filter, which matches the reimburser on each expense entry
        // rather than a bill-header field.
        QFilter empQueryFilter = getEmpQueryFilter(reimAmountBO);
        return getReimedAmount(reimAmountBO, empQueryFilter);
    }

    /**
     * 部门已报销
     */
    @Override
    public BigDecimal queryDeptReimedAmount(QuotaAmountBO reimAmountBO) {
        QFilter deptQueryFilter = getDeptQueryFilter(reimAmountBO);
        return getReimedAmount(reimAmountBO, deptQueryFilter);
    }

    /**
     * Reads only the amount column that the BO names and adds it row by row from zero. For
     * example, rows of 100 and 50.5 give 150.5, and no matching rows give BigDecimal.ZERO.
     */
    private BigDecimal getReimedAmount(QuotaAmountBO reimAmountBO, QFilter qFilter) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(ExpenseReimedQueryServiceImpl.class.getCanonicalName(), "er_dailyreimbursebill",
                "id,expenseentryentity," + reimAmountBO.getExpenseAmountKey(), new QFilter[]{qFilter}, null);
        // A lambda can't reassign a local variable, so the running total is held in a mutable
        // wrapper.
        WrappedObject<BigDecimal> wo = new WrappedObject<>(BigDecimal.ZERO);
        dataSet.forEach(data -> {
            BigDecimal amount = data.getBigDecimal(reimAmountBO.getExpenseAmountKey());
            wo.setValue(wo.getValue().add(amount));
        });
        // The data set is closed only after the whole sum is built, because the loop reads from it
        // lazily.
        dataSet.close();
        return wo.getValue();
    }

    @Override
    public List<ReimburseAmountDetailBean> queryEmpReimedBill(QuotaAmountBO quotaAmountBO) {
        QFilter empQueryFilter = getEmpQueryFilter(quotaAmountBO);
        return getReimedBill(quotaAmountBO, empQueryFilter);
    }

    @Override
    public List<ReimburseAmountDetailBean> queryDeptReimedBill(QuotaAmountBO quotaAmountBO) {
        QFilter deptQueryFilter = getDeptQueryFilter(quotaAmountBO);
        return getReimedBill(quotaAmountBO, deptQueryFilter);
    }

    private List<ReimburseAmountDetailBean> getReimedBill(QuotaAmountBO quotaAmountBO, QFilter queryFilter) {
        // The bill caption is resolved once, in the current locale, and every bean built below
        // shares it.
        String formName = FormMetadataCache.getFormConfig("er_dailyreimbursebill").getCaption().getLocaleValue();
        DataSet dataSet = QueryServiceHelper.queryDataSet(ExpenseReimedQueryServiceImpl.class.getCanonicalName(), "er_dailyreimbursebill",
                "id,billno,expenseentryentity,expenseentryentity.happendate," + quotaAmountBO.getExpenseAmountKey(), new QFilter[]{queryFilter}, null);
        List<ReimburseAmountDetailBean> deptExpenseReimedBills = new ArrayList<>(16);
        // Each row becomes its own bean, with fixed PC and mobile form keys so a caller can open
        // the source bill. The happen date comes from the expense entry, so one bill can show up
        // more than once.
        dataSet.forEach(data -> {
            ReimburseAmountDetailBean reimburseAmountDetailBean = new ReimburseAmountDetailBean();
            reimburseAmountDetailBean.setMetaKey("er_dailyreimbursebill");
            reimburseAmountDetailBean.setMobFormKey("er_dailyreimbursebill_mob");
            reimburseAmountDetailBean.setBillName(formName);
            reimburseAmountDetailBean.setBillId(data.getLong("id"));
            reimburseAmountDetailBean.setBillno(data.getString("billno"));
            reimburseAmountDetailBean.setHappenedDate(ErCommonUtils.getLocalDateFromDate(data.getDate("expenseentryentity.happendate")));
            reimburseAmountDetailBean.setReimburseAmount(data.getBigDecimal(quotaAmountBO.getExpenseAmountKey()));
            deptExpenseReimedBills.add(reimburseAmountDetailBean);
        });
        dataSet.close();
        return deptExpenseReimedBills;
    }

    @Override
    public QFilter getEmpQueryFilter(QuotaAmountBO quotaAmountBO) {
        // The person side keys on the entry-level reimburser, so an entry counts toward whoever it
        // was reimbursed for, not who filed the bill.
        QFilter
            otherFilter = QFilter.of("expenseentryentity.reimburser=?", quotaAmountBO.getUserOrDeptId());
        // A company restriction from the person-control helper is added, built from the BO's
        // company id.
        otherFilter = otherFilter.and
            (ReimburseControlUtils.getPersonReimCtlCompanyQFilter(quotaAmountBO.getCompanyId()));
        List<Long> notInIds = quotaAmountBO.getNotInIds();
        //排除指定单据
        if (notInIds != null && !notInIds.isEmpty())
        {
            // Named bill ids are excluded only when the list holds at least one id; a null or
            // empty list leaves every bill in scope.
            otherFilter.and(new QFilter("id", "not in", notInIds));
        }
        QFilter qFilter = QFilter.of("expenseentryentity.expenseitem = ? ",quotaAmountBO.getExpenseItemId());
        //增加业务状态限制
        QFilter billStatusFilter = new QFilter("billstatus", "in", BILL_STATUS_WITH_REIMBURSE);
        // The control method in the BO picks the service that decides which happen-date window
        // applies to this quota.
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory
                .get(quotaAmountBO.getCtrlMethod());
        //增加发生日限制
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService
                .genHappenDatePeriod(quotaAmountBO);
        // A null map means no date limit. Otherwise both bounds are inclusive: with start on the
        // 1st and end on the 31st, entries dated on the 1st and on the 31st both count.
        if (happenDatePeriod != null) {
            otherFilter.and(QFilter.of(
                    "expenseentryentity.happendate >= ? and expenseentryentity.happendate <= ?",
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("start")),
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("end"))));
        }
        // Expense item, status, person/company/date and currency are combined with AND; the
        // currency field name comes from the BO, so the caller decides which currency column is
        // compared.
        QFilter keyQFilter = qFilter.and(billStatusFilter).and(otherFilter)
                .and(new QFilter(quotaAmountBO.getExpenseCurrencyKey(), "=", quotaAmountBO.getCurrencyId()));
        return keyQFilter;
    }

    @Override
    public QFilter getDeptQueryFilter(QuotaAmountBO quotaAmountBO) {
        QFilter qFilter = QFilter.of("expenseentryentity.expenseitem = ?", quotaAmountBO.getExpenseItemId());
        // With no department id the department condition is dropped, and the sum then covers the
        // expense item across every department.
        if (quotaAmountBO.getUserOrDeptId() != null) {
            qFilter.and(QFilter.of("expenseentryentity.reimctldept=? ", quotaAmountBO.getUserOrDeptId()));
        }
        //增加业务状态
        qFilter.and(new QFilter("billstatus", "in", BILL_STATUS_WITH_REIMBURSE));
        //排除指定单据
        List<Long> notInIds = quotaAmountBO.getNotInIds();
        if (notInIds != null && !notInIds.isEmpty()) {
            qFilter.and(new QFilter("id", "not in", notInIds));
        }
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory
                .get(quotaAmountBO.getCtrlMethod());
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);

        if (happenDatePeriod != null) {
            qFilter.and(QFilter.of(
                    "expenseentryentity.happendate >= ? and expenseentryentity.happendate <= ?",
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("start")),
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("end"))));
        }

        // The currency check comes last; as on the person side, it uses the caller's field name
        // and currency id.
        qFilter.and(new QFilter(quotaAmountBO.getExpenseCurrencyKey(), "=", quotaAmountBO.getCurrencyId()));
        return qFilter;
    }
}
