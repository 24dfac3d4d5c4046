/*
 * Reads the field-key singletons and checks the lists their getAllFiedName returns: the write-off
 * keys with their repeats, the invoice entry keys with none, and the head keys of the daily and
 * trip bills. getAllFiedName gives a List, so counts and the text "null" are checked apart from
 * the set comparisons, which ignore order and duplicates.
 */
package kd.fi.er.common.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.fi.er.common.field.head.DailyLoanBillHeadFields;
import kd.fi.er.common.field.head.DailyReimBillHeadFields;
import kd.fi.er.common.field.head.TripReimBillHeadFields;
import kd.fi.er.common.field.head.TripReqBillHeadFields;
import kd.fi.er.common.field.invoiceentry.InvoiceEntryfields;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.TripReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;

/**
 * The field-key singletons as the operations and validators use them: one shared instance per bill type, whose keys
 * (getAllFiedName) are the fields to load for the amount and write-off checks.
 */
class FieldKeysTest {

    @Test
    void theWriteOffKeysOfABillAreTheFieldsItsChecksLoad() {
        WriteOffFields daily = DailyReimburseWriteOffFields.getInstance();
        // getInstance returns the same object each time, so every caller shares one instance and
        // its fields.
        assertSame(daily, DailyReimburseWriteOffFields.getInstance());
        assertEquals("writeoffmoney", daily.loanClearKey);
        List<String> keys = daily.getAllFiedName();
        // The set compares distinct keys only; the size and the "null" count below catch the
        // duplicates it hides.
        assertEquals(new HashSet<>(Arrays.asList("expenseentryentity", "writeoffmoney", "entrycurrency", "loancurrency",
                "exchangerate", "expeapproveamount", "expeapprovecurramount", "accloanamount", "curraccloanamount",
                "loanamount", "currloanamount", "payamount", "null")), new HashSet<>(keys));
        // the quote type, change rate and expense amount are not set for this bill: they read as the text "null"
        assertEquals(15, keys.size());
        // The list has twelve distinct names plus three "null" entries, making 15 entries, so no
        // name other than "null" repeats.
        assertEquals(3, keys.stream().filter("null"::equals).count());
        WriteOffFields trip = TripReimburseWriteOffFields.getInstance();
        assertEquals("clearloanentry", trip.loanClearKey);
        // For the trip bill only a subset is checked, with containsAll, so further keys do not
        // fail the test.
        assertTrue(trip.getAllFiedName().containsAll(Arrays.asList("tripentry", "loanclearoriamount", "encashamount")));
    }

    @Test
    void theInvoiceAndHeadKeysListEveryKeyOnce() {
        InvoiceEntryfields invoice = InvoiceEntryfields.getInstance();
        List<String> keys = invoice.getAllFiedName();
        // the item entry's keys set by the constructor are there; the singleton itself is not a key
        assertTrue(keys.containsAll(Arrays.asList("invoiceentry", "invoiceitementry", "invoiceandexpense",
                "itementryid", "invoiceheadentryid", "invoiceitemtaxrate", "invoiceitemtaxamout", "personalinvoice")));
        // The list has 25 entries and, unlike the daily write-off list, none of them reads as
        // "null".
        assertEquals(25, keys.size());
        assertFalse(keys.contains("null"));
        assertTrue(keys.stream().noneMatch(k -> k.contains("InvoiceEntryfields")));
        // The head lists are sorted before the comparison, so the order getAllFiedName gives is
        // not relied on.
        assertEquals(Arrays.asList("payamount", "payedamount"),
                sorted(DailyReimBillHeadFields.getInstance().getAllFiedName()));
        assertEquals("payamount", DailyReimBillHeadFields.getInstance().encashAmtField);
        // The daily loan bill's encash field is approveamount, while its paid field is payamount,
        // the same key as the daily reimbursement's encash field.
        assertEquals("approveamount", DailyLoanBillHeadFields.getInstance().encashAmtField);
        assertEquals("payamount", DailyLoanBillHeadFields.getInstance().payedAmtFiled);
    }

    @Test
    void theTripHeadKeysAreTheirPayAndEncashFieldsOnly() {
        assertEquals(Arrays.asList("encashamount", "payamount"),
                sorted(TripReimBillHeadFields.getInstance().getAllFiedName()));
        assertEquals(Arrays.asList("encashamount", "payamount"),
                sorted(TripReqBillHeadFields.getInstance().getAllFiedName()));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place in natural order (a null comparator) and returns the same list, so the
        // caller's list is changed too.
        list.sort(null);
        return list;
    }
}
