package kd.fi.er.common.model.invoice.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scoring of an invoice against the configured expense-item relations (RelationBO), driven as the invoice mapping
 * service drives it: per invoice each relation is reset, told which factors matched (text factors exactly "0" or in
 * part "1"), compared with the best so far in priority order, and checked for a full match.
 */
class RelationBOTest {

    /**
     * The order of this list is the order in which compareTo looks for a factor that tells two
     * relations apart: the goods name first, then the rate type, then the org.
     */
    private static final List<String> PRIORITY = Arrays.asList("inv_ext_goodnames", "inv_ratetype", "bill_org");

    /** A relation configured with a goods-name text factor of the mapping types and the two plain factors. */
    private static RelationBO relation(long item, String... goodsMappingTypes) {
        RelationBO bo = new RelationBO(item, PRIORITY);
        for (String type : goodsMappingTypes) {
            RelationBO.InvoiceOtherMapFactor f = new RelationBO.InvoiceOtherMapFactor();
            f.setInvoiceFactor("inv_ext_goodnames");
            f.setMappingType(type);
            bo.getInvoiceOtherMapFactorList().add(f);
        }
        bo.putFactorInfo("inv_ratetype", "rate");
        bo.putFactorInfo("bill_org", "org");
        return bo;
    }

    /**
     * The init() call resets the relation before scoring, the way one relation is reused across
     * invoices. The goods name is reported twice, once for mapping type "0" (exact) and once for
     * "1" (partial).
     */
    private static RelationBO score(RelationBO bo, boolean goodsExact, boolean goodsPart, boolean rate, boolean org) {
        bo.init();
        bo.setMapResult(goodsExact, "inv_ext_goodnames", "0");
        bo.setMapResult(goodsPart, "inv_ext_goodnames", "1");
        bo.setMapResult(rate, "inv_ratetype");
        bo.setMapResult(org, "bill_org");
        return bo;
    }

    @Test
    void theFirstFactorInPriorityOrderThatTellsTwoRelationsApartDecides() {
        RelationBO partGoods = score(relation(1, "1"), false, true, true, true);
        // This relation matches the goods name exactly but not the rate type. The other matches
        // the goods name partially plus both later factors, yet the exact goods match still wins.
        RelationBO exactGoods = score(relation(2, "0"), true, false, false, true);
        // an exact goods name outranks a partial one, whatever the later factors
        assertEquals(-1, partGoods.compareTo(exactGoods));
        assertEquals(1, exactGoods.compareTo(partGoods));
        // neither matched the goods name: the rate type decides
        RelationBO rate = score(relation(3, "1"), false, false, true, false);
        RelationBO noRate = score(relation(8, "1"), false, false, false, true);
        assertEquals(1, rate.compareTo(noRate));
        assertEquals(-1, noRate.compareTo(rate));
        // both matched the first factor that one of them matched: a tie, left to the full-match count
        RelationBO exactAll = score(relation(4, "0"), true, false, true, true);
        // Both match the goods name exactly, so this is a tie at 0 even though only one matches
        // the rate type.
        assertEquals(0, exactAll.compareTo(exactGoods));
        assertEquals(0, partGoods.compareTo(score(relation(9, "1"), false, true, false, false)));
        // no factor tells them apart
        assertEquals(-2, score(relation(5, "1"), false, false, false, false)
                .compareTo(score(relation(6, "0"), false, false, false, false)));
        // Any relation outranks null, so the first relation scored beats an empty best-so-far.
        assertEquals(1, exactGoods.compareTo(null));
    }

    @Test
    void aFullMatchNeedsEveryConfiguredFactor() {
        RelationBO exactAll = score(relation(4, "0"), true, false, true, true);
        // The count of 3 is the exact goods name, the rate type and the org.
        assertEquals(3, exactAll.getAccordWith());
        assertTrue(exactAll.realMapResult());
        assertFalse(score(relation(2, "0"), true, false, false, true).realMapResult());
        // exact and partial goods factors configured: both must match
        RelationBO both = relation(7, "0", "1");
        assertFalse(score(both, true, false, true, true).realMapResult());
        assertTrue(score(both, true, true, true, true).realMapResult());
        // The count of 4 is both goods mapping types, the rate type and the org.
        assertEquals(4, both.getAccordWith());
        // reset for the next invoice
        score(both, false, false, false, false);
        assertEquals(0, both.getAccordWith());
        assertTrue(both.getFactorMapResult().isEmpty());
    }
}
