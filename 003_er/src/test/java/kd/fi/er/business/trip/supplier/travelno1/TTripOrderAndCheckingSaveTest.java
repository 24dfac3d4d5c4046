/*
 * Replays saved supplier order and checking JSON through the er_testcorp form and checks the bills
 * the saves leave in MemoryStore. Each launcher run opens the form on the store input and then
 * takes its arguments in order: a set argument points torderpath at a JSON file and the click
 * after it saves that file, so the path must be set before its button. The one helper loads the
 * single row matching a field and fails on none or several. The pk helper reads the key of a
 * reference whether it comes back as an object or a bare value.
 */
package kd.fi.er.business.trip.supplier.travelno1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.trip.supplier.ctrip.TestCorpService;

/**
 * Orders and checking data of the travel supplier saved as the supplier would return them (the JSON the invokes get
 * from the supplier, replayed through the sync test form's "save order JSON" and "save checking JSON" buttons): the
 * converters, models and DAOs turn the rows into order, combined order, checking and combined checking bills.
 */
class TTripOrderAndCheckingSaveTest {

    private static final String STORE = "src/test/resources/trip/ttrip-store.json";
    private static final String ORDERS = "set:torderpath=src/test/resources/trip/ttrip-orders.json";
    /**
     * The same form field serves both kinds of JSON; only the file differs from ORDERS.
     */
    private static final String CHECKING = "set:torderpath=src/test/resources/trip/ttrip-checking.json";

    private static DynamicObject one(String entity, String field, Object value) {
        List<DynamicObject> rows = MemoryStore.get().load(entity, new QFilter[]{new QFilter(field, "=", value)});
        // The entity and value go into the message, so a missing or duplicated match names what
        // was looked up.
        assertEquals(1, rows.size(), entity + " " + value);
        return rows.get(0);
    }

    private static Object pk(Object ref) {
        // Reference fields may hold a loaded object or the bare key, so both become the key before
        // they are compared.
        return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
    }

    @Test
    void supplierOrdersBecomeOrderBillsAndCombinedOrdersAndASecondSyncUpdatesThem() throws Throwable {
        // The orders file is saved twice; the counts of two below show the second save updates the
        // bills of the first instead of adding rows.
        Launcher.run(TestCorpService.class.getName(), "er_testcorp", STORE, ORDERS, "click:tsaveorderjson",
                ORDERS, "click:tsaveorderjson");

        assertEquals(2, MemoryStore.get().load("er_planebill", new QFilter[0]).size());
        assertEquals(2, MemoryStore.get().load("er_allorderbill", new QFilter[0]).size());
        DynamicObject order = one("er_planebill", "ordernum", "T100-U001");
        // order money less the part the traveller paid himself
        assertEquals(0, new BigDecimal("1000").compareTo(order.getBigDecimal("totalamount")));
        // paid by the company
        assertEquals("1", order.getString("producttype"));
        assertEquals("CHAILVYIHAO", order.getString("server"));
        assertEquals(11L, pk(order.get("sourcebookedid")));
        assertEquals("A", order.getString("reimbursestatus"));
        // the trip request gives the expense department and the trip
        assertEquals(100L, pk(order.get("expcommitdepnum")));
        assertEquals(100L, pk(order.get("bookeddept")));
        assertEquals(101L, pk(order.get("travelerdept")));
        // The first trip entry of request 21 is the trip the order must point at.
        Object tripId = MemoryStore.get().find("er_tripreqbill", 21L).getDynamicObjectCollection("tripentry").get(0)
                .getPkValue();
        assertEquals(tripId, order.get("tripid"));

        DynamicObject all = one("er_allorderbill", "ordernum", "T100-U001");
        assertEquals("er_planebill", all.getString("orderformid"));
        // The combined order stores the entity name and key of its order bill, which is how it
        // finds the bill again.
        assertEquals(order.getPkValue(), all.get("orderid"));
        assertEquals("CHAILVYIHAO", all.getString("server"));
        assertEquals("CCSQ-1", all.getString("oabillnum"));
        assertEquals(0, new BigDecimal("1000").compareTo(all.getBigDecimal("totalamount")));
        assertEquals("2", all.getString("operationtype"));
    }

    @Test
    void refundedTicketMarksItsOriginalOrderRefundedWhateverTheOtherRefundsOfTheSync() throws Throwable {
        Launcher.run(TestCorpService.class.getName(), "er_testcorp", STORE,
                "set:torderpath=src/test/resources/trip/ttrip-refunds.json", "click:tsaveorderjson");
        assertEquals(3, MemoryStore.get().load("er_planebill", new QFilter[0]).size());
        DynamicObject refund = one("er_planebill", "ordernum", "R2-U001");
        assertEquals("T", refund.getString("ordertype"));
        // The refund points at its original through parentordernum, which is how the original
        // below is found and marked.
        assertEquals("T100-U001", refund.getString("parentordernum"));
        // R1's original order is not in the system; R2's is
        assertEquals("REFOUND", one("er_planebill", "ordernum", "T100-U001").getString("ticketstatus"));
    }

    @Test
    void checkingDetailsAreReconciledWithTheOrdersOfTheSameNumber() throws Throwable {
        // Orders are saved first, so the checking save finds order bills of the same numbers to
        // reconcile against.
        Launcher.run(TestCorpService.class.getName(), "er_testcorp", STORE, ORDERS, "click:tsaveorderjson",
                CHECKING, "click:tsavecheckingjson");

        DynamicObject header = one("er_checkingbill", "billnum", "B2024-1");
        DynamicObject matched = one("er_planecheckingbill", "ordernum", "T100-U001");
        DynamicObject differing = one("er_planecheckingbill", "ordernum", "T200-U001");
        assertEquals("B2024-1", matched.getString("checkingbillnum"));
        // the trip request's department, not the booker's (101)
        assertEquals(100L, pk(matched.get("org")));
        assertEquals(100L, pk(matched.get("settledept")));
        // same amount as the order
        assertEquals("1", matched.getString("isbalance"));
        assertTrue(matched.getBoolean("isreconciliation"));
        // 600 against an order of 500
        assertEquals("2", differing.getString("isbalance"));
        // The header result matches the isbalance of the differing detail, 2, although its other
        // detail balances.
        assertEquals("2", header.getString("result"));

        DynamicObject allChecking = one("er_allcheckingbill", "ordernum", "T100-U001");
        // The combined checking bill links both to its checking detail and to the combined order
        // of the same number, tying the two combined lists together.
        assertEquals(matched.getPkValue(), allChecking.get("checkingid"));
        assertEquals("1", allChecking.getString("isbalance"));
        assertEquals(one("er_allorderbill", "ordernum", "T100-U001").getPkValue(), allChecking.get("allorderbase_id"));
        // Reconciling also flags the order bill itself, not only the checking detail.
        assertTrue(one("er_planebill", "ordernum", "T100-U001").getBoolean("isreconciliation"));
        assertEquals("2", one("er_allcheckingbill", "ordernum", "T200-U001").getString("isbalance"));
    }
}
