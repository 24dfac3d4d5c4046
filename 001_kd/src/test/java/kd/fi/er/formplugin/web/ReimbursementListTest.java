/*
 * Checks that the public reimbursement list refuses to push payable bills when any selected
 * company has the payable parameter off, and shows one tip instead.
 */
package kd.fi.er.formplugin.web;

import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The public reimbursement list (ReimbursementList). */
class ReimbursementListTest {

    @Test
    void payablesArePushedOnlyWhenEverySelectedCompanyAllowsIt() throws Throwable {
        // C01 allows pushing payables, C02 does not
        JSONObject out = run("kd.fi.er.formplugin.web.projectcostshare.ReimbursementList", "er_publicreimbursebill",
                "src/test/resources/web/reimbursement-list.json", "item:bar_pushpayablebill");
        // The expected list is parsed from JSON, so the comparison is by content rather than by
        // text. It holds exactly one tip, so any extra message fails the test.
        assertEquals(JSON.parse("[{\"type\":\"tip\",\"text\":\"需先将系统参数【对公报销单是否生成应付单】设置为“是”，再进行对公报销单生成应付单操作。\"}]"),
                JSONPath.eval(out, "$.view.messages"));
    }
}
