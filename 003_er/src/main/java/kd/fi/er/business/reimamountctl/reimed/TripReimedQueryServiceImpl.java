/*
 * Totals and lists the amounts already reimbursed on travel reimbursement bills
 * (er_tripreimbursebill) for one person or one quota-control department, as input to quota
 * control. Each public query first builds a QFilter from the QuotaAmountBO with getEmpQueryFilter
 * or getDeptQueryFilter. It then hands the filter to getReimedAmount, which sums the amount field
 * named by getTripAmountKey, or to getReimedBill, which turns each returned row into a
 * ReimburseAmountDetailBean. Both filters require the expense item, a bill status in
 * BILL_STATUS_WITH_REIMBURSE and the currency, and can add an excluded-id list and a happen-date
 * window chosen by the control method.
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

public class TripReimedQueryServiceImpl implements ReimedQueryService {
    @Override
    public BigDecimal queryEmpReimedAmount(QuotaAmountBO reimAmountBO) {
        QFilter empQueryFilter = getEmpQueryFilter(reimAmountBO);
        return getReimedAmount(reimAmountBO, empQueryFilter);
    }

    @Override
    public BigDecimal queryDeptReimedAmount(QuotaAmountBO reimAmountBO) {
        QFilter deptQueryFilter = getDeptQueryFilter(reimAmountBO);
        return getReimedAmount(reimAmountBO, deptQueryFilter);
    }

    /**
     * Sums the field named by getTripAmountKey over every row the filter returns; the select list
     * includes the trip entry and its detail entry alongside the amount field. For example,
     * matching rows of 300 and 200 give 500.
     */
    private BigDecimal getReimedAmount(QuotaAmountBO reimAmountBO, QFilter queryFilter) {
        DataSet dataSet = QueryServiceHelper.queryDataSet(TripReimedQueryServiceImpl.class.getCanonicalName(),
                "er_tripreimbursebill", "id,tripentry,tripentry.entryentity,"+reimAmountBO.getTripAmountKey(),
                new QFilter[]{queryFilter}, null);
        // The running total lives in a WrappedObject because the forEach lambda cannot reassign a
        // local variable; starting at zero means an empty result returns zero.
        WrappedObject<BigDecimal> wo = new WrappedObject<>(BigDecimal.ZERO);
        dataSet.forEach(data -> {
            BigDecimal amount = data.getBigDecimal(reimAmountBO.getTripAmountKey());
            wo.setValue(wo.getValue().add(amount));
        });
        // The DataSet is closed only after iteration has finished, since its rows are read inside
        // forEach.
        dataSet.close();
        return wo.getValue();
    }

    @Override
    public List<ReimburseAmountDetailBean> queryEmpReimedBill(QuotaAmountBO quotaAmountBO){
        QFilter empQueryFilter = getEmpQueryFilter(quotaAmountBO);
        return getReimedBill(quotaAmountBO,empQueryFilter);
    }

    @Override
    public List<ReimburseAmountDetailBean> queryDeptReimedBill(QuotaAmountBO quotaAmountBO) {
        QFilter deptQueryFilter = getDeptQueryFilter(quotaAmountBO);
        return getReimedBill(quotaAmountBO,deptQueryFilter);
    }

    /**
     * Builds one detail bean per returned row so callers can list which bills used the quota. The
     * bill caption is read once before the loop and is shared by every bean.
     */
    private List<ReimburseAmountDetailBean> getReimedBill(QuotaAmountBO quotaAmountBO, QFilter queryFilter){
        String formName = FormMetadataCache.getFormConfig("er_tripreimbursebill").getCaption().getLocaleValue();
        DataSet dataSet = QueryServiceHelper.queryDataSet(TripReimedQueryServiceImpl.class.getCanonicalName(),
                "er_tripreimbursebill", "id,billno,tripentry,tripentry.entryentity,tripentry.entryentity.travelhappendate,"+quotaAmountBO.getTripAmountKey(),
                new QFilter[]{queryFilter}, null);
        List<ReimburseAmountDetailBean> deptReimedBills=new ArrayList<>(16);
        dataSet.forEach(data -> {
            ReimburseAmountDetailBean reimburseAmountDetailBean=new ReimburseAmountDetailBean();
            reimburseAmountDetailBean.setMetaKey("er_tripreimbursebill");
            reimburseAmountDetailBean.setMobFormKey("er_tripreimbursebill_mob");
            reimburseAmountDetailBean.setBillName(formName);
            reimburseAmountDetailBean.setBillId(data.getLong("id"));
            reimburseAmountDetailBean.setBillno(data.getString("billno"));
            // The happen date comes from the trip detail entry and is converted from Date to
            // LocalDate; the amount uses the same field key as getReimedAmount, so the listed
            // amounts add up to that method's total.
            reimburseAmountDetailBean.setHappenedDate(ErCommonUtils.getLocalDateFromDate(data.getDate("tripentry.entryentity.travelhappendate")));
            reimburseAmountDetailBean.setReimburseAmount(data.getBigDecimal(quotaAmountBO.getTripAmountKey()));
            deptReimedBills.add(reimburseAmountDetailBean);
        });
        dataSet.close();
        return deptReimedBills;
    }
    /**
     * Person filter: matches bills where the given id is among the trip travelers, limits them to
     * the quota control company's scope from ReimburseControlUtils, and then joins the item,
     * status and currency conditions.
     */
    @Override
    public QFilter getEmpQueryFilter(QuotaAmountBO quotaAmountBO) {
        // 按出差人过滤
        QFilter otherFilter = QFilter.of("tripentry.entryentity.trip2travelers.fbasedataid=?", quotaAmountBO.getUserOrDeptId());
        // 只在管控公司范围内查询
        otherFilter = otherFilter.and(ReimburseControlUtils.getPersonReimCtlCompanyQFilter(quotaAmountBO.getCompanyId()));
        // 排除指定的单据
        List<Long> notInIds = quotaAmountBO.getNotInIds();
        // A null or empty notInIds adds no exclusion; DailyReimQuotaValidate passes the bill being
        // validated, so that bill's stored amounts are not read back while its entries are checked
        // separately.
        if (notInIds != null && !notInIds.isEmpty()) {
            otherFilter.and(new QFilter("id", "not in", notInIds));
        }
        QFilter qFilter = QFilter.of("tripentry.entryentity.travelexpenseitem = ? ", quotaAmountBO.getExpenseItemId());

        QFilter billStatusFilter = new QFilter("billstatus", "in", BILL_STATUS_WITH_REIMBURSE);

        // The control method chosen by getCtrlMethod decides the date window. A null map means no
        // date restriction; otherwise travelhappendate must lie between start and end, both
        // inclusive.
        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        @SuppressWarnings("unchecked")
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);
        if (happenDatePeriod != null) {
            otherFilter.and(QFilter.of("tripentry.entryentity.travelhappendate >= ? and tripentry.entryentity.travelhappendate <= ? "
                    , ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("start")), ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("end"))));
        }

        // qFilter is the root the other conditions are joined onto, so a bill matches only when
        // the expense item, status, person/company/date conditions and the currency field named by
        // getTripCurrencyKey all hold.
        QFilter keyQFilter = qFilter.and(billStatusFilter)
                .and(otherFilter)
                .and(new QFilter(quotaAmountBO.getTripCurrencyKey(),"=",quotaAmountBO.getCurrencyId()));
        return keyQFilter;
    }

    /**
     * Department filter: it has the same shape as the person filter but matches the entry's quota
     * control department, and it adds no company-scope condition.
     */
    @Override
    public QFilter getDeptQueryFilter(QuotaAmountBO quotaAmountBO) {

        // 取指定配额控制部门
        QFilter otherFilter = QFilter.of("tripentry.entryentity.travelquotactldept=?", quotaAmountBO.getUserOrDeptId());
        // 排除指定的单据
        List<Long> notInIds = quotaAmountBO.getNotInIds();
        if (notInIds != null && !notInIds.isEmpty()) {
            otherFilter.and(new QFilter("id", "not in", notInIds));
        }

        QFilter qFilter = QFilter.of("tripentry.entryentity.travelexpenseitem = ? ", quotaAmountBO.getExpenseItemId());
        QFilter billStatusFilter = new QFilter("billstatus", "in", BILL_STATUS_WITH_REIMBURSE);

        QuotaCtlMethodService quotaCtlMethodService = QuotaCtlMethodFactory.get(quotaAmountBO.getCtrlMethod());
        @SuppressWarnings("unchecked")
        Map<String, LocalDate> happenDatePeriod = quotaCtlMethodService.genHappenDatePeriod(quotaAmountBO);
        if (happenDatePeriod != null) {
            otherFilter.and(QFilter.of("tripentry.entryentity.travelhappendate >= ? and tripentry.entryentity.travelhappendate <= ? "
                    , ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("start")), ErCommonUtils.getDateFromLocalDate(happenDatePeriod.get("end"))));
        }

        QFilter keyQFilter = qFilter.and(billStatusFilter)
                .and(otherFilter)
                .and(new QFilter(quotaAmountBO.getTripCurrencyKey(),"=",quotaAmountBO.getCurrencyId()));
        return keyQFilter;
    }

}
