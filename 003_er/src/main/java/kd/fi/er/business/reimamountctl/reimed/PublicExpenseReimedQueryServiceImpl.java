/*
 * Does the same already-reimbursed lookup as the daily-bill version, but against public
 * (corporate) reimbursement bills. A filter built from the quota BO selects matching rows, and the
 * rows are either summed into one amount or turned into detail beans. The person filter matches
 * the bill's applier. The department filter matches the entry's control department and, when
 * present, the same status, exclusion, date-window and currency limits. The class keeps no state;
 * each call builds its own filter and query.
 */
package kd.fi.er.business.reimamountctl.reimed;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodFactory;
import kd.fi.er.business.reimamountctl.method.QuotaCtlMethodService;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.model.WrappedObject;

public class PublicExpenseReimedQueryServiceImpl implements ReimedQueryService {

    /**
     * 计算员工已报销
     */
    @Override
    public BigDecimal queryEmpReimedAmount(QuotaAmountBO reimAmountBO) {
        // The person total is computed over bills filed by the given applier.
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
     * Sums the amount column that the BO names over every matching row, starting from zero. An
     * empty result returns zero. Rows of 200 and 30 give 230.
     */
    private BigDecimal getReimedAmount(QuotaAmountBO reimAmountBO, QFilter qFilter) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(PublicExpenseReimedQueryServiceImpl.class.getCanonicalName(), "er_publicreimbursebill",
                "id,expenseentryentity," + reimAmountBO.getExpenseAmountKey(), new QFilter[]{qFilter}, null);
        // The total lives in a wrapper because the forEach lambda can only capture effectively
        // final locals.
        WrappedObject<BigDecimal> wo = new WrappedObject<>(BigDecimal.ZERO);
        dataSet.forEach(data -> {
            BigDecimal amount = data.getBigDecimal(reimAmountBO.getExpenseAmountKey());
            wo.setValue(wo.getValue().add(amount));
        });
        // The data set is released once iteration ends; the sum is already complete by then.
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
        // The display name here comes from the entity type's metadata rather than the form
        // configuration, resolved once in the current locale.
        String formName = MetadataServiceHelper.getDataEntityType("er_publicreimbursebill").getDisplayName().getLocaleValue();
        DataSet dataSet = QueryServiceHelper.queryDataSet(PublicExpenseReimedQueryServiceImpl.class.getCanonicalName(), "er_publicreimbursebill",
                "id,billno,expenseentryentity,expenseentryentity.happendate," + quotaAmountBO.getExpenseAmountKey(), new QFilter[]{queryFilter}, null);
        List<ReimburseAmountDetailBean> deptExpenseReimedBills = new ArrayList<>(16);
        // One bean per returned row, tagged with this bill type's PC and mobile form keys, its id
        // and number, the entry happen date and the amount read through the BO's key.
        dataSet.forEach(data -> {
            ReimburseAmountDetailBean reimburseAmountDetailBean = new ReimburseAmountDetailBean();
            reimburseAmountDetailBean.setMetaKey("er_publicreimbursebill");
            reimburseAmountDetailBean.setMobFormKey("er_publicreimbursebill_mob");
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
        QFilter
            otherFilter = QFilter.of("applier=?", quotaAmountBO.getUserOrDeptId());
        // The company scope comes from the same person-control helper, keyed by the BO's company
        // id.
        otherFilter = otherFilter.and
            (ReimburseControlUtils.getPersonReimCtlCompanyQFilter(quotaAmountBO.getCompanyId()));
        List<Long> notInIds = quotaAmountBO.getNotInIds();
        //排除指定单据
        if (notInIds != null && !notInIds.isEmpty())
        {
            // Exclusion applies only to a non-empty id list; null or empty adds no condition.
            otherFilter.and(new QFilter("id", "not in", notInIds));
        }
        QFilter qFilter = QFilter.of("expenseentryentity.expenseitem = ? ",quotaAmountBO.getExpenseItemId());
        //增加业务状态限制
        QFilter billStatusFilter = new QFilter("billstatus", "in", BILL_STATUS_WITH_REIMBURSE);
        // The date window depends on the control method chosen in the BO; each method supplies its
        // own start/end map.
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory
                .get(quotaAmountBO.getCtrlMethod());
        //增加发生日限制
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService
                .genHappenDatePeriod(quotaAmountBO);
        // When the method returns no window, every happen date qualifies. Otherwise entries are
        // kept whose happen date lies between start and end, inclusive at both ends.
        if (happenDatePeriod != null) {
            otherFilter.and(QFilter.of(
                    "expenseentryentity.happendate >= ? and expenseentryentity.happendate <= ?",
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("start")),
                    ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("end"))));
        }
        // The final filter is expense item AND bill status AND applier/company/exclusion/date AND
        // currency, with the currency column named by the BO.
        QFilter keyQFilter = qFilter.and(billStatusFilter).and(otherFilter)
                .and(new QFilter(quotaAmountBO.getExpenseCurrencyKey(), "=", quotaAmountBO.getCurrencyId()));
        return keyQFilter;
    }

    @Override
    public QFilter getDeptQueryFilter(QuotaAmountBO quotaAmountBO) {
        // The department filter always starts from the expense item.
        QFilter qFilter = QFilter.of("expenseentryentity.expenseitem = ?", quotaAmountBO.getExpenseItemId());
        // Without a department id the filter is not narrowed by department.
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

        // The currency equality is added last, using the BO's currency field name and id.
        qFilter.and(new QFilter(quotaAmountBO.getExpenseCurrencyKey(), "=", quotaAmountBO.getCurrencyId()));
        return qFilter;
    }
}
