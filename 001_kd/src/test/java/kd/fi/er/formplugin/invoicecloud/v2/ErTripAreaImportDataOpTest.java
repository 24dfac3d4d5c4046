package kd.fi.er.formplugin.invoicecloud.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Importing trip areas: a city belongs to one area only, and an imported area lists its cities' names.
 */
class ErTripAreaImportDataOpTest {

    @Test
    void anAreaWithACityOfAnotherIsRefused() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ErTripAreaImportDataOp.class.getName(), "er_triparea",
                "src/test/resources/trip/triparea.json"));
        // 上海 (310000) is already in the first area
        JSONObject log = out.getJSONArray("logs").getJSONObject(0);
        // The refused row is rowIndex 2. Only two areas are stored, so the refused area is not
        // saved.
        assertEquals(2, log.getIntValue("rowIndex"));
        assertEquals("导入失败, 城市重复!", log.getString("message"));
        JSONArray areas = out.getJSONObject("store").getJSONArray("er_triparea");
        assertEquals(2, areas.size());
        // citystr joins names with "、 " and ends with a space, and these assertions match those
        // spaces exactly.
        assertEquals("北京市、 上海市 ", areas.getJSONObject(0).getString("citystr"));
        assertEquals("深圳市 ", areas.getJSONObject(1).getString("citystr"));
    }
}
