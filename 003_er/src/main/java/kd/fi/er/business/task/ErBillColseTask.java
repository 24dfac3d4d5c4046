package kd.fi.er.business.task;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.constant.formproperties.mainbill.ErCoreBaseBill;

/**
 * 单据关闭定时任务
 */
public class ErBillColseTask extends AbstractTask {

    /**需要关闭的单据类型*/
    private static final String[] entityNameArray = {"er_tripreimbursebill", "er_dailyreimbursebill", "er_publicreimbursebill", "er_repaymentbill"};

    private final static Log logger = LogFactory.getLog(ErCoreBaseBill.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            closeBill();
        } catch (ParseException e) {
            logger.error(e);
            throw new KDException(new ErrorCode("ER_BillColseTask_Error", ResManager.loadKDString("定时任务关闭单据，时间解析错误", "ErBillColseTask_0", "fi-er-business", new Object[0])), e);
        }
    }

    /**
     * Cuts the time of day off by formatting now as yyyy-MM-dd and parsing it back, then steps
     * back the configured delay: with a delay of 3 the cutoff is midnight, in the default time
     * zone, at the start of the day three days before today.
     */
    private Date getDelayLimitedDate() throws ParseException {
        Date currentDate = new Date();
        String pattern = "yyyy-MM-dd";
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(pattern);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern) ;
        String lastDateStr = simpleDateFormat.format(currentDate);

        LocalDate lastLocalDate = LocalDate.parse( lastDateStr, dateTimeFormatter);

        int delayDay = SystemParamterUtil.getBilllCloseDelayDays(100000L);
        // The delay is negated before plusDays, so a negative configured value moves the cutoff
        // forward instead of back.
        lastLocalDate = lastLocalDate.plusDays(-delayDay);

        String dateStr = lastLocalDate.format(dateTimeFormatter);
        return simpleDateFormat.parse(dateStr);
    }

    private void closeBill() throws ParseException {
        String selectFileds = "id,billstatus,hasvoucher,modifytime";
        for (String entityName : entityNameArray) {
            QFilter[] qFilters = getBillQFilter(entityName);
            DynamicObject[] billArray = BusinessDataServiceHelper.load(entityName, selectFileds, qFilters);
            // Bill types with no matching bills are skipped, so update is never called with
            // nothing to write.
            if (billArray == null || billArray.length == 0) {
                continue;
            }
            // 关闭单据
            setBillStatusToClose(billArray);
        }
    }

    private void setBillStatusToClose(DynamicObject[] billArray) {
        if (billArray == null || billArray.length == 0) {
            return;
        }
        for (DynamicObject bill : billArray) {
            bill.set("billstatus", ErBillStatusEnum.I.name());
        }
        // All bills of one type are written in a single update call after every status is set.
        SaveServiceHelper.update(billArray);
    }

    /**
     * A bill qualifies only if it has a voucher, has modifytime before the cutoff, and is in
     * status G or, for daily and public reimbursements, in status E with zero payamount, or, for
     * trip reimbursements, in status E with zero encashamount; repayment bills qualify only in
     * status G.
     */
    private QFilter[] getBillQFilter(String entityName) throws ParseException {
        QFilter q1 = new QFilter("hasvoucher", "=", true);

        QFilter q2 = new QFilter("billstatus", "=", ErBillStatusEnum.G.name());
        if (ErEntityTypeUtils.isDailyReimburseBill(entityName) || ErEntityTypeUtils.isPublicReimburseBill(entityName)) {
            // or() is applied to q2 itself, so the status alternative becomes part of q2 rather
            // than a separate filter.
            q2.or(new QFilter("billstatus", "=", ErBillStatusEnum.E.name()).and(new QFilter("payamount", "=", BigDecimal.ZERO)));
        } else if (ErEntityTypeUtils.isTripReimburseBill(entityName)) {
            q2.or(new QFilter("billstatus", "=", ErBillStatusEnum.E.name()).and(new QFilter("encashamount", "=", BigDecimal.ZERO)));
        }

        QFilter q3 = new QFilter("modifytime", "<", getDelayLimitedDate());
        return new QFilter[]{q1,q2,q3};
    }
}
