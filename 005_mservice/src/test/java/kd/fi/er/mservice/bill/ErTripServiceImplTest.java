package kd.fi.er.mservice.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The trip micro-service: the settlements of one ctrip batch, fetched from ctrip's replacement (the outside server),
 * become one checking bill of the batch's rows; the other batch's row stays out.
 */
class ErTripServiceImplTest {

    @Test
    void theBatchsSettlementsBecomeOneCheckingBill() throws Throwable {
        Launcher.run(ErTripServiceImpl.class.getName(), "src/test/resources/bill/ctrip-settlements.json",
                "call:synSettlementsFromTrip");

        List<DynamicObject> bills = MemoryStore.get().load("er_checkingbill", new QFilter[0]);
        assertEquals(1, bills.size());
        // 1200 issued, 300 refunded
        assertEquals(0, new BigDecimal("900").compareTo(bills.get(0).getBigDecimal("settlementamount")));
        assertEquals(2, MemoryStore.get().load("er_planecheckingbill", new QFilter[0]).size());
    }
}
