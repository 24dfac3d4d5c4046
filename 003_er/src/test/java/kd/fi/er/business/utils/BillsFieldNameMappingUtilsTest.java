/*
 * Checks that the entry and loan-clear keys set by a form check are kept per thread. Two
 * single-thread executors each run the check for one form type, and the keys are then read on the
 * same thread that set them. The trip form's keys must survive the daily form's check on the other
 * thread.
 */
package kd.fi.er.business.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

/** The write-off field keys of a reimbursement form, as each user's request checks and reads them. */
class BillsFieldNameMappingUtilsTest {

    @Test
    void aUserKeepsTheKeysOfTheirFormWhileAnotherUserChecksADailyForm() throws Exception {
        // One executor per user, so each request always runs on the same thread and sees that
        // thread's values.
        ExecutorService trip = Executors.newSingleThreadExecutor();
        ExecutorService daily = Executors.newSingleThreadExecutor();
        try {
            trip.submit(() -> BillsFieldNameMappingUtils.loanClearEntryCheck(view("er_tripreimbursebill"))).get();
            // This runs only after the trip check has finished, since get() waits, and it must not
            // overwrite the trip thread's keys.
            daily.submit(() -> BillsFieldNameMappingUtils.loanClearEntryCheck(view("er_dailyreimbursebill"))).get();
            assertEquals("tripentry", trip.submit(() -> BillsFieldNameMappingUtils.entryKey.get()).get());
            assertEquals("clearloanentry", trip.submit(() -> BillsFieldNameMappingUtils.loanClearKey.get()).get());
            assertEquals("expenseentryentity", daily.submit(() -> BillsFieldNameMappingUtils.entryKey.get()).get());
        } finally {
            trip.shutdown();
            daily.shutdown();
        }
    }

    private static IFormView view(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        FormView view = new FormView();
        view.open(parameter, null, Collections.emptyList());
        return view;
    }
}
