/*
 * Runs cancelpay on a manually paid daily reimbursement through Launcher and checks the returned
 * bill's head and first account row, then calls the operation directly through
 * OperationServiceHelper on a bill built in memory.
 */
package kd.fi.er.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Cancelling a manual payment puts the bill back to its status before the payment, all of it unpaid.
 */
class CancelPayOpTest {

    @Test
    void aManuallyPaidReimbursementIsUnpaidAgain() throws Throwable {
        // Launcher's output lists the processed bills under "bills"; the first is the cancelled
        // one.
        JSONObject bill = JSON.parseObject(Launcher.run(CancelPayOp.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/pay/cancel.json", "op:cancelpay")).getJSONArray("bills").getJSONObject(0);
        // Status goes back to "E" and the pay date is cleared.
        assertEquals("E", bill.getString("billstatus"));
        assertNull(bill.get("head_paydate"));
        // The full 500 is unpaid again and the paid amount is zero.
        assertEquals(0, new BigDecimal("500").compareTo(bill.getBigDecimal("notpayamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(bill.getBigDecimal("payedamount")));
        // a reimbursement keeps its cash amount and balance
        assertEquals(0, new BigDecimal("500").compareTo(bill.getBigDecimal("payamount")));
        assertEquals(0, new BigDecimal("500").compareTo(bill.getBigDecimal("balanceamount")));
        JSONObject row = bill.getJSONArray("accountentry").getJSONObject(0);
        // oriaccnotpayamount comes back as 70 and accnotpayamount as 500, while accpayedamount and
        // accbalamount drop to zero.
        assertEquals(0, new BigDecimal("70").compareTo(row.getBigDecimal("oriaccnotpayamount")));
        assertEquals(0, new BigDecimal("500").compareTo(row.getBigDecimal("accnotpayamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("accpayedamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row.getBigDecimal("accbalamount")));
        // The manual payment record is removed, leaving er_manualpay empty.
        assertTrue(MemoryStore.get().load("er_manualpay", new kd.bos.orm.query.QFilter[0]).isEmpty());
        // without a manual payment record there is nothing to cancel
        DynamicObject paidByCashier = new DynamicObject(EntityMetadataCache.getDataEntityType("er_dailyreimbursebill"));
        // The bill is built from metadata with only an id and a number, so no stored manual
        // payment belongs to it.
        paidByCashier.set("id", 7001L);
        paidByCashier.set("billno", "FYBX-7001");
        // The operation fails rather than succeeding with no change.
        assertFalse(OperationServiceHelper.executeOperate("cancelpay", "er_dailyreimbursebill",
                new Object[]{paidByCashier}, OperateOption.create()).isSuccess());
    }
}
