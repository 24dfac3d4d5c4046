/*
 * Runs the manual repay and its rollback on a daily loan bill loaded from test inputs, then checks
 * the status and amounts of the returned bill, both on the header and on its first expense row.
 * The repay must turn the unreimbursed balance into the returned amount and refuse bills that are
 * unpaid or have a reimbursement in progress. The rollback must give back only what the manual
 * repay took.
 */
package kd.fi.er.opplugin.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A paid loan repaid by hand (what was not reimbursed counts as repaid), and the repayment taken back.
 */
class ErLoanBillManualRepayTest {

    /**
     * The class, entity, input file and operation are passed to the launcher as they stand, and
     * only the first of the answer's bills is read.
     */
    private static JSONObject bill(String... args) throws Throwable {
        return JSON.parseObject(Launcher.run(args)).getJSONArray("bills").getJSONObject(0);
    }

    /**
     * Compares by value, so a difference in scale such as 700 against 700.00 does not count; the
     * field name is the failure message.
     */
    private static void assertAmount(String expected, JSONObject o, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(o.getBigDecimal(field)), field);
    }

    @Test
    void theUnreimbursedRestOfAPaidLoanIsRepaid() throws Throwable {
        JSONObject loan = bill(ErLoanBillManualRepay.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/manualrepay.json", "op:manualrepay");
        // After the repay the status is I, while a refused repay and a rollback both leave G.
        assertEquals("I", loan.getString("billstatus"));
        assertEquals(true, loan.getBoolean("ismanualrepay"));
        assertAmount("700", loan, "returnedamount");
        assertAmount("0", loan, "balanceamount");
        JSONObject row = loan.getJSONArray("expenseentryentity").getJSONObject(0);
        // The row's ori field and its plain field hold different figures, 70 and 490, and both
        // must be fully repaid, leaving the row's balance at zero.
        assertAmount("70", row, "expeorirepayamount");
        assertAmount("490", row, "experepayamount");
        assertAmount("0", row, "expebalanceamount");

        // an unpaid loan, and a loan with a reimbursement still in progress, cannot be repaid
        DynamicObject inProgress = new DynamicObject(EntityMetadataCache.getDataEntityType("er_dailyloanbill"));
        // Bill 7102 is in status F, which is not paid; the second message shows that the loaded
        // data also gives it a downstream bill in progress.
        inProgress.set("id", 7102L);
        inProgress.set("billstatus", "F");
        List<String> messages = OperationServiceHelper.executeOperate("manualrepay", "er_dailyloanbill",
                new Object[]{inProgress}, OperateOption.create()).getValidateResult().getAllErrorInfo().stream()
                .map(OperateErrorInfo::getMessage).collect(Collectors.toList());
        // Both messages are expected in this order, with the status check coming first.
        assertEquals(List.of("非已付款状态单据, 无需手动还款!", "下游存在在途单据, 无法手动还款"), messages);
    }

    /**
     * The pay bill's repayment HK-7301 is in progress, so the repay is refused and the bill stays
     * in G.
     */
    @Test
    void aRepaymentInProgressBesideThePayBillStopsTheRepay() throws Throwable {
        // HK-7302 came from the loan itself, HK-7301 of the same type from its pay bill
        assertEquals("G", bill(ErLoanBillManualRepay.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/manualrepay-paybill.json", "op:manualrepay").getString("billstatus"));
    }

    @Test
    void takingTheRepaymentBackLeavesItAsBalance() throws Throwable {
        JSONObject loan = bill(ErLoanBillManualRepayRollback.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/rollback.json", "op:cancelmanualrepay");
        // The 700 that was returned goes back into the balance, and the row's 490 and 70 become
        // balance again.
        assertEquals("G", loan.getString("billstatus"));
        assertEquals(false, loan.getBoolean("ismanualrepay"));
        assertAmount("700", loan, "balanceamount");
        assertAmount("0", loan, "returnedamount");
        JSONObject row = loan.getJSONArray("expenseentryentity").getJSONObject(0);
        assertAmount("490", row, "expebalanceamount");
        assertAmount("70", row, "orgiexpebalanceamount");
        assertAmount("0", row, "experepayamount");
    }

    @Test
    void takingTheRepaymentBackGivesTheReimbursedAmountsBack() throws Throwable {
        JSONObject row = bill(ErLoanBillManualRepayRollback.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/rollback.json", "op:cancelmanualrepay").getJSONArray("expenseentryentity")
                .getJSONObject(0);
        // The rollback also restores the row's reimbursed amounts, 210 and 30.
        assertAmount("210", row, "expehasreimamount");
        assertAmount("30", row, "expeorihasreimamount");
    }

    @Test
    void whatARepaymentBillRepaidStaysRepaidWhenTheManualRepayIsTakenBack() throws Throwable {
        // before the manual repay: returned 70 (HK-7311) and balance 420
        JSONObject loan = bill(ErLoanBillManualRepayRollback.class.getName(), "er_dailyloanbill",
                "src/test/resources/loan/rollback-repaid.json", "op:cancelmanualrepay");
        // Only the manual part is taken back: the 70 returned by HK-7311 stays returned, and the
        // 420 becomes balance again.
        assertAmount("420", loan, "balanceamount");
        assertAmount("70", loan, "returnedamount");
        JSONObject row = loan.getJSONArray("expenseentryentity").getJSONObject(0);
        assertAmount("420", row, "expebalanceamount");
        // The row keeps the 70 and 10 repaid by the repayment bill, with 420 and 60 as its
        // balance.
        assertAmount("60", row, "orgiexpebalanceamount");
        assertAmount("70", row, "experepayamount");
        assertAmount("10", row, "expeorirepayamount");
    }
}
