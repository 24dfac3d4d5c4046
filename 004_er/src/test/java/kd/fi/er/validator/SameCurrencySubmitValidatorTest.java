/*
 * Checks that a daily reimbursement bill uses one exchange rate per currency across its expense
 * rows and its receiving rows. Most cases go through Resubmit, which stores the bill from the
 * input, edits it and submits it again, returning the error messages. The last test runs a
 * two-bill batch directly and checks which bill was stored.
 */
package kd.fi.er.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * One currency, one exchange rate, over the expense and the receiving rows together.
 */
class SameCurrencySubmitValidatorTest {

    /**
     * The same input file seeds bill 1001 for every Resubmit call in this class.
     */
    private static final String INPUT = "src/test/resources/validator/samecurrency.json";

    /**
     * The unchanged bill must give no errors, so 7.1 and 7.10 count as the same rate rather than
     * two rates.
     */
    @Test
    void aCurrencyMayHaveOneRateOnly() throws Throwable {
        // the two USD rows have the rates 7.1 and 7.10
        assertEquals(List.of(), Resubmit.messages(SameCurrencySubmitValidator.class, "er_dailyreimbursebill", INPUT,
                1001L, b -> { }));
        // Changing only the second expense row's rate to 7.2 gives exactly one message, not one
        // per mismatching row.
        assertEquals(List.of("同一种币别请录入相同汇率。"), Resubmit.messages(SameCurrencySubmitValidator.class,
                "er_dailyreimbursebill", INPUT, 1001L, b -> b.getDynamicObjectCollection("expenseentryentity").get(1)
                        .set("exchangerate", new BigDecimal("7.2"))));
        // a receiving row in USD must take the same rate
        assertEquals(List.of("同一种币别请录入相同汇率。"), Resubmit.messages(SameCurrencySubmitValidator.class,
                "er_dailyreimbursebill", INPUT, 1001L, b -> {
                    DynamicObject row = b.getDynamicObjectCollection("accountentry").addNew();
                    // Currency pk 2 is loaded as a stored bd_currency object, because the field
                    // holds a reference, not an id.
                    row.set("accountcurrency", BusinessDataServiceHelper.loadSingle(2L, "bd_currency"));
                    row.set("accexchangerate", new BigDecimal("7"));
                }));
    }

    @Test
    void theBillWithoutAnErrorIsSubmittedAlone() throws Throwable {
        // Bill 1001 carries the error and is not stored, while bill 1002 in the same batch still
        // reaches status "B".
        Launcher.run(SameCurrencySubmitValidator.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/validator/twobills.json", "op:submit");
        assertEquals(null, MemoryStore.get().find("er_dailyreimbursebill", 1001L));
        assertEquals("B", MemoryStore.get().find("er_dailyreimbursebill", 1002L).getString("billstatus"));
    }
}
