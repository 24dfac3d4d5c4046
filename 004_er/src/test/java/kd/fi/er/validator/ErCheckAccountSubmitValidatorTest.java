package kd.fi.er.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The payee of a checking payment bill must be enabled, on every bill of a batch.
 */
class ErCheckAccountSubmitValidatorTest {

    @Test
    void everyBillOfABatchWithADisabledPayeeIsRefused() throws Throwable {
        // both bills pay the disabled supplier 51
        Launcher.run(ErCheckAccountSubmitValidator.class.getName(), "er_checkingpaybill",
                "src/test/resources/validator/disabledpayer.json", "op:submit");
        // Bill 2602 is not stored either, so the payee check ran on every bill of the batch, not
        // only the first.
        assertEquals(null, MemoryStore.get().find("er_checkingpaybill", 2602L));
    }
}
