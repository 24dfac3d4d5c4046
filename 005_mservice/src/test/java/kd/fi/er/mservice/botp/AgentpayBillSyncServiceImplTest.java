package kd.fi.er.mservice.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The cashier's agent pay bills write back to the bills they were made from (found through the business flow).
 */
class AgentpayBillSyncServiceImplTest {

    @Test
    void onlyTheSuccessfulRowsArePaid() throws Throwable {
        String out = Launcher.run(AgentpayBillSyncServiceImpl.class.getName(), "src/test/resources/botp/agentpay.json",
                "call:execute");
        // The call as a whole reports success even though one of its rows failed.
        assertTrue(JSON.parseObject(out).getJSONObject("returned").getBooleanValue("success"));
        DynamicObject reim = MemoryStore.get().find("er_dailyreimbursebill", 7001L);
        // 120 paid, the failed row of 80 pays nothing
        assertEquals(0, new BigDecimal("120").compareTo(reim.getBigDecimal("payedamount")));
        // The failed row's 80 stays unpaid, so paid 120 and unpaid 180 make 300.
        assertEquals(0, new BigDecimal("180").compareTo(reim.getBigDecimal("notpayamount")));
        // F, not the paid G, because 180 is still unpaid.
        assertEquals("F", reim.getString("billstatus"));
    }
}
