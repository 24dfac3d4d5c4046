/*
 * Checks the list's change buttons: a change of one selected contract stores the button key in the
 * page cache, while a selection of two is refused with a tip and nothing is stored.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The contract bill list's change buttons (ContractBillList). */
class ContractBillListTest {

    /**
     * The list plugin is named by class so that it can run against the contract bill form id.
     */
    private static final String LIST = "kd.fi.er.formplugin.publicbiz.bill.contract.ContractBillList";
    private static final String DIR = "src/test/resources/publicbiz/";

    @Test
    void aChangeOfOneContractRecordsItsTypeAndAChangeOfTwoIsRefusedWithoutRecordingIt() throws Throwable {
        // The fixture selects a single contract.
        JSONObject out = run(LIST, "er_contractbill", DIR + "contract-list-stop.json", "item:bar_changeb");
        // The cache key is spelled changeoOpType in the code under test, and the check must use
        // the same spelling.
        assertEquals("bar_changeb", at(out, "$.view.pageCache.changeoOpType"));
        // A successful change shows no message at all.
        assertNull(JSONPath.eval(out, "$.view.messages"));

        // The fixture selects two contracts, so the button is refused.
        out = run(LIST, "er_contractbill", DIR + "contract-list-two.json", "item:bar_changea");
        assertEquals(JSON.parse("[{\"type\":\"tip\",\"text\":\"请选择一行数据操作。\"}]"), JSONPath.eval(out, "$.view.messages"));
        // The refusal leaves the cache untouched.
        assertNull(JSONPath.eval(out, "$.view.pageCache.changeoOpType"));
    }
}
