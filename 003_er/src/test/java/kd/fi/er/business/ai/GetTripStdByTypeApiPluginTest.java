package kd.fi.er.business.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/** The assistant's travel standard of a kind: the cabins of the standards of the user's reimbursement level. */
class GetTripStdByTypeApiPluginTest {

    @Test
    void theAirStandardOfTheUsersLevelNamesItsCabins() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(GetTripStdByTypeApiPlugin.class.getName(), "er_tripreqbill",
                "src/test/resources/openapi/tripstd-bytype.json"));
        // The content is the vehicle name followed by the cabin names joined with 、, so the cabin
        // order shows in the text.
        assertEquals("飞机您可以购买经济舱、超级经济舱",
                out.getJSONObject("result").getJSONObject("data").getString("content"));
    }
}
