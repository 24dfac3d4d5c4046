package kd.fi.er.business.trip.mq.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The consumers that push a trip request or a daily vehicle bill to the enabled travel suppliers. The suppliers
 * can't be reached here: each push the consumer hands on leaves its row (supplier, function, bill) in the sync log.
 */
class TripPushConsumersTest {

    /**
     * Every run starts from this store. The expected pushes depend on its suppliers and bills.
     */
    private static final String INPUT = "src/test/resources/trip/push-consumers.json";

    /**
     * The message always replaces the input's message. Links replace the input's bill links only
     * when given; null keeps the links already in the file.
     */
    private static String input(String message, String links) throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(INPUT)), StandardCharsets.UTF_8));
        json.put("message", JSON.parseObject(message));
        if (links != null) {
            json.put("links", JSONArray.parseArray(links));
        }
        Path file = Files.createTempFile("push-consumers", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, json.toJSONString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /** The pushes handed on: "SUPPLIER/function/billid", sorted. */
    private static String pushes() {
        // The TreeSet sorts the rows and merges duplicates, so the expected string does not depend
        // on the log's order. An empty log gives "[]".
        List<DynamicObject> log = MemoryStore.get().load("er_tripsync_log", new QFilter[0]);
        return log.stream().map(r -> r.getString("server") + "/" + r.getString("function") + "/" + r.getString("billid"))
                .collect(Collectors.toCollection(TreeSet::new)).toString();
    }

    @Test
    void approvedTripRequestIsPushedToEveryEnabledSupplier() throws Throwable {
        Launcher.run(SyncReqBillToTripConsumer.class.getName(), INPUT);
        assertEquals("[CHAILVYIHAO/tripReqBillInvoke/21, ZHONGXING/tripReqBillInvoke/21]", pushes());
    }

    /**
     * The '|' delimiter is needed because each message contains commas.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        // reversing operations: not to CHAILVYIHAO, and ZHONGXING takes only status 1
        "{billType:'er_tripreqbill',billId:21,operationType:'unaudit',approveType:'alreadyApproved',syncStatus:'2'}|[]",
        "{billType:'er_tripreqbill',billId:21,operationType:'tripchange',approveType:'alreadyApproved',syncStatus:'2'}"
            + "|[CHAILVYIHAO/tripReqBillInvoke/21]",
        // a trip loan is not a trip to book
        "{billType:'er_tripreqbill',billId:22,operationType:'audit',approveType:'alreadyApproved',syncStatus:'1'}|[]",
        // an approve type the consumer does not know pushes nothing
        "{billType:'er_tripreqbill',billId:21,operationType:'audit',approveType:'other',syncStatus:'1'}|[]",
        // a reimbursement pushes the trip requests it was made from
        "{billType:'er_tripreimbursebill',billId:4001,approveType:'alreadyApproved',syncStatus:'3'}"
            + "|[CHAILVYIHAO/tripReqBillInvoke/21]"})
    void tripRequestPushRules(String message, String expected) throws Throwable {
        // The link makes request 21 the source of reimbursement 4001. The reimbursement row
        // depends on it; the other rows ignore it.
        Launcher.run(SyncReqBillToTripConsumer.class.getName(), input(message,
                "[{source:'er_tripreqbill',sourceId:21,target:'er_tripreimbursebill',targetId:4001}]"));
        assertEquals(expected, pushes());
    }

    @Test
    void auditedVehicleBillIsPushedToTheEnabledSuppliersAndNothingElseIs() throws Throwable {
        Launcher.run(SyncDilyVehicleBillToTripConsumer.class.getName(),
                input("{billType:'er_dailyvehiclebill',billId:23,operationType:'audit',syncStatus:'1'}", null));
        assertEquals("[CHAILVYIHAO/dailyVehicleBillInvoke/23, ZHONGXING/dailyVehicleBillInvoke/23]", pushes());

        // Each run loads the store afresh from its input. "[]" therefore means the unaudit handed
        // nothing on, not that the earlier rows were removed.
        Launcher.run(SyncDilyVehicleBillToTripConsumer.class.getName(),
                input("{billType:'er_dailyvehiclebill',billId:23,operationType:'unaudit',syncStatus:'2'}", null));
        assertEquals("[]", pushes());
    }
}
