package kd.fi.er.mservice.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * The time line of the user's finished trips, newest first.
 */
class ErBillServiceImplTest {

    @Test
    void theTimeLineShowsTheUsersFinishedTrips() throws Throwable {
        // The service's return value is under "returned".
        JSONObject returned = JSON.parseObject(Launcher.run(ErBillServiceImpl.class.getName(),
                "src/test/resources/bill/timeline.json", "call:getTimeLineInfo")).getJSONObject("returned");
        // bill 33 is only submitted, bill 34 is another user's
        assertEquals(2, returned.getIntValue("cityCount"));
        JSONArray data = returned.getJSONArray("data");
        // The newest trip comes first.
        assertEquals("成都", data.getJSONObject(0).getString("cityName"));
        assertEquals("2024-05-01 08:00:00", data.getJSONObject(0).getString("date"));
        assertEquals("只看风景，不问脚下", data.getJSONObject(0).getString("slogon"));
        // a configured city has its slogan and pictures
        assertEquals("人间天堂", data.getJSONObject(1).getString("slogon"));
        // Only the end of the URL is compared, because its start is not fixed by the test.
        assertEquals(true, data.getJSONObject(1).getString("cityBg").endsWith("/private/timeline/bgimg/hz.jpg"));
    }
}
