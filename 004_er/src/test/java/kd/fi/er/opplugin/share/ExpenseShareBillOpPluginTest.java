/*
 * Drives the share bill's submit through Resubmit.messages, which is given a bill id and a lambda
 * that changes the bill and returns the validation messages. The no-op lambda submits the bill as
 * it stands, and the stored bill is then reloaded to check the totals it was given.
 */
package kd.fi.er.opplugin.share;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.validator.Resubmit;

/**
 * Submitting an expense share bill: its totals are summed, the split must approve what the expenses approve, and the
 * share company is the first expense's cost company.
 */
class ExpenseShareBillOpPluginTest {

    private static final String INPUT = "src/test/resources/share/submit.json";

    @Test
    void theSplitMustApproveWhatTheExpensesApprove() throws Throwable {
        // An unchanged bill yields no messages.
        assertEquals(List.of(), Resubmit.messages(ExpenseShareBillOpPlugin.class, "er_expensesharebill", INPUT, 5001L,
                b -> { }));
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(5001L, "er_expensesharebill");
        // reimburseamount and waitamount both come to 320, approveamount and waitapproveamount to
        // 300; compareTo is used so a different scale such as 320.00 still matches.
        assertEquals(0, new BigDecimal("320").compareTo(bill.getBigDecimal("reimburseamount")));
        assertEquals(0, new BigDecimal("300").compareTo(bill.getBigDecimal("approveamount")));
        assertEquals(0, new BigDecimal("320").compareTo(bill.getBigDecimal("waitamount")));
        assertEquals(0, new BigDecimal("300").compareTo(bill.getBigDecimal("waitapproveamount")));
        assertEquals(200L, bill.getDynamicObject("sharecompany").getPkValue());

        // Setting the second waiting row's approved amount to 140 makes the split's approved total
        // differ from the waiting approved total, so this single message comes back.
        assertEquals(List.of("分摊后核定金额合计不等于本次待摊核定金额合计，请修改。"), Resubmit.messages(
                ExpenseShareBillOpPlugin.class, "er_expensesharebill", INPUT, 5001L, b -> b
                        .getDynamicObjectCollection("expenseentryentity_wait").get(1)
                        .set("this_e_approvecurramount", new BigDecimal("140"))));
    }
}
