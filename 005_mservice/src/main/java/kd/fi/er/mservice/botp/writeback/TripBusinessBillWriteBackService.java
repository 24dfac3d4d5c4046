/*
 * Updates a source bill's paybillstatus and paybillnum from a cashier result, accepting the target
 * entry either as a DynamicObject or as a map. The fields change only when the id recorded on the
 * target entry equals this bill's primary key; otherwise it returns true and changes nothing. The
 * operation name from the base class selects the change. A KDBizException is recorded against the
 * target id and reported as false.
 */
package kd.fi.er.mservice.botp.writeback;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

/**
 * @description 出差业务单据退票/改签、取消付款、付款的反写
 */
public class TripBusinessBillWriteBackService extends AbstractWriteBackServcie {

    private static final String ISSUCCESS = "issuccess";

    private static final String PAYBILL_STATUS = "paybillstatus";

    private static final String PAYBILL_NUM = "paybillnum";

    @Override
    protected boolean writeBack(DynamicObject sourceBill, Object tarBillEntryInfo, Object targetPkId) {

        Long sourceBillIdOfTar;
        Boolean isSuccess;

        if (tarBillEntryInfo instanceof DynamicObject) {
            DynamicObject tarBillEntry = (DynamicObject) tarBillEntryInfo;
            sourceBillIdOfTar = tarBillEntry.getLong("sourcebillid");
            // String.valueOf turns a missing flag into "null", which Boolean.valueOf reads as
            // false, so an absent e_issuccess counts as an unsuccessful payment.
            isSuccess = Boolean.valueOf(String.valueOf(tarBillEntry.get("e_issuccess")));

        } else {
            Map<String, Object> tarBillEntry = (Map<String, Object>) tarBillEntryInfo;
            // The map form uses different keys (sourcepk, issuccess) from the entity form, and the
            // id must already be a Long for this cast.
            sourceBillIdOfTar = (Long) tarBillEntry.get("sourcepk");
            isSuccess = Boolean.valueOf(String.valueOf(tarBillEntry.get(ISSUCCESS)));
        }

        Long srcBillId = (Long) sourceBill.getPkValue();
        if (srcBillId.equals(sourceBillIdOfTar)) {
            try {
                String operateName = this.getOperateName();
                // Names are compared ignoring case; any operation not listed here leaves the bill
                // unchanged.
                if (operateName.equalsIgnoreCase("renote") || operateName.equalsIgnoreCase("refund")) {
                    sourceBill.set(PAYBILL_STATUS, "");
                    sourceBill.set(PAYBILL_NUM, "");
                } else if (operateName.equalsIgnoreCase("cancelPay")) {
                    sourceBill.set(PAYBILL_STATUS, "0");
                } else if (operateName.equalsIgnoreCase("payOrSync")) {
                    if (isSuccess) {
                        sourceBill.set(PAYBILL_STATUS, "1");
                    } else {
                        sourceBill.set(PAYBILL_STATUS, "0");
                    }
                }
            } catch (KDBizException e) {
                addErrorCode(String.valueOf(targetPkId), e);
                return false;
            }
        }
        return true;
    }

    @Override
    public String getSelectFileds() {
        return "id, billstatus,paybillstatus,paybillnum, modifytime";
    }

}
