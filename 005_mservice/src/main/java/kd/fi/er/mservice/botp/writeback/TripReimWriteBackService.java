/*
 * Extends the loan-and-reimbursement write-back by storing entry-level paid and unpaid totals, and
 * loads encashamount and payamount in addition to the parent's fields.
 */
package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class TripReimWriteBackService extends LoanAndReimBillWriteBackService {

    @Override
    public void writeBackBillAmount(DynamicObject sourceBill, BigDecimal amount, DynamicObjectCollection collection) {
        super.writeBackBillAmount(sourceBill, amount, collection);
        // 根据条目获取已付款金额/未付款金额（条目汇总）
        Map<String, BigDecimal> result  = getTotalPayedAndNotPayAmount(collection);
        // The paid total is stored in payamount here, whereas the daily reimbursement service
        // writes it to payedamount.
        sourceBill.set("payamount",result.get("payedamount"));
        sourceBill.set("notpayamount",result.get("notpayamount"));
    }

    /**
     * 查询源单字段集合
     */
    @Override
    public String getSelectFileds() {
        return "encashamount,payamount," + super.getSelectFileds();
    }

}
