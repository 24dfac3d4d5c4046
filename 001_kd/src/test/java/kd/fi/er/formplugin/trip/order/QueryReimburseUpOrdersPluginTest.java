package kd.fi.er.formplugin.trip.order;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The orders a trip reimbursement may take up: the applier's and travellers' used orders not yet reimbursed. */
class QueryReimburseUpOrdersPluginTest {

    @Test
    void onlyUsedOrdersAreOffered() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.trip.order.QueryReimburseUpOrdersPlugin", "er_travel_up_order",
                "src/test/resources/trip/up-orders.json");
        // Orders come back in this order, and an order not yet used is never offered.
        assertEquals(List.of("ORD-1", "ORD-2"), at(out, "$.model.entryentity.ordernum"));
        assertEquals("李四", at(out, "$.model.entryentity[1].travelname"));
    }
}
