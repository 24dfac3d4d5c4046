/*
 * Runs the assistant plug-in on the er_tripreqbill form with the single-trip fixture and reads the
 * bill numbers from the reply's card body.
 */
package kd.fi.er.business.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/** The assistant's trip requests to reimburse: the user's (created or applied for) that are approved, not drafts. */
class AIGetTripReqBillBySingleTripApiPluginTest {

    @Test
    void theUsersApprovedRequestsAreListedButNotTheDraft() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(AIGetTripReqBillBySingleTripApiPlugin.class.getName(),
                "er_tripreqbill", "src/test/resources/openapi/ai-reqbill-single-trip.json"));
        // The whole list is compared, so both the members and their order count: CCSQ-36 must come
        // before CCSQ-31, and no third entry may appear.
        assertEquals("[\"CCSQ-36\",\"CCSQ-31\"]", JSON.toJSONString(out.getJSONObject("result").getJSONObject("data")
                .getJSONObject("content").getJSONArray("cardBody").stream()
                .map(r -> ((JSONObject) r).getString("billno")).toArray()));
    }
}
