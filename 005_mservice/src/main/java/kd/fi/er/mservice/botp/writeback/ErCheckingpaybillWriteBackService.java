/*
 * Applies cashier pay-bill results to a checking bill, choosing the action by the "operate" value
 * in the target entry map. Pay copies the actual paid amount from the cached pay bill and sets
 * status G. Cancel zeroes the paid amount and sets F. Refund and rebooking recompute the net paid
 * amount from the pay bill's entries. After any of these four operations, linked order-form rows
 * whose paybillid is this bill get a paid flag taken from the final status, using the orderformid
 * listed among the selected source fields.
 */
package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.common.integrationenum.CasWriteBackOperateEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 对账单-到付单据支付、取消、退签/退票、改签的反写
 */
public class ErCheckingpaybillWriteBackService extends AbstractWriteBackServcie {

    @Override
    protected boolean writeBack(DynamicObject sourceBill, Object tarBillEntryInfo, Object targetPkId) {
        // The entry info is cast to a map, so this service expects map-shaped target data; if the
        // key is missing, operate is null, no branch matches and the method returns true early.
        Object operate = ((Map<String, Object>) tarBillEntryInfo).get("operate");

        if (CasWriteBackOperateEnum.PAY.getValue().equals(operate)) {
            String select = "id, actpayamt, billstatus";
            DynamicObject dynamicObject = BusinessDataServiceHelper
                    .loadSingleFromCache(targetPkId, "cas_paybill", select);

            sourceBill.set("payamount", dynamicObject.get("actpayamt"));
            sourceBill.set("billstatus", "G");

        } else if (CasWriteBackOperateEnum.CANCELPAY.getValue().equals(operate)) {
            sourceBill.set("payamount", BigDecimal.ZERO);
            sourceBill.set("billstatus", "F");
            
        } else if (CasWriteBackOperateEnum.REFUND.getValue().equals(operate) || CasWriteBackOperateEnum.RENOTE.getValue().equals(operate)) {
            DynamicObject cas_paybill = BusinessDataServiceHelper.loadSingle("cas_paybill", "actpayamt,entry,entry.e_refundamt", 
                    new QFilter[] { new QFilter("id", "=", targetPkId) });
            // Adds up the refund amount of every pay-bill entry; if there are no entries, the
            // total is zero.
            BigDecimal refundingAmount = cas_paybill.getDynamicObjectCollection("entry").stream()
                    .map(r -> r.getBigDecimal("e_refundamt"))
                    .reduce(BigDecimal::add)
                    .orElse(BigDecimal.ZERO);
            BigDecimal actpayAmount = cas_paybill.getBigDecimal("actpayamt");
            // For example, actpayamt 500 with refunds of 200 and 100 gives 200, which is positive,
            // so status becomes F; refunds totalling 500 give 0 and status E.
            BigDecimal paybillWriteBackAmount = actpayAmount.subtract(refundingAmount);
            sourceBill.set("payamount", paybillWriteBackAmount);
            sourceBill.set("paybillwriteback", paybillWriteBackAmount);
            if (paybillWriteBackAmount.compareTo(BigDecimal.ZERO) > 0) {
                sourceBill.set("billstatus", "F");
            } else {
                sourceBill.set("billstatus", "E");
            }
      
        }
        // Only pay and cancel save the bill here; refund and rebooking results are only set on it.
        // These four go on to the order-form rows, other operations return here.
        if (CasWriteBackOperateEnum.PAY.getValue().equals(operate) || CasWriteBackOperateEnum.CANCELPAY.getValue().equals(operate)) {
            SaveServiceHelper.save(new DynamicObject[] {sourceBill});
        } else if (!CasWriteBackOperateEnum.REFUND.getValue().equals(operate) && !CasWriteBackOperateEnum.RENOTE.getValue().equals(operate)) {
            return true;
        }

        String orderformid = sourceBill.getString("orderformid");

        if (StringUtils.isNotEmpty(orderformid)) {
            IErDao CheckingBillDao = ErDaoFactory.getInstance(orderformid);

            QFilter filter = new QFilter("paybillid", "=", sourceBill.getPkValue());
            // Only status G maps to "1". Pay writes G and so "1", while cancel (F) and refund or
            // rebooking (F or E) all write "0".
            CheckingBillDao.update("paybillstatus", "G".equals(sourceBill.getString("billstatus")) ? "1" : "0", filter);
        }

        return true;
    }

    @Override
    public String getSelectFileds() {
        return "id, billstatus, totalamount_head, payamount, modifytime,paybillwriteback, orderformid";
    }

}
