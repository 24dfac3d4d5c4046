/*
 * Tests the consumer of audited trip request messages in two ways: through Launcher with JSON
 * fixtures, and by calling onMessage directly with an acker that records each answer. The launcher
 * output is JSON. Its "acker" array lists the answers given to the message, and "outside" holds
 * what was sent to the app. A configured sync sends the bill with its trips and gives no answer. A
 * missing bill, a redelivered message and a null message are each discarded.
 */
package kd.fi.er.business.messagepublish.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;
import kd.bos.mq.MessageAcker;

/** The consumer of audited trip requests that syncs them to the app's server (its replacement on the outside server). */
class TripReqBillAuditSyncToYZJConsumerTest {

    /**
     * Runs the consumer on a fixture and returns the "acker" array of its output, which holds the
     * answers given to the message in order.
     */
    private static List<Object> acker(String input) throws Throwable {
        return JSON.parseObject(Launcher.run(TripReqBillAuditSyncToYZJConsumer.class.getName(), input))
                .getJSONArray("acker");
    }

    @Test
    void theBillAndItsTripsAreSentToTheApp() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(TripReqBillAuditSyncToYZJConsumer.class.getName(),
                "src/test/resources/messagepublish/sync-outside.json"));
        assertEquals(List.of(), out.getJSONArray("acker"));
        // The sent body is itself a JSON string, so it is parsed a second time before its fields
        // are read; "$.trips.from" collects the departure of every trip in order.
        JSONObject sent = JSON.parseObject((String) JSONPath.eval(out, "$.outside.held.yzj.notices[0].body"));
        assertEquals("CCSQ-3101", sent.getString("billNo"));
        assertEquals(List.of("深圳", "北京"), JSONPath.eval(sent, "$.trips.from"));
    }

    @Test
    void withoutSyncAddressNothingIsSentOrAnswered() throws Throwable {
        // The empty list means the consumer neither acks, denies nor discards when no sync address
        // is configured.
        assertEquals(List.of(), acker("src/test/resources/messagepublish/sync-not-configured.json"));
    }

    @Test
    void aFailedSyncARedeliveryAndAnEmptyMessageAreDiscarded() throws Throwable {
        // the bill of the message does not exist
        assertEquals(List.of("discard"), acker("src/test/resources/messagepublish/sync-missing-bill.json"));
        // Each answer is stored with its message id, so the assertion checks both which answer was
        // given and for which message.
        List<String> answers = new ArrayList<>();
        MessageAcker acker = new MessageAcker() {
            @Override
            public void ack(String messageId) {
                answers.add("ack " + messageId);
            }

            @Override
            public void deny(String messageId) {
                answers.add("deny " + messageId);
            }

            @Override
            public void discard(String messageId) {
                answers.add("discard " + messageId);
            }
        };
        TripReqBillAuditSyncToYZJConsumer consumer = new TripReqBillAuditSyncToYZJConsumer();
        // Message "2" has the redelivery flag set and names a bill that is not stored, and message
        // "3" has a null body; both end as discards, in call order.
        consumer.onMessage(Map.of("billNo", "CCSQ-9"), "2", true, acker);
        consumer.onMessage(null, "3", false, acker);
        assertEquals(List.of("discard 2", "discard 3"), answers);
    }
}
