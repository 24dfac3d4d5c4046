package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

import org.apache.log4j.Logger;

/**
 * 借款/报销类单据的付款反写: a pay bill entry (a map from cas_paybill) or an agent pay bill entry (a
 * DynamicObject from cas_agentpaybill) moves its amount between the not-paid and paid amounts of the
 * source bill's receiving entries (accountentry); the bill status and pay date follow, and subclasses
 * set their own bill amounts from the entry totals.
 */
public class LoanAndReimBillWriteBackService extends AbstractWriteBackServcie {

    private static Logger logger = Logger.getLogger(LoanAndReimBillWriteBackService.class);

    private static final String ACCOUNTENTRY = "accountentry";

    /**
     * 付款金额（原币）: key of a pay bill entry map
     */
    private static final String AMOUNT = "amount";

    /**
     * 付款金额（原币）: field of an agent pay bill entry
     */
    private static final String AGENT_AMOUNT = "e_amount";

    /**
     * Writes one target entry back to the source bill. Entries of other source bills are skipped, and
     * so is an operation already recorded for the same target entry. Validate operations only check;
     * pay moves the amount from not paid to paid, and cancel pay, refund and re-note move it back.
     */
    @Override
    protected boolean writeBack(DynamicObject sourceBill, Object tarBillEntry, Object targetPkId) {
        // An agent pay row carries the source id in SOURCEBILLID, and a pay bill map carries it in
        // SOURCEPK.
        Object sourceBillIdOfTar = tarBillEntry instanceof DynamicObject
                ? ((DynamicObject) tarBillEntry).get(SOURCEBILLID) : ((Map<String, Object>) tarBillEntry).get(SOURCEPK);
        // The ids are compared as strings, since the row and the bill may hold them as different
        // types.
        if (!String.valueOf(sourceBill.getPkValue()).equals(String.valueOf(sourceBillIdOfTar))) {
            // An entry of another source bill is skipped without error.
            return true;
        }
        String operateName = getOperateName();
        String targetBillType = getBillType(tarBillEntry);
        Long targetBillId = Long.valueOf(String.valueOf(targetPkId));
        Long entryId = getEntryId(tarBillEntry);
        // An operation already recorded for this target entry is skipped, so repeating a call
        // moves no amount twice.
        if (!checkCanWriteBack(operateName, targetBillType, targetBillId, entryId)) {
            return true;
        }

        BigDecimal amount = getAmount(tarBillEntry);
        DynamicObjectCollection accountEntry = sourceBill.getDynamicObjectCollection(ACCOUNTENTRY);
        // These totals are in the original currency, because the pay amount is.
        Map<String, BigDecimal> total = getOriTotalPayedAndNotPayAmount(accountEntry);
        String srcEntityName = getSrcEntityName();
        BigDecimal writeBackAmount;

        switch (operateName) {
            // Validate operations only check and never write. Cancelling a refund or a re-note
            // pays again, so it is checked against the not-paid amount.
            case operate_payValidate:
            case operate_cancelRefundValidate:
            case operate_cancelRnoteValidate:
                return checkNotPayAmount(amount, total, targetPkId);
            case operate_cancelPayValidate:
                return isCancePay(srcEntityName, sourceBill, targetPkId) && checkPayedAmount(amount, total, targetPkId);
            case operate_payOrSync:
            case operate_cancelRefund:
            case operate_cancelRenote:
                // An agent pay row that failed pays nothing.
                if (!isPaySuccess(tarBillEntry)) {
                    return true;
                }
                if (!checkNotPayAmount(amount, total, targetPkId)) {
                    return false;
                }
                // A positive amount fills the not-paid amounts.
                writeBackAmount = amount;
                break;
            case operate_cancelPay:
            case operate_refund:
            case operate_renote:
                // Only the agent pay rows marked refunded are refunded.
                if (!operate_cancelPay.equals(operateName) && tarBillEntry instanceof DynamicObject
                        && !((DynamicObject) tarBillEntry).getBoolean(IS_REFUND)) {
                    return true;
                }
                if (!isCancePay(srcEntityName, sourceBill, targetPkId) || !checkPayedAmount(amount, total, targetPkId)) {
                    return false;
                }
                // A negative amount empties the paid amounts.
                writeBackAmount = amount.negate();
                break;
            default:
                addErrorCode(String.valueOf(targetPkId), ResManager.loadKDString("不支持的反写操作", "LoanAndReimBillWriteBackService_0", "fi-er-mservice", new Object[0]));
                return false;
        }

        logger.info(String.format("出纳集成,反写%s:%s, 操作:%s, 金额:%s", srcEntityName, sourceBill.getPkValue(), operateName, writeBackAmount));
        // The amounts move before the record is saved. A refused entry leaves no record and can be
        // tried again.
        writeBackBillAmount(sourceBill, writeBackAmount, accountEntry);
        saveWriteBackRecord(operateName, targetBillType, targetBillId, entryId);
        return true;
    }

