/*
 * Runs three supplier syncs through the launcher, each on its own input, and checks the bills they
 * leave in the memory store. These are invoice orders completed by pushed invoices, a plane refund
 * whose insurance is split off into its own row, and a train settlement whose rides keep their own
 * dates.
 */
package kd.fi.er.mservice.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Invoices a travel supplier pushes complete the invoice orders they answer. */
class ErTripServiceImplTest {

    @Test
    void pushedInvoicesCompleteTheirOrders() throws Throwable {
        Launcher.run(ErTripServiceImpl.class.getName(), "src/test/resources/bill/zte-invoices.json",
                "call:syncInvoiceOrder");
        // Order 71 gets status 7 along with the pushed invoice's number and tax, while order 72 is
        // checked for its amount only.
        DynamicObject first = MemoryStore.get().find("er_invoiceorderbill", 71L);
        assertEquals("7", first.getString("invoicestatus"));
        assertEquals("04567871", first.getString("invoicenum"));
        assertEquals(0, new BigDecimal("60").compareTo(first.getBigDecimal("invoicetax")));
        assertEquals(0, new BigDecimal("212").compareTo(MemoryStore.get().find("er_invoiceorderbill", 72L)
                .getBigDecimal("invoiceamount")));
    }

    @Test
    void aRefundWithInsuranceKeepsItsPostServiceFee() throws Throwable {
        Launcher.run(ErTripServiceImpl.class.getName(), "src/test/resources/bill/ctrip-settlements.json",
                "call:synSettlementsFromTrip");
        // amount -300 and post service fee 10; the insurance of -20 is split off into its own row
        DynamicObject refund = MemoryStore.get().load("er_planecheckingbill",
                new QFilter[] {new QFilter("ordernum", "=", "3102-李四-北京-T")}).get(0);
        // The -270 is the refund's -300 with the insurance's -20 split off and the post service
        // fee of 10 kept: -300 + 20 + 10.
        assertEquals(0, new BigDecimal("-270").compareTo(refund.getBigDecimal("totalamount")));
        // The split insurance row has the same order number except for its last letter, B instead
        // of T.
        DynamicObject insurance = MemoryStore.get().load("er_planecheckingbill",
                new QFilter[] {new QFilter("ordernum", "=", "3102-李四-北京-B")}).get(0);
        assertEquals(0, new BigDecimal("-20").compareTo(insurance.getBigDecimal("totalamount")));
    }

    @Test
    void aTrainSettlementKeepsEachRidesHappenedDate() throws Throwable {
        Launcher.run(ErTripServiceImpl.class.getName(), "src/test/resources/bill/zte-train-settlements.json",
                "call:synSettlementsFromTrip");
        // the settlement period of March starts on the 1st; the rides happened on the 12th and the 25th
        DynamicObject ride = MemoryStore.get().load("er_traincheckingbill",
                new QFilter[] {new QFilter("ordernum", "=", "ZT-T-2")}).get(0);
        // Each ride keeps its own happened date, 25 March, while the bill period is the start of
        // the settlement period, 1 March.
        assertEquals("2026-03-25", new SimpleDateFormat("yyyy-MM-dd").format(ride.getDate("happenddate")));
        assertEquals("2026-03-01", new SimpleDateFormat("yyyy-MM-dd").format(ride.getDate("billperiod")));
    }
}
