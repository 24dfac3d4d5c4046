/*
 * Each test runs one repayment operation through Launcher and reads the bills it returns, or calls
 * the operation directly on a bill loaded from or built in the store and checks success and the
 * validation messages. The submit test also asks BFTrackerServiceHelper which receipt bills are
 * linked to the repayment.
 */
package kd.fi.er.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The repayment bill's submit (matching a receipt), audit and cancel-receipt operations.
 */
class RepaymentOpsTest {

    /**
     * Passes the arguments straight to Launcher.run and returns the "bills" array of its JSON
     * output.
     */
    private static JSONArray bills(String... args) throws Throwable {
        return JSON.parseObject(Launcher.run(args)).getJSONArray("bills");
    }

    @Test
    void auditingARepaymentWithReceiptsPaysIt() throws Throwable {
        JSONArray bills = bills(ErReapymentAuditOp.class.getName(), "er_repaymentbill",
                "src/test/resources/repayment/audit.json", "op:audit");
        // The two bills in the input end at different statuses: "G" for the first and "C" for the
        // second.
        assertEquals("G", bills.getJSONObject(0).getString("billstatus"));
        assertEquals("C", bills.getJSONObject(1).getString("billstatus"));
    }

    @Test
    void submitMatchesTheFirstAuditedReceiptOfTheSameAmount() throws Throwable {
        JSONObject bill = bills(ErReapymentSubmitOp.class.getName(), "er_repaymentbill",
                "src/test/resources/repayment/submit.json", "op:submit").getJSONObject(0);
        // The submitted bill stays in status "B".
        assertEquals("B", bill.getString("billstatus"));
        // 9301 has another amount, 9303 is not audited
        assertEquals(1, bill.getJSONArray("recentry").size());
        // Of the three candidate receipts only 9302 is matched and written to the receipt entry.
        assertEquals(9302L, bill.getJSONArray("recentry").getJSONObject(0).getLongValue("recbillid"));
        // The match records buildrelationway "2".
        assertEquals("2", bill.getString("buildrelationway"));
        // The link is also recorded in the tracker, so the cas_recbill targets of repayment 9201
        // include 9302.
        assertTrue(BFTrackerServiceHelper.findTargetBills("er_repaymentbill", new Long[]{9201L}).get("cas_recbill")
                .contains(9302L));
    }

    @Test
    void aDisabledPayerBankStopsTheSubmit() throws Throwable {
        // Its result is ignored; the run leaves bill 9201 in the store for the direct submit
        // below.
        Launcher.run(ErReapymentSubmitOp.class.getName(), "er_repaymentbill", "src/test/resources/repayment/submit.json",
                "op:submit");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(9201L, "er_repaymentbill");
        // Bank 4 of bd_bebank becomes the payer bank, and the resubmit then fails with the
        // disabled-bank message.
        bill.set("payerbank", MemoryStore.get().find("bd_bebank", 4L));
        OperationResult result = OperationServiceHelper.executeOperate("submit", "er_repaymentbill",
                new Object[]{bill}, OperateOption.create());
        assertFalse(result.isSuccess());
        // Only the first validation error is checked.
        assertEquals("付款方开户行已被禁用。", result.getValidateResult().getAllErrorInfo().get(0).getMessage());
    }

    @Test
    void cancellingAManualReceiptRestoresTheBill() throws Throwable {
        JSONObject bill = bills(CancelRepayOp.class.getName(), "er_repaymentbill",
                "src/test/resources/repayment/cancel.json", "op:cancelrepay").getJSONObject(0);
        // Cancelling restores status "E", puts the full 500 back as not received, and zeroes the
        // received total and the first row's received amount.
        assertEquals("E", bill.getString("billstatus"));
        assertEquals(0, new BigDecimal("500").compareTo(bill.getBigDecimal("totalnotactrecamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getBigDecimal("totalactrecamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getJSONArray("repaymententry").getJSONObject(0)
                .getBigDecimal("recamount")));
        // The manual receipt record is removed, leaving er_manualrepay empty.
        assertTrue(MemoryStore.get().load("er_manualrepay", new kd.bos.orm.query.QFilter[0]).isEmpty());
        // a bill with something left to receive was not received by hand
        DynamicObject open = new DynamicObject(EntityMetadataCache.getDataEntityType("er_repaymentbill"));
        // Bill 9202 is in status "G" but still has 100 to receive, so cancelrepay must fail.
        open.set("id", 9202L);
        open.set("totalnotactrecamt", new BigDecimal("100"));
        open.set("billstatus", "G");
        assertFalse(OperationServiceHelper.executeOperate("cancelrepay", "er_repaymentbill", new Object[]{open},
                OperateOption.create()).isSuccess());
    }

    @Test
    void aReceiptNotMadeByHandCannotBeCancelled() throws Throwable {
        // Bill 9203 looks fully received, with nothing left and status "G", but is built in memory
        // rather than received by hand, so the check for a manual receipt refuses it.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("er_repaymentbill"));
        bill.set("id", 9203L);
        bill.set("billno", "HK-9203");
        bill.set("totalnotactrecamt", BigDecimal.ZERO);
        bill.set("billstatus", "G");
        OperationResult result = OperationServiceHelper.executeOperate("cancelrepay", "er_repaymentbill",
                new Object[]{bill}, OperateOption.create());
        // Only the first error is checked.
        assertEquals("只有手动收款，才允许取消收款。", result.getValidateResult().getAllErrorInfo().get(0).getMessage());
    }
}
