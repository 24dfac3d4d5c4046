/*
 * Submits batches of quota applications through Launcher and reads the errors filed under the
 * operation's first anonymous inner validator, keyed by its class name with the $1 suffix.
 */
package kd.fi.er.opplugin.web.reimctl.apply;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Submitting quota applications: a person whose audited quota for the item, currency and year exists is refused.
 */
class ErApplyReimburseSubmitOpTest {

    @Test
    void anApplicationForAnExistingQuotaIsRefused() throws Throwable {
        JSONObject result = JSON.parseObject(Launcher.run(ErApplyReimburseSubmitOp.class.getName(),
                "er_applyreimburseamount", "src/test/resources/reimctl/applysubmit.json", "op:submit"))
                .getJSONArray("results").getJSONObject(0).getJSONObject("result");
        JSONArray errors = result.getJSONObject("validators").getJSONArray(ErApplyReimburseSubmitOp.class.getName() + "$1");
        assertEquals(1, errors.size());
        // Only application 402 is refused, so the other applications in the batch pass.
        assertEquals(402L, errors.getJSONObject(0).getLongValue("pk"));
        assertEquals("当前申请人额度已存在。", errors.getJSONObject(0).getString("message"));
    }

    @Test
    void aBillWithWrongDatesDoesNotLetTheLaterBillsPass() throws Throwable {
        JSONObject result = JSON.parseObject(Launcher.run(ErApplyReimburseSubmitOp.class.getName(),
                "er_applyreimburseamount", "src/test/resources/reimctl/applysubmitbatch.json", "op:submit"))
                .getJSONArray("results").getJSONObject(0).getJSONObject("result");
        JSONArray errors = result.getJSONObject("validators").getJSONArray(ErApplyReimburseSubmitOp.class.getName() + "$1");
        // The first error belongs to the bill with wrong dates; the second shows that a later bill
        // was still checked and refused for an existing quota.
        assertEquals(2, errors.size());
        assertEquals("当前申请人额度已存在。", errors.getJSONObject(1).getString("message"));
    }
}
