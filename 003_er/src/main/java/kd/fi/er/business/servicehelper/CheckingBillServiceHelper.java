/*
 * Supports settlement of business-travel checking bills. It computes the calendar-month checking
 * period, refreshes a checking header's audit status from its details, and turns the audited,
 * unlinked checking details of a period into pay records. createCheckingPayBill loads the details,
 * groups them, and calls createPayBill once per group. createPayBill saves a pay record and writes
 * its id back onto each detail, so later runs skip those details. getCheckDateRange and toDate
 * supply the period bounds used by the query and stored on each pay record.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.order.ErAllCheckingBillConstant;
import kd.fi.er.common.order.ErCheckingPayBillConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * 商旅对账：对账期间、对账单头状态、按对账结果生成商旅付款记录（er_checkingpaybill）
 */
public class CheckingBillServiceHelper {

    private static final Log logger = LogFactory.getLog(CheckingBillServiceHelper.class);

    /**
     * 对账单头
     */
    private static final String CHECKING_HEADER = "er_checkingbill";

    /**
     * 已审核
     */
    private static final String AUDITED = "C";

    /**
     * 未审核
     */
    private static final String NOT_AUDITED = "A";

    /**
     * 生成付款记录的结果：0 对账或审核未完成，1 成功，2 失败
     */
    public static final int RESULT_NOT_FINISHED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * 对账明细对应的订单
     */
    private static final Map<String, String> CHECKING_TO_ORDER = new HashMap<>(4);

    static {
        // Maps a checking detail's form id to the order form stored on the pay record; an unmapped
        // form id stores null.
        CHECKING_TO_ORDER.put("er_planecheckingbill", "er_planebill");
        CHECKING_TO_ORDER.put("er_hotelcheckingbill", "er_hotelbill");
        CHECKING_TO_ORDER.put("er_traincheckingbill", "er_trainbill");
        CHECKING_TO_ORDER.put("er_vehiclecheckingbill", "er_vehiclebill");
    }

    private CheckingBillServiceHelper() {
    }

    /**
     * 对账期间（自然月）
     */
    public static class CheckDateRange {

        private final Date startDate;

        private final Date endDate;

        public CheckDateRange(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }

    /**
     * 日期所在月的对账期间：当月第一天 0 点到最后一天 23:59:59
     */
    public static CheckDateRange getCheckDateRange(Date periodDate) {
        LocalDate date = ErCommonUtils.getLocalDateFromDate(periodDate == null ? new Date() : periodDate);
        YearMonth month = YearMonth.from(date);
        Date start = ErCommonUtils.getDateFromLocalDate(month.atDay(1));
        // The end is one second before the midnight that starts the next month, so a 30-day month
        // runs from day 1 00:00:00 to day 30 23:59:59. A null date uses the current month.
        Date end = new Date(ErCommonUtils.getDateFromLocalDate(month.atEndOfMonth().plusDays(1)).getTime() - 1000L);
        return new CheckDateRange(start, end);
    }

    /**
     * 按对账单的全部明细更新对账单头的状态：明细全部审核时为已审核，否则为未审核
     */
    public static void updatCheckingHeaderBillStatus(DynamicObject checkingDetail) {
        String checkingBillNum = checkingDetail.getString("checkingbillnum");
        if (StringUtils.isBlank(checkingBillNum)) {
            return;
        }
        DynamicObject header = BusinessDataServiceHelper.loadSingle(CHECKING_HEADER, "id,billno,billstatus",
                new QFilter[]{new QFilter("billno", "=", checkingBillNum)});
        if (header == null) {
            logger.info("对账单不存在：" + checkingBillNum);
            return;
        }
        DynamicObject[] details = BusinessDataServiceHelper.load(ErAllCheckingBillConstant.ENTITY_NAME, "id,billstatus",
                new QFilter[]{new QFilter("checkingbillnum", "=", checkingBillNum)});
        // A header with no details at all is set to not audited, since allMatch alone would be
        // true on an empty array.
        boolean allAudited = details.length > 0
                && Arrays.stream(details).allMatch(detail -> AUDITED.equals(detail.getString("billstatus")));
        header.set("billstatus", allAudited ? AUDITED : NOT_AUDITED);
        SaveServiceHelper.save(new DynamicObject[]{header});
    }

