/*
 * Extends the loan-and-reimbursement write-back so it also stores entry-level paid and unpaid
 * totals on the source bill, and widens the loaded source fields to hold those amounts.
 */
package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DailyReimBillWriteBackService extends LoanAndReimBillWriteBackService{
    @Override
    public void writeBackBillAmount(final DynamicObject sourceBill, final BigDecimal amount, final DynamicObjectCollection collection) {
        super.writeBackBillAmount(sourceBill,amount,collection);
        // 根据条目获取已付款金额/未付款金额（条目汇总）
        Map<String, BigDecimal> result  = getTotalPayedAndNotPayAmount(collection);
        // These are set after the parent's write-back, so these entry totals replace any value the
        // parent wrote to the same fields.
        sourceBill.set("payedamount",result.get("payedamount"));
        sourceBill.set("notpayamount",result.get("notpayamount"));
    }


    /**
     * 查询源单字段集合
     */
    @Override
    public String getSelectFileds() {
        return "payedamount,approveamount,payamount," + super.getSelectFileds();
    }
}
