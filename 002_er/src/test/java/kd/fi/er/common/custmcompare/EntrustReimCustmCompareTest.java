/*
 * Runs EntrustReimCustmCompare through Launcher.run with the daily reimbursement bill form and a
 * JSON scope file. It parses the returned JSON and compares its "filter" text with the expected
 * applier and bizdate conditions.
 */
package kd.fi.er.common.custmcompare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.launcher.Launcher;

/** The filter constant of the bills the user may reimburse for others: their appliers within the entrusted period. */
class EntrustReimCustmCompareTest {

    @Test
    void onlyTheEntrustmentsToTheUserThatCoverTheBillTypeCount() throws Throwable {
        // With two entrustments in the result, the expected filter joins two parenthesised applier
        // and bizdate groups with OR.
        String filter = JSON.parseObject(Launcher.run(EntrustReimCustmCompare.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/entrust/scope.json")).getString("filter");
        assertEquals("((applier = 100002) AND ((bizdate >= '2026-01-01 00:00:00') AND (bizdate <= '2026-06-30 00:00:00')))"
                + " OR ((applier = 100003) AND ((bizdate >= '2026-03-01 00:00:00') AND (bizdate <= '2026-12-31 00:00:00')))",
                filter);
    }

    @Test
    void aDisabledEntrustmentNoLongerCounts() throws Throwable {
        String filter = JSON.parseObject(Launcher.run(EntrustReimCustmCompare.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/entrust/scope-disabled.json")).getString("filter");
        // Only one entrustment is left, so the expected filter has no OR and no outer parentheses.
        assertEquals("(applier = 100002) AND ((bizdate >= '2026-01-01 00:00:00') AND (bizdate <= '2026-06-30 00:00:00'))",
                filter);
    }
}