    /**
     * Spreads the signed amount (original currency) over the receiving entries in order: a payment
     * fills the not-paid amounts, a negative amount empties the paid amounts. The local amounts move in
     * the entry's own ratio of local to original amount, and the rest of an entry moves whole. Then the
     * bill is paid (G, with today's pay date) when nothing is left unpaid, else waiting for payment (F).
     */
    public void writeBackBillAmount(DynamicObject sourceBill, BigDecimal amount, DynamicObjectCollection collection) {
        // For a zero amount the loop ends at once, but the status and pay date are still set
        // again.
        boolean pay = amount.signum() > 0;
        BigDecimal rest = amount.abs();
        for (DynamicObject entry : collection) {
            if (rest.signum() <= 0) {
                break;
            }
            // The check was against the bill total, so a single entry may hold less than the
            // amount; the rest spills into later entries.
            BigDecimal oriAvailable = entry.getBigDecimal(pay ? "oriaccnotpayamount" : "oriaccpayedamount");
            if (oriAvailable.signum() <= 0) {
                continue;
            }
            BigDecimal oriAmount = rest.min(oriAvailable);
            BigDecimal localAmount;
            // When the whole available amount moves, the entry's own local amount moves too, so
            // rounding leaves no residue.
            if (oriAmount.compareTo(oriAvailable) == 0) {
                localAmount = entry.getBigDecimal(pay ? "accnotpayamount" : "accpayedamount");
            } else {
                BigDecimal oriReceive = entry.getBigDecimal("orireceiveamount");
                BigDecimal receive = entry.getBigDecimal("receiveamount");
                // Example: receive 710.00 against 100 original, paying 40, gives 40 × 710.00 / 100
                // = 284.00. With no original receive amount, the local amount equals the original
                // one.
                localAmount = oriReceive.signum() == 0 ? oriAmount
                        : oriAmount.multiply(receive).divide(oriReceive, Math.max(receive.scale(), 2), RoundingMode.HALF_UP);
            }
            // The rest is reduced before the sign flips, so it stays positive.
            rest = rest.subtract(oriAmount);
            if (!pay) {
                oriAmount = oriAmount.negate();
                localAmount = localAmount.negate();
            }
            // The signed amounts keep not paid plus paid equal on each entry. Paying 40 on 100 not
            // paid leaves 60 not paid and 40 paid.
            entry.set("oriaccnotpayamount", entry.getBigDecimal("oriaccnotpayamount").subtract(oriAmount));
            entry.set("accnotpayamount", entry.getBigDecimal("accnotpayamount").subtract(localAmount));
            entry.set("oriaccpayedamount", entry.getBigDecimal("oriaccpayedamount").add(oriAmount));
            entry.set("accpayedamount", entry.getBigDecimal("accpayedamount").add(localAmount));
            entry.set("oriaccbalamount", entry.getBigDecimal("oriaccbalamount").add(oriAmount));
            entry.set("accbalamount", entry.getBigDecimal("accbalamount").add(localAmount));
            // An entry is marked 1 once nothing of it is unpaid.
            entry.set("billstatusfield", entry.getBigDecimal("oriaccnotpayamount").signum() <= 0 ? "1" : "0");
        }

        Map<String, BigDecimal> total = getTotalPayedAndNotPayAmount(collection);
        // Status G needs something paid as well, so a bill of all zero amounts stays F.
        if (total.get("notpayamount").signum() <= 0 && total.get("payedamount").signum() > 0) {
            sourceBill.set("billstatus", "G");
            sourceBill.set("head_paydate", new Date());
        } else {
            sourceBill.set("billstatus", "F");
            // The pay date is cleared only when nothing is paid any more. A partial cancel keeps
            // the earlier date.
            if (total.get("payedamount").signum() <= 0) {
                sourceBill.set("head_paydate", null);
            }
        }
        // 有还款日期字段的单据按付款日期重新计算还款日期
        if (sourceBill.getDynamicObjectType().getProperty("repaymentdate") != null) {
            sourceBill.set("repaymentdate", CoreBaseBillServiceHelper.computeRepaymentDate(sourceBill));
        }
    }

