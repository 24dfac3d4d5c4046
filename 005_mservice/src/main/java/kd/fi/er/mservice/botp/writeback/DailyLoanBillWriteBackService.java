/*
 * Adapts the loan and reimbursement write-back for daily loan bills. After the parent updates
 * amounts, it copies the paid and unpaid totals onto the bill and widens the field list with loan
 * fields. It also refuses cancel-pay once the loan has downstream bills whose entity number starts
 * with er_.
 */
package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class DailyLoanBillWriteBackService extends LoanAndReimBillWriteBackService {

    @Override
    public void writeBackBillAmount(DynamicObject sourceBill, BigDecimal amount, DynamicObjectCollection collection) {
        super.writeBackBillAmount(sourceBill, amount, collection);

        // payamount and balanceamount both take the paid total: a totals map with payedamount 800
        // and notpayamount 200 sets payamount 800, balanceamount 800 and notpayamount 200.
        Map<String, BigDecimal> result = getTotalPayedAndNotPayAmount(collection);

        sourceBill.set("payamount", result.get("payedamount"));

        sourceBill.set("balanceamount", result.get("payedamount"));

        sourceBill.set("notpayamount", result.get("notpayamount"));
        
    }

    @Override
    public String getSelectFileds() {
        // The loan fields come first and the parent's field list is appended last, so each one
        // ends with a comma.
        Character split = ',';
        StringBuilder sb = new StringBuilder();
        sb.append("balanceamount").append(split);
        sb.append("repaymentdate").append(split);
        sb.append("bizdate").append(split);
        sb.append("company").append(split);
        sb.append("payamount").append(split);
        sb.append("approveamount").append(split);
        sb.append(super.getSelectFileds());
        return sb.toString();
    }

    @Override
    protected boolean isCancePay(String srcEntityName, DynamicObject srcBill, Object targetPk) {
        boolean isCance = super.isCancePay(srcEntityName, srcBill, targetPk);

        // The downstream lookup runs only when the parent check already allows cancelling.
        if(!isCance){
            return isCance;
        }

        Object srcBillPk = srcBill.getPkValue();
        Map<String, HashSet<Long>> sourceBillMap = BFTrackerServiceHelper.findTargetBills(
                srcEntityName,new Long[]{(Long)srcBillPk});

        Set<String> tarEntityNumSet = sourceBillMap.keySet();


        // Any downstream target whose entity number starts with er_ blocks the cancel and records
        // one error against the target pk; the loop stops at the first such target.
        for(String entityNum : tarEntityNumSet){
            if(entityNum.startsWith("er_")){
                isCance = false;
                addErrorCode(String.valueOf(targetPk),ResManager.loadKDString("该笔付款关联的借款单已发生报销或还款业务，不允许取消付款或退票","DailyLoanBillWriteBackService_0", "fi-er-mservice", new Object[0]));
                break;
            }
        }

        return isCance;
    }
}
