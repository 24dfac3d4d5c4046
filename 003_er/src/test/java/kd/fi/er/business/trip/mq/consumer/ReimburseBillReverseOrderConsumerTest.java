/*
 * Replays the reimbursement's write-backs to its trip orders and checks the status fields left on
 * the order, combined order, checking and combined checking records in MemoryStore. The input
 * helper writes a changed copy of the shared input (the message or a stored record) to a temporary
 * file, so a test can run the consumer on a variant without touching the resource. The stored
 * helper reads records back after a run. The payment test calls the write-back utility through a
 * call argument instead of sending a message.
 */
package kd.fi.er.business.trip.mq.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.fi.er.business.trip.dailybiz.TripReimWriteBackOrderUtil;

/**
 * The reimbursement's operations and payments written back to the orders of its trip rows: the message consumer
 * (the reimbursement's submit, audit, unsubmit...) and the payment write-back.
 */
class ReimburseBillReverseOrderConsumerTest {

    private static final String INPUT = "src/test/resources/trip/reverse-order.json";

    /** The input with some of it changed (the message, a stored record), as a file. */
    private static String input(Consumer<JSONObject> change) throws Exception {
        // Parsed afresh from the resource on each call, so a change made for one run never leaks
        // into another.
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(INPUT)), StandardCharsets.UTF_8));
        change.accept(json);
        Path file = Files.createTempFile("reverse-order", ".json");
        // Deleted only when the JVM exits, because the path is returned and must still exist when
        // the launcher reads it.
        file.toFile().deleteOnExit();
        Files.write(file, json.toJSONString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    private static DynamicObject stored(String entity, long id) {
        return MemoryStore.get().find(entity, id);
    }

    @Test
    void submittedReimbursementMarksItsOrdersAndCheckingDetailsInReimbursement() throws Throwable {
        String out = Launcher.run(ReimburseBillReverseOrderConsumer.class.getName(), INPUT);

        // Each pair is an entity and a record id; both go into the failure message so a failing
        // case names its record.
        for (Object[] bill : new Object[][]{{"er_allorderbill", 6001L}, {"er_planebill", 5001L},
                {"er_allcheckingbill", 8001L}, {"er_planecheckingbill", 7001L}}) {
            DynamicObject order = stored((String) bill[0], (Long) bill[1]);
            assertEquals("B", order.getString("reimbursestatus"), bill[0] + " " + bill[1]);
            assertEquals("CLBX-4001", order.getString("reimbursenum"));
        }
        assertTrue(stored("er_allorderbill", 6001L).getBoolean("isreimburse"));
        // Submit sets isreimburse but not isapprove; approval comes only with the audit message in
        // the next test.
        assertFalse(stored("er_allorderbill", 6001L).getBoolean("isapprove"));
        // an order the reimbursement does not name
        assertEquals("A", stored("er_allorderbill", 6009L).getString("reimbursestatus"));
        assertEquals("A", stored("er_planebill", 5009L).getString("reimbursestatus"));
        // The whole output is the failure message, so a non-empty acker list shows what the
        // consumer returned.
        assertTrue(out.contains("\"acker\":[]"), out);
    }

    @Test
    void auditAndUnsubmit() throws Throwable {
        // audited: the orders record that the reimbursement is approved
        Launcher.run(ReimburseBillReverseOrderConsumer.class.getName(), input(json -> json.put("message",
                JSON.parseObject("{\"billId\":4001,\"isReimburse\":true,\"isAudit\":true,\"operateKey\":\"audit\"}"))));
        assertTrue(stored("er_allorderbill", 6001L).getBoolean("isapprove"));
        assertEquals("B", stored("er_allorderbill", 6001L).getString("reimbursestatus"));

        // unsubmitted: orders in reimbursement go back to not reimbursed
        String unsubmit = input(json -> {
            json.put("message", JSON.parseObject(
                    "{\"billId\":4001,\"isReimburse\":false,\"isAudit\":false,\"operateKey\":\"unsubmit\"}"));
            // The stored order is put in the state a submit leaves (status B, the bill number, the
            // flag), so the unsubmit has something to reverse.
            JSONObject order = json.getJSONObject("data").getJSONArray("er_allorderbill").getJSONObject(0);
            order.put("reimbursestatus", "B");
            order.put("reimbursenum", "CLBX-4001");
            order.put("isreimburse", true);
        });
        Launcher.run(ReimburseBillReverseOrderConsumer.class.getName(), unsubmit);
        assertEquals("A", stored("er_allorderbill", 6001L).getString("reimbursestatus"));
        // Unsubmit clears the number to an empty string, not leaving the old bill number behind.
        assertEquals("", stored("er_allorderbill", 6001L).getString("reimbursenum"));
        assertFalse(stored("er_allorderbill", 6001L).getBoolean("isreimburse"));
    }

    @Test
    void paymentSetsTheReimburseStatusOfTheOrders() throws Throwable {
        // The call argument runs reimburseStatus of the utility on the unchanged input, with no
        // message.
        Launcher.run(TripReimWriteBackOrderUtil.class.getName(), INPUT, "call:reimburseStatus");
        assertEquals("C", stored("er_allorderbill", 6001L).getString("reimbursestatus"));
        assertEquals("C", stored("er_planebill", 5001L).getString("reimbursestatus"));
        assertEquals("C", stored("er_planecheckingbill", 7001L).getString("reimbursestatus"));
        // Order 5009 is not named by the reimbursement and keeps status A.
        assertEquals("A", stored("er_planebill", 5009L).getString("reimbursestatus"));
    }
}
