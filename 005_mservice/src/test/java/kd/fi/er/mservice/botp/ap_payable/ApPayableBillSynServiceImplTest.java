package kd.fi.er.mservice.botp.ap_payable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The payable application sets the settle status of the expense rows; a public reimbursement with every row settled
 * is paid.
 */
class ApPayableBillSynServiceImplTest {

    @Test
    void aBillIsPaidWhenAllItsRowsAreSettled() throws Throwable {
        Launcher.run(ApPayableBillSynServiceImpl.class.getName(), "src/test/resources/botp/appayable.json",
                "call:execute");
        DynamicObject all = MemoryStore.get().find("er_publicreimbursebill", 7201L);
        assertEquals("G", all.getString("billstatus"));
        // With every row settled the whole 500 is paid and nothing is left unpaid.
        assertEquals(0, new BigDecimal("500").compareTo(all.getBigDecimal("payedamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(all.getBigDecimal("notpayamount")));
        // one of two rows settled: not paid, amounts unmoved
        DynamicObject half = MemoryStore.get().find("er_publicreimbursebill", 7202L);
        // The row's settle status is written even though the bill as a whole stays unpaid.
        assertEquals("settled", half.getDynamicObjectCollection("expenseentryentity").get(0).getString("settlestatus"));
        assertEquals("F", half.getString("billstatus"));
        assertEquals(0, new BigDecimal("300").compareTo(half.getBigDecimal("notpayamount")));
    }
}
