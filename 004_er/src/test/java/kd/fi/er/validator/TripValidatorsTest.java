/*
 * Checks the submit validators of the trip request with loan and of the trip reimbursement, mostly
 * one rule per assertion. Helpers bind Resubmit to each bill's entity, input file and id. Each
 * assertion can then change a single field of the stored bill and compare the full list of
 * messages. An unchanged bill must give an empty list, so each change is expected to produce
 * exactly the one message shown.
 */
package kd.fi.er.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The submit checks of the trip request (with loan) and the trip reimbursement.
 */
class TripValidatorsTest {

    private static final String REQ = "src/test/resources/trip/req.json";
    private static final String REIM = "src/test/resources/trip/reim.json";

    /**
     * Resubmits trip request 3101 with the given change, using the trip request validator.
     */
    private static List<String> req(java.util.function.Consumer<DynamicObject> change) throws Throwable {
        return Resubmit.messages(TripReqSubmitValidator.class, "er_tripreqbill", REQ, 3101L, change);
    }

    /**
     * Takes the validator class as a parameter because the submit validator and the loan validator
     * are both checked against the same reimbursement input, bill 3201.
     */
    private static List<String> reim(Class<?> validator, java.util.function.Consumer<DynamicObject> change)
            throws Throwable {
        return Resubmit.messages(validator, "er_tripreimbursebill", REIM, 3201L, change);
    }

    /**
     * Details are nested two levels deep: the index-th detail row of the first trip entry.
     */
    private static DynamicObject detail(DynamicObject bill, int index) {
        return bill.getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity").get(index);
    }

    @Test
    void aTripRequestWithLoanIsChecked() throws Throwable {
        assertEquals(List.of(), req(b -> { }));
        assertEquals(List.of("暂存的出差申请单(借)才允许提交。"), req(b -> b.set("billstatus", "C")));
        // new Date(0) is the epoch, so it falls before the application date of the input.
        assertEquals(List.of("预计还款日期必须大于申请日期。"), req(b -> b.set("repaymentdate", new java.util.Date(0))));
        assertEquals(List.of("收款金额本位币之和必须等于付现金额。"), req(b -> b.set("encashamount", new BigDecimal("400"))));
        // Clearing the first trip entry's expense item to null triggers only the expense-item
        // message.
        assertEquals(List.of("请按要求填写“费用项目”。"),
                req(b -> b.getDynamicObjectCollection("tripentry").get(0).set("tripexpenseitem", null)));
    }

    @Test
    void aTripReimbursementIsChecked() throws Throwable {
        assertEquals(List.of(), reim(TripReimburseSubmitValidator.class, b -> { }));
        // Raising the second detail to 150 makes the details' sum differ from the unchanged trip
        // amount.
        assertEquals(List.of("行程金额必须等于明细金额之和。"),
                reim(TripReimburseSubmitValidator.class, b -> detail(b, 1).set("entryamount", new BigDecimal("150"))));
        // the second detail's order was reimbursed already
        assertEquals(List.of("差旅明细分录第2行商旅订单已报销，请修改。"),
                reim(TripReimburseSubmitValidator.class, b -> detail(b, 1).set("ordernum", "ORD-1")));
    }

    /**
     * Both bills of this batch fail the same amount rule, so neither should be stored. Bill 3212
     * is checked here.
     */
    @Test
    void everyTripReimbursementOfABatchIsChecked() throws Throwable {
        // both bills claim 250 of details against a trip amount of 300
        Launcher.run(TripReimburseSubmitValidator.class.getName(), "er_tripreimbursebill",
                "src/test/resources/trip/reim-two.json", "op:submit");
        assertEquals(null, MemoryStore.get().find("er_tripreimbursebill", 3212L));
    }

    @Test
    void aTripReimbursementClearsNoMoreLoanThanItsBalanceAndItsAmount() throws Throwable {
        assertEquals(List.of(), reim(TripReimburseLoanValidator.class, b -> { }));
        // 151 on the first clearing row is just over its loan balance, so only the balance message
        // appears.
        assertEquals(List.of("冲销金额不能大于借款余额"), reim(TripReimburseLoanValidator.class,
                b -> b.getDynamicObjectCollection("clearloanentry").get(0).set("loanclearoriamount", new BigDecimal("151"))));
        // checked per currency: nothing in USD was claimed
        assertEquals(List.of("差旅明细中未报销“美元”， 无法冲销。"), reim(TripReimburseLoanValidator.class, b -> {
            // Setting loanchecktype to "1" and moving the clearing row to currency 2 gives the
            // per-currency message. None of the trip details are in that currency.
            b.set("loanchecktype", "1");
            b.getDynamicObjectCollection("clearloanentry").get(0).set("loancurrency", MemoryStore.get().find("bd_currency", 2L));
        }));
        // checked in total: 150 cleared against 300 less 200 settled monthly
        assertEquals(List.of("冲销金额不能大于报销金额。"), reim(TripReimburseLoanValidator.class,
                b -> b.set("monthsettleamount", new BigDecimal("200"))));
    }
}