    /**
     * 按对账结果生成商旅付款记录：对账期间（period）内、公司（company，可空）的已审核对账明细，
     * 按公司、服务商、业务类型、订单类型汇总，一组一条付款记录
     *
     * @param returnData 设置界面返回的参数
     * @return 0 对账或审核未完成，1 成功，2 失败
     */
    public static int createCheckingPayBill(Map<String, Object> returnData) {
        try {
            // An absent or blank period falls back to the current date through toDate, so the
            // current month is queried.
            CheckDateRange range = getCheckDateRange(toDate(returnData.get(ErCheckingPayBillConstant.PERIOD)));
            QFilter filter = new QFilter(ErAllCheckingBillConstant.HAPPEND_DATE, ">=", range.getStartDate())
                    .and(new QFilter(ErAllCheckingBillConstant.HAPPEND_DATE, "<=", range.getEndDate()));
            Long companyId = ErCommonUtils.getPk(returnData.get(ErCheckingPayBillConstant.COMPANY));
            // Without a company, every company's details in the period are loaded.
            if (companyId != null) {
                filter.and(new QFilter(ErAllCheckingBillConstant.APPLY_COMPANY, "=", companyId));
            }
            DynamicObject[] details = BusinessDataServiceHelper.load(ErAllCheckingBillConstant.ENTITY_NAME,
                    "id,billstatus,company,server,operationtype,checkingformid,totalamount,paybillnum,checkingpayid",
                    new QFilter[]{filter});
            // Details that already carry a pay bill number were paid in an earlier run and are
            // left out, so a repeated run does not create a second record for them.
            List<DynamicObject> unpaid = Arrays.stream(details)
                    .filter(detail -> StringUtils.isBlank(detail.getString(ErAllCheckingBillConstant.PAY_BILL_NUM)))
                    .collect(Collectors.toList());
            // Nothing is created unless every unpaid detail is audited. One unaudited detail
            // blocks the whole period, and a period with nothing left to pay also reports not
            // finished.
            if (unpaid.isEmpty() || unpaid.stream().anyMatch(detail -> !AUDITED.equals(detail.getString("billstatus")))) {
                return RESULT_NOT_FINISHED;
            }
            // A null company id concatenates as "null", so details without a company form one
            // group per server, operation type and form.
            Map<String, List<DynamicObject>> groups = unpaid.stream().collect(Collectors.groupingBy(detail ->
                    ErCommonUtils.getPk(detail.get(ErAllCheckingBillConstant.APPLY_COMPANY)) + "|"
                            + detail.getString(ErAllCheckingBillConstant.SERVER) + "|"
                            + detail.getString(ErAllCheckingBillConstant.OPERATION_TYPE) + "|"
                            + detail.getString(ErAllCheckingBillConstant.CHECKING_FORM_ID)));
            for (List<DynamicObject> group : groups.values()) {
                createPayBill(group, range);
            }
            return RESULT_SUCCESS;
        } catch (RuntimeException e) {
            logger.error("生成商旅付款记录失败", e);
            return RESULT_FAILED;
        }
    }

    private static void createPayBill(List<DynamicObject> details, CheckDateRange range) {
        DynamicObject first = details.get(0);
        Long companyId = ErCommonUtils.getPk(first.get(ErAllCheckingBillConstant.APPLY_COMPANY));
        // Null amounts are skipped, so an all-null group totals zero.
        BigDecimal total = details.stream().map(detail -> detail.getBigDecimal(ErAllCheckingBillConstant.TOTAL_AMOUNT))
                .filter(amount -> amount != null).reduce(BigDecimal.ZERO, BigDecimal::add);
        DynamicObject payBill = BusinessDataServiceHelper.newDynamicObject(ErCheckingPayBillConstant.ENTITY_NAME);
        payBill.set(ErCheckingPayBillConstant.COMPANY, companyId);
        payBill.set(ErCheckingPayBillConstant.SERVER, first.getString(ErAllCheckingBillConstant.SERVER));
        payBill.set(ErCheckingPayBillConstant.OPERATION_TYPE, first.getString(ErAllCheckingBillConstant.OPERATION_TYPE));
        payBill.set(ErCheckingPayBillConstant.ORDER_FORM_ID,
                CHECKING_TO_ORDER.get(first.getString(ErAllCheckingBillConstant.CHECKING_FORM_ID)));
        // Both the period and the happen date are set to the first day of the period.
        payBill.set(ErCheckingPayBillConstant.PERIOD, range.getStartDate());
        payBill.set(ErCheckingPayBillConstant.HAPPEND_DATE, range.getStartDate());
        payBill.set(ErCheckingPayBillConstant.TOTAL_AMOUNT, total);
        payBill.set(ErCheckingPayBillConstant.PAYAMOUNT, total);
        // The currency is left unset when the group has no company.
        if (companyId != null) {
            payBill.set(ErCheckingPayBillConstant.CURRENCY, BaseCurrencyServiceHelper.getBaseCurrencyId(companyId));
        }
        SaveServiceHelper.save(new DynamicObject[]{payBill});
        // The saved pay record's primary key, as text, becomes the detail's pay bill number, and
        // the same key is stored as the link id.
        String payBillNum = String.valueOf(payBill.getPkValue());
        for (DynamicObject detail : details) {
            detail.set(ErAllCheckingBillConstant.PAY_BILL_NUM, payBillNum);
            detail.set(ErAllCheckingBillConstant.CHECKINGPAYID, payBill.getPkValue());
        }
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
    }

    /**
     * A Date is used as is. A non-blank string is read from its first ten characters as an ISO
     * yyyy-MM-dd date, and anything else gives the current date.
     */
    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof String && StringUtils.isNotBlank((String) value)) {
            return ErCommonUtils.getDateFromLocalDate(LocalDate.parse(((String) value).substring(0, 10)));
        }
        return new Date();
    }
}
