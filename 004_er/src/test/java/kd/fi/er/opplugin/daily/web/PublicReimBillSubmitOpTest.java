/*
 * Each case reloads bill 4001 from the same input, applies one change through Resubmit.messages
 * and compares the messages the submit returns. An empty list means the bill passes.
 */
package kd.fi.er.opplugin.daily.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.validator.Resubmit;

/**
 * Submitting a public reimbursement: each payee account once, each loan row cleared once, no more than the linked
 * contracts allow.
 */
class PublicReimBillSubmitOpTest {

    /**
     * Each call starts again from the input file, so the change of one case does not carry into
     * the next.
     */
    private static List<String> submit(Consumer<DynamicObject> change) throws Throwable {
        return Resubmit.messages(PublicReimBillSubmitOp.class, "er_publicreimbursebill",
                "src/test/resources/public/submit.json", 4001L, change);
    }

    /**
     * Index is zero-based, so index 1 is the row the messages call row 2.
     */
    private static DynamicObject row(DynamicObject bill, String entry, int index) {
        return bill.getDynamicObjectCollection(entry).get(index);
    }

    @Test
    void aPublicReimbursementIsChecked() throws Throwable {
        assertEquals(List.of(), submit(b -> { }));
        // The message names rows 1 and 2, so this account matches the one on the first row.
        assertEquals(List.of("收款信息第1，2行重复，请修改。"),
                submit(b -> row(b, "accountentry", 1).set("payeraccount", "6222-01")));
        assertEquals(List.of("冲销借款第1，2行重复，请修改。"), submit(b -> {
            // Two new loan rows with the same loan number and source entry id count as duplicates.
            for (int i = 0; i < 2; i++) {
                DynamicObject loan = b.getDynamicObjectCollection("writeoffmoney").addNew();
                loan.set("loanbillnov1", "JK-1");
                loan.set("sourceentryid", 11L);
            }
        }));
        // 600.2 received against the 500 the linked contract has unpaid: beyond the tolerance of 0.1
        assertEquals(List.of("收款金额不能大于关联合同未付金额合计，请修改后再提交。"),
                submit(b -> row(b, "accountentry", 1).set("receiveamount", new BigDecimal("300.2"))));
        // 400 on the second expense row is more than the linked contracts allow to be reimbursed.
        assertEquals(List.of("报销金额不能大于关联合同可报销金额合计，请修改后再提交。"),
                submit(b -> row(b, "expenseentryentity", 1).set("currexpenseamount", new BigDecimal("400"))));
    }
}