    /**
     * 根据条目获取已付款金额/未付款金额（本位币）: the sums of accpayedamount and accnotpayamount under
     * "payedamount" and "notpayamount".
     */
    protected Map<String, BigDecimal> getTotalPayedAndNotPayAmount(DynamicObjectCollection collection) {
        // These are the local-currency sums, which decide the bill status and whether a payment
        // can be given back.
        return sum(collection, "accpayedamount", "accnotpayamount");
    }

    /**
     * The same sums in the original currency, which the pay bills pay in.
     */
    private Map<String, BigDecimal> getOriTotalPayedAndNotPayAmount(DynamicObjectCollection collection) {
        return sum(collection, "oriaccpayedamount", "oriaccnotpayamount");
    }

    private Map<String, BigDecimal> sum(DynamicObjectCollection collection, String payedField, String notPayField) {
        BigDecimal payed = BigDecimal.ZERO;
        BigDecimal notPay = BigDecimal.ZERO;
        for (DynamicObject entry : collection) {
            payed = payed.add(entry.getBigDecimal(payedField));
            notPay = notPay.add(entry.getBigDecimal(notPayField));
        }
        Map<String, BigDecimal> result = new HashMap<>(2);
        result.put("payedamount", payed);
        result.put("notpayamount", notPay);
        return result;
    }

    /**
     * 是否可以取消付款或退票: only a bill with a paid amount can give it back.
     */
    protected boolean isCancePay(String srcEntityName, DynamicObject srcBill, Object targetPk) {
        // This is checked on the local paid total, not the original one.
        Map<String, BigDecimal> total = getTotalPayedAndNotPayAmount(srcBill.getDynamicObjectCollection(ACCOUNTENTRY));
        if (total.get("payedamount").signum() <= 0) {
            addErrorCode(String.valueOf(targetPk), ResManager.loadKDString("该单据尚未付款，不允许取消付款或退票", "LoanAndReimBillWriteBackService_1", "fi-er-mservice", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean checkNotPayAmount(BigDecimal amount, Map<String, BigDecimal> oriTotal, Object targetPk) {
        // The amount is compared with the not-paid total of all entries together, not of one
        // entry.
        if (amount.compareTo(oriTotal.get("notpayamount")) > 0) {
            addErrorCode(String.valueOf(targetPk), ResManager.loadKDString("付款金额不能大于未付金额", "LoanAndReimBillWriteBackService_2", "fi-er-mservice", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean checkPayedAmount(BigDecimal amount, Map<String, BigDecimal> oriTotal, Object targetPk) {
        if (amount.compareTo(oriTotal.get("payedamount")) > 0) {
            addErrorCode(String.valueOf(targetPk), ResManager.loadKDString("取消付款金额不能大于已付金额", "LoanAndReimBillWriteBackService_3", "fi-er-mservice", new Object[0]));
            return false;
        }
        return true;
    }

    private BigDecimal getAmount(Object tarBillEntry) {
        Object amount = tarBillEntry instanceof DynamicObject
                ? ((DynamicObject) tarBillEntry).getBigDecimal(AGENT_AMOUNT) : ((Map<String, Object>) tarBillEntry).get(AMOUNT);
        // A missing amount counts as zero. toString accepts both a number and a string from the
        // map.
        return amount == null ? BigDecimal.ZERO : new BigDecimal(amount.toString());
    }

    /**
     * An agent pay row pays only when e_issuccess is true; a pay bill entry pays unless it carries an
     * issuccess that is not "true".
     */
    private boolean isPaySuccess(Object tarBillEntry) {
        if (tarBillEntry instanceof DynamicObject) {
            // A missing e_issuccess reads as "null", which is not success.
            return Boolean.parseBoolean(String.valueOf(((DynamicObject) tarBillEntry).get(ISSUCCESS_AGENT)));
        }
        Object isSuccess = ((Map<String, Object>) tarBillEntry).get(ISSUCCESS);
        // A map without issuccess counts as paid.
        return isSuccess == null || Boolean.parseBoolean(String.valueOf(isSuccess));
    }

    /**
     * 查询源单字段集合
     */
    @Override
    public String getSelectFileds() {
        // These are the source bill fields loaded for the write-back, which reads and sets them.
        return "id,billno,billstatus,formid,head_paydate,notpayamount,accountentry,orireceiveamount,receiveamount,"
                + "oriaccnotpayamount,accnotpayamount,oriaccpayedamount,accpayedamount,oriaccbalamount,accbalamount,billstatusfield";
    }
}
