/*
 * Runs the retry task and the request consumer against one input holding the bills, the push log
 * and the data the outside server holds for ctrip, then reads the push log from MemoryStore and
 * the approvals the server holds from the run's output. The withdraw and vehicle tests write a
 * changed copy of that input: they drop the stored log so only the run's own pushes count, change
 * the request or the held approvals, and add the message the consumer handles.
 */
package kd.fi.er.business.trip.task.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.trip.mq.consumer.SyncReqBillToTripConsumer;

/**
 * Trip requests pushed to ctrip's replacement (the outside server) as approvals: the retry task pushes the requests
 * whose earlier push failed, the supplier refuses the one of an employee it doesn't hold; an unaudit message withdraws
 * the approval at the supplier.
 */
class SyncReqBillToTripTaskTest {

    private static final String INPUT = "src/test/resources/trip/outside/ctrip-approvals.json";

    /** The log of the pushes: bill id to status. */
    private static Map<String, String> pushes() {
        // A TreeMap keeps one status per bill id in id order; a later log row for the same bill
        // overwrites an earlier one.
        Map<String, String> pushes = new TreeMap<>();
        for (DynamicObject log : MemoryStore.get().load("er_tripsync_log", new QFilter[0])) {
            pushes.put(log.getString("billid"), log.getString("status"));
        }
        return pushes;
    }

    @Test
    void failedPushesAreRetriedAndTheSupplierRefusesAnUnknownEmployee() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(SyncReqBillToTripTask.class.getName(), INPUT));

        // Request 21 ends with status A, while 22, the one the supplier refuses, ends with B.
        assertEquals(Map.of("21", "A", "22", "B"), pushes());
        // The held section of the output is what the outside server holds after the run; only
        // request 21's approval is there.
        JSONArray approvals = out.getJSONObject("outside").getJSONObject("held").getJSONObject("ctrip")
                .getJSONArray("approvals");
        assertEquals(1, approvals.size());
        assertEquals("CCSQ-21", approvals.getJSONObject(0).getString("ApprovalNumber"));
        assertEquals("E001", approvals.getJSONObject(0).getString("EmployeeID"));
    }

    @Test
    void anUnauditedRequestIsWithdrawnAtTheSupplier() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(INPUT)), StandardCharsets.UTF_8));
        // Without the stored log the failed pushes of the shared input are gone, so the output
        // shows only this run's effect.
        input.getJSONObject("data").remove("er_tripsync_log");
        // The supplier starts out holding request 21's approval with status 1, which the unaudit
        // must turn to 0.
        input.getJSONObject("outside").getJSONObject("ctrip").put("approvals",
                JSON.parseArray("[{ApprovalNumber:'CCSQ-21',EmployeeID:'E001',Status:1}]"));
        input.put("message", JSON.parseObject("{billType:'er_tripreqbill',billId:21,operationType:'unaudit',"
                + "approveType:'alreadyApproved',syncStatus:'2'}"));
        Path file = Files.createTempFile("ctrip-withdraw", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        JSONObject out = JSON.parseObject(Launcher.run(SyncReqBillToTripConsumer.class.getName(), file.toString()));

        assertEquals(0, out.getJSONObject("outside").getJSONObject("held").getJSONObject("ctrip")
                .getJSONArray("approvals").getJSONObject(0).getIntValue("Status"));
    }

    @Test
    void aRequestWhoseTripGivesOneVehicleIsPushed() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(INPUT)), StandardCharsets.UTF_8));
        input.getJSONObject("data").remove("er_tripsync_log");
        JSONObject trip = input.getJSONObject("data").getJSONArray("er_tripreqbill").getJSONObject(0)
                .getJSONArray("tripentry").getJSONObject(0);
        // The trip's vehicles field is replaced by a single vehicle value of 1, the case under
        // test.
        trip.remove("vehicles");
        trip.put("vehicle", "1");
        input.put("message", JSON.parseObject("{billType:'er_tripreqbill',billId:21,operationType:'audit',"
                + "approveType:'alreadyApproved',syncStatus:'1'}"));
        Path file = Files.createTempFile("ctrip-vehicle", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        JSONObject out = JSON.parseObject(Launcher.run(SyncReqBillToTripConsumer.class.getName(), file.toString()));

        // One log row, for 21, since the dropped log leaves no other entries.
        assertEquals(Map.of("21", "A"), pushes());
        assertEquals("CCSQ-21", out.getJSONObject("outside").getJSONObject("held").getJSONObject("ctrip")
                .getJSONArray("approvals").getJSONObject(0).getString("ApprovalNumber"));
    }
}
