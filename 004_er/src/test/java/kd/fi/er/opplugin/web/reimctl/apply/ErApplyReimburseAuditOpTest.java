package kd.fi.er.opplugin.web.reimctl.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Auditing a quota application spreads the applied amount over the control periods of the year it takes effect.
 */
class ErApplyReimburseAuditOpTest {

    @Test
    void theAmountGoesToEachPeriodTheApplicationCovers() throws Throwable {
        JSONArray bills = JSON.parseObject(Launcher.run(ErApplyReimburseAuditOp.class.getName(),
                "er_applyreimburseamount", "src/test/resources/reimctl/apply.json", "op:audit")).getJSONArray("bills");
        // monthly, March 5 to May 20: March, April and May
        JSONObject monthly = bills.getJSONObject(0);
        for (int m = 1; m <= 12; m++) {
            // Each covered month gets the full 100 and not a share by days, although March starts
            // on the 5th and May ends on the 20th.
            assertEquals(m >= 3 && m <= 5 ? 100 : 0, monthly.getBigDecimal("month" + m).intValue(), "month" + m);
        }
        // 3 months × 100 = 300.
        assertEquals(0, new BigDecimal("300").compareTo(monthly.getBigDecimal("totalamount")));
        // quarterly, May into the next year: the second quarter to the end of the year
        JSONObject quarterly = bills.getJSONObject(1);
        assertEquals(0, quarterly.getBigDecimal("quarter1").intValue());
        // Each covered quarter gets 500. The part past the year end is not carried over, so
        // quarters 2 to 4 give 500 × 3 = 1500.
        assertEquals(500, quarterly.getBigDecimal("quarter2").intValue());
        assertEquals(500, quarterly.getBigDecimal("quarter4").intValue());
        assertEquals(0, new BigDecimal("1500").compareTo(quarterly.getBigDecimal("totalamount")));
    }

    @Test
    void aBillWithoutAnItemDoesNotStopTheLaterBills() throws Throwable {
        JSONArray bills = JSON.parseObject(Launcher.run(ErApplyReimburseAuditOp.class.getName(),
                "er_applyreimburseamount", "src/test/resources/reimctl/applybatch.json", "op:audit")).getJSONArray("bills");
        // The second bill is still spread, 300 in all, after the first fails for lacking an item.
        assertEquals(0, new BigDecimal("300").compareTo(bills.getJSONObject(1).getBigDecimal("totalamount")));
    }
}
