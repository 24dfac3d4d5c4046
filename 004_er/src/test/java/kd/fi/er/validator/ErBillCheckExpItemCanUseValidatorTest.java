package kd.fi.er.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The expense items of each bill must be usable by its rows' cost department and cost company.
 */
class ErBillCheckExpItemCanUseValidatorTest {

    @Test
    void eachBillOfABatchIsCheckedWithItsOwnCostCompany() throws Throwable {
        // one cost department; the second bill's item belongs to its own cost company only
        Launcher.run(ErBillCheckExpItemCanUseValidator.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/validator/expitem-twocompanies.json", "op:submit");
        // Bill 1002 reaches status B only if its item is checked against its own cost company, not
        // the first bill's.
        assertEquals("B", MemoryStore.get().find("er_dailyreimbursebill", 1002L).getString("billstatus"));
    }
}
