/*
 * Tests the trip request API in two ways. Each test first runs it through Launcher on a fixture,
 * which also fills the store, and then calls doCustomService directly with parameter maps. A call
 * succeeds only with an applier or a company, and an empty string counts as missing for both. An
 * empty billstatus applies no status filter. The data is a JSONArray of bills, each with billno,
 * applier and its tripentry rows.
 */
package kd.fi.er.business.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.api.ApiResult;
import kd.bos.launcher.Launcher;

/**
 * The web API that lists trip requests by applier, company and status.
 */
class GetTripBillInfoOpenApiTest {

    private static final String INPUT = "src/test/resources/openapi/trip-bills.json";

    @Test
    void returnsTheAppliersBillsInTheStatusWithTheirTrips() throws Throwable {
        // The launcher output wraps the ApiResult under "result"; the fixture's own parameters
        // select only CCSQ-31.
        JSONObject result = JSON.parseObject(Launcher.run(GetTripBillInfoOpenApi.class.getName(), INPUT))
                .getJSONObject("result");
        assertEquals(true, result.getBoolean("success"));
        JSONArray data = result.getJSONArray("data");
        assertEquals(1, data.size());
        JSONObject bill = data.getJSONObject(0);
        assertEquals("CCSQ-31", bill.getString("billno"));
        assertEquals(11L, bill.getLongValue("applier"));
        JSONObject trip = bill.getJSONArray("tripentry").getJSONObject(0);
        assertEquals(41L, trip.getLongValue("from"));
        assertEquals(42L, trip.getLongValue("to"));
        // compareTo ignores scale, so an amount stored as 1500.00 still equals 1500.
        assertEquals(0, trip.getBigDecimal("triporiaccappamount").compareTo(new java.math.BigDecimal(1500)));
    }

    private static List<Object> billnos(ApiResult result) {
        // getData holds a JSONArray of bill objects, and only their billno values are kept, in the
        // order returned, so the assertions also fix the result order.
        return ((JSONArray) result.getData()).stream().map(b -> ((JSONObject) b).get("billno")).collect(Collectors.toList());
    }

    @Test
    void filtersAreOptionalButApplierOrCompanyIsNeeded() throws Throwable {
        // This run only loads the fixture into the store; its output is not used.
        Launcher.run(GetTripBillInfoOpenApi.class.getName(), INPUT);
        GetTripBillInfoOpenApi api = new GetTripBillInfoOpenApi();
        // With only a status given, neither applier nor company is present, so the call fails and
        // returns no data.
        ApiResult none = api.doCustomService(Map.of("billstatus", "E"));
        assertFalse(none.getSuccess());
        assertNull(none.getData());
        assertEquals(List.of("CCSQ-33"), billnos(api.doCustomService(Map.of("company", "102"))));
        // The empty billstatus filters nothing, so both bills of applier 11 come back.
        assertEquals(List.of("CCSQ-31", "CCSQ-32"), billnos(api.doCustomService(Map.of("applier", "11", "billstatus", ""))));
    }

    @Test
    void emptyApplierAndCompanyCountAsMissing() throws Throwable {
        Launcher.run(GetTripBillInfoOpenApi.class.getName(), INPUT);
        ApiResult empty = new GetTripBillInfoOpenApi().doCustomService(Map.of("applier", "", "company", "", "billstatus", "E"));
        assertFalse(empty.getSuccess());
        assertNull(empty.getData());
    }
}
