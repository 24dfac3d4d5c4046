package kd.fi.er.business.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/** The assistant's trip request: the dates as the caller sent them are checked before a bill is made. */
class TripReqBillSaveApiPluginTest {

    @Test
    void aTripEndingBeforeItStartsMakesNoBill() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(TripReqBillSaveApiPlugin.class.getName(), "er_tripreqbill",
                "src/test/resources/openapi/tripreq-save-dates.json"));
        assertEquals("开始日期不能晚于结束日期", out.getJSONObject("result").getString("message"));
        // A refused request must leave nothing in the store, not merely return the message.
        assertNull(out.getJSONObject("store").get("er_tripreqbill"));
    }
}
