/*
 * Drives the daily reimbursement bill through FormRun. Each test hands run a plugin class name,
 * the form id BILL, a fixture file under DIR and a sequence of action strings such as addrow,
 * delrow, set, click, close, item and op. It then reads the returned JSON, taking field values
 * from $.model and controls, operations and opened forms from $.view. Single values are read with
 * at and written as text in the checks. Whole columns are read with JSONPath.eval on a path
 * without a row index and compared against parsed JSON arrays. The tests share nothing but the two
 * constants, so each one starts again from its own fixture.
 */
package kd.fi.er.formplugin.daily;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The daily reimbursement bill form: opening, cost organisations of the rows, amounts, loans written off. */
class DailyReimburseBillTest {

    /**
     * Form id of the bill under test; every run in this class opens this same form.
     */
    private static final String BILL = "er_dailyreimbursebill";
    /**
     * Fixture directory relative to the directory the tests run in; each test appends its
     * fixture's file name.
     */
    private static final String DIR = "src/test/resources/daily/";

    @Test
    void newBillTakesTheApplierDefaultsAndTheCostDeptReachesEveryRow() throws Throwable {
        // Both rows are added before the header cost department is set to 14, so the checks below
        // see the department reach rows that already exist. Both rows read 14, while their cost
        // company reads 13 rather than the header's 10.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit", BILL, DIR + "reimburse-new.json",
                "addrow:expenseentryentity", "addrow:expenseentryentity", "set:costdept=14");
        // No action sets the applier, organisation, companies, currency or telephone, so each of
        // these values is filled in when the bill opens.
        assertEquals("100001", at(out, "$.model.applier.id"));
        assertEquals("11", at(out, "$.model.org.id"));
        assertEquals("10", at(out, "$.model.company.id"));
        assertEquals("10", at(out, "$.model.costcompany.id"));
        assertEquals("10", at(out, "$.model.paycompany.id"));
        assertEquals("1", at(out, "$.model.currency.id"));
        assertEquals("139", at(out, "$.model.tel"));
        assertEquals(JSON.parse("[14,14]"), JSONPath.eval(out, "$.model.expenseentryentity.entrycostdept.id"));
        assertEquals(JSON.parse("[13,13]"), JSONPath.eval(out, "$.model.expenseentryentity.entrycostcompany.id"));
    }

    @Test
    void anotherApplierChosenInTheApplierFormBringsTheirTelephoneAndPosition() throws Throwable {
        // The close action returns from er_changeapplier with a JSON payload; its consignorId,
        // newtel and newPositionStr come back below as the applier, the telephone and the position
        // control's text.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit", BILL, DIR + "changeapplier.json",
                "click:changeapplier", "close:er_changeapplier={\"deptId\":11,\"consignorId\":\"100002\","
                        + "\"newtel\":\"138\",\"newPositionStr\":\"出纳\",\"newCompanyId\":10}");
        assertEquals("100002", at(out, "$.model.applier.id"));
        assertEquals("138", at(out, "$.model.tel"));
        assertEquals("出纳", at(out, "$.view.controls.applierpositionv.text"));
    }

    @Test
    void deletingTheFirstRowMovesTheHeaderCostOrgsToTheNextRowWhenRowsBearTheCost() throws Throwable {
        // After the delete, the former second row sits at index 0, so its expense amount of 20
        // shows which row remained.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit", BILL, DIR + "reimburse-showtype2.json",
                "delrow:expenseentryentity[0]");
        assertEquals("14", at(out, "$.model.costdept.id"));
        assertEquals("13", at(out, "$.model.costcompany.id"));
        assertEquals("13", at(out, "$.model.paycompany.id"));
        assertEquals("20", at(out, "$.model.expenseentryentity[0].expenseamount"));
    }

    @Test
    void amountsRecomputeApprovedLocalAndTaxAmountsAndTheApprovedAmountIsCapped() throws Throwable {
        // The actions run in order: row 1 gets amount 106 and tax 6 before its approved amount is
        // raised to 200, and row 0's amount of 113 is set last.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ExpenseEntryPlugin", BILL, DIR + "reimburse-amounts.json",
                "set:expenseentryentity.expenseamount[1]=106", "set:expenseentryentity.taxamount[1]=6",
                "set:expenseentryentity.expeapproveamount[1]=200", "set:expenseentryentity.expenseamount[0]=113");
        String row = "$.model.expenseentryentity[1].";
        // The approved amount entered as 200 reads 106, held to the row's expense amount. The
        // amount without tax and the price are 106 less the tax of 6, which is 100.
        assertEquals("106", at(out, row + "expeapproveamount"));
        // Both local amounts are the original ones at a single rate: 742 / 106 = 700 / 100 = 7.
        assertEquals("742", at(out, row + "currexpenseamount"));
        assertEquals("742", at(out, row + "expeapprovecurramount"));
        assertEquals("6", at(out, row + "approvetax"));
        assertEquals("100", at(out, row + "orientryamount"));
        assertEquals("6", at(out, row + "deductibletax"));
        assertEquals("100", at(out, row + "price"));
        assertEquals("700", at(out, row + "curprice"));
        // Row 0 is given only an expense amount, yet its approved amount follows it to 113 and its
        // approved tax reads 13.
        assertEquals("113", at(out, "$.model.expenseentryentity[0].expeapproveamount"));
        assertEquals("13", at(out, "$.model.expenseentryentity[0].approvetax"));
    }

    @Test
    void aRowCurrencyWithoutAnExchangeRateCountsAtRateOne() throws Throwable {
        // The currency is changed after the amount is set, and the local amounts still equal the
        // original 113, which only a rate of 1 yields.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ExpenseEntryPlugin", BILL, DIR + "reimburse-amounts.json",
                "set:expenseentryentity.expenseamount[0]=113", "set:expenseentryentity.entrycurrency[0]=2");
        assertEquals("1", at(out, "$.model.expenseentryentity[0].exchangerate"));
        assertEquals("113", at(out, "$.model.expenseentryentity[0].currexpenseamount"));
        assertEquals("113", at(out, "$.model.expenseentryentity[0].expeapprovecurramount"));
    }

    @Test
    void aRowTakesTheRateOfItsCurrencyAndKeepsCurrencyAndRateWhenTheCurrencyIsCleared() throws Throwable {
        // Row 0 gets currency 2, and row 1's currency is cleared with null. Both rows end with
        // currency 2 and rate 7, so an amount of 10 at rate 7 gives a local amount of 70 in each
        // row.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ExpenseEntryPlugin", BILL, DIR + "reimburse-rates.json",
                "set:expenseentryentity.expenseamount[0]=10", "set:expenseentryentity.entrycurrency[0]=2",
                "set:expenseentryentity.expenseamount[1]=10", "set:expenseentryentity.entrycurrency[1]=null");
        assertEquals(JSON.parse("[2,2]"), JSONPath.eval(out, "$.model.expenseentryentity.entrycurrency.id"));
        assertEquals(JSON.parse("[7,7]"), JSONPath.eval(out, "$.model.expenseentryentity.exchangerate"));
        assertEquals(JSON.parse("[70,70]"), JSONPath.eval(out, "$.model.expenseentryentity.currexpenseamount"));
    }

    @Test
    void aPayeeRowInACurrencyWithoutAnExchangeRateReceivesAtRateOne() throws Throwable {
        // Works on the payee entry accountentry, not the expense rows; the received amount equals
        // the original 100 because the rate reads 1.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ReceiveEntryPlugin", BILL, DIR + "reimburse-amounts.json",
                "set:accountentry.accountcurrency[0]=2", "set:accountentry.orireceiveamount[0]=100");
        assertEquals("1", at(out, "$.model.accountentry[0].accexchangerate"));
        assertEquals("100", at(out, "$.model.accountentry[0].receiveamount"));
    }

    @Test
    void aDrawnLoanBecomesAWriteOffRowBesideTheOnesAlreadyThere() throws Throwable {
        // Closing er_botp_drawloan with the id list [3001] hands back the chosen loan. Its
        // write-off row is appended after the two rows already on the bill, which is why it is
        // read at index 2.
        JSONObject out = run("kd.fi.er.formplugin.botp.up.ErDailyReimburseBotpUpPlugin", BILL,
                DIR + "reimburse-writeoff.json", "close:er_botp_drawloan=[3001]");
        assertEquals(JSON.parse("[\"3002\",\"4001\",\"3001\"]"), JSONPath.eval(out, "$.model.writeoffmoney.sourcebillid"));
        assertEquals("JK-1", at(out, "$.model.writeoffmoney[2].loanbillnov1"));
        assertEquals("er_dailyloanbill", at(out, "$.model.writeoffmoney[2].srcbilltype"));
        assertEquals("300", at(out, "$.model.writeoffmoney[2].loanamount"));
        assertEquals("500", at(out, "$.model.expenseentryentity[0].expeapprovecurramount"));
    }

    @Test
    void aDrawnLoanGoesThroughItsRuleWhoseCurrencyHandlerRatesTheRows() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.botp.up.ErDailyReimburseBotpUpPlugin", BILL,
                DIR + "reimburse-drawloan.json", "close:er_botp_drawloan=[3001]");
        // one write-off row per loan row with its balance; the rule maps the row currency but not the rate: 7.1
        assertEquals(JSON.parse("[30011,30012]"), JSONPath.eval(out, "$.model.writeoffmoney[1,2].sourceentryid"));
        assertEquals(JSON.parse("[200,100]"), JSONPath.eval(out, "$.model.writeoffmoney[1,2].loanamount"));
        assertEquals("7.1", at(out, "$.model.writeoffmoney[2].loanexchangerate"));
    }

    @Test
    void anotherCostCompanyDropsTheLoansDrawnByCostCompanyButKeepsPrepayments() throws Throwable {
        // The cost company is changed to 11 after the loan is drawn, so the write-off rows are
        // filtered after 3001 was added: 3001 and 3002 are gone, and only 4001 remains.
        JSONObject out = run("kd.fi.er.formplugin.botp.up.ErDailyReimburseBotpUpPlugin", BILL,
                DIR + "reimburse-writeoff.json", "close:er_botp_drawloan=[3001]", "set:costcompany=11");
        assertEquals(JSON.parse("[\"4001\"]"), JSONPath.eval(out, "$.model.writeoffmoney.sourcebillid"));
    }

    @Test
    void submitFromTheFormRunsTheBillsSubmitPluginWhichRefusesAForeignRowAtRateOne() throws Throwable {
        // op:submit runs the submit operation. The message is read from the first operation's
        // validator results, which are keyed by class name; CheckExchangerateSubmitPlugin$1 is an
        // anonymous class inside that plugin.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit", BILL, DIR + "reimburse-submit.json",
                "op:submit");
        assertEquals("美元汇率为1，不能提交。", at(out, "$.view.operations[0].result.validators"
                + "['kd.fi.er.formplugin.billnewcheck.CheckExchangerateSubmitPlugin$1'][0].message"));
        // Status A after the refused submit shows the bill stayed unsubmitted; the
        // multi-reimburser test below reaches B.
        assertEquals("A", at(out, "$.model.billstatus"));
    }

    @Test
    void severalReimbursersEachGetTheirPayeeRowAndTheBillIsSubmitted() throws Throwable {
        // Multi-reimburser mode is switched on before row 1's reimburser is set to 100002, and the
        // receive button is pressed before submit, so the payee rows exist when the bill is
        // submitted.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.reimburse.MultiReimburserPlugin", BILL,
                DIR + "multi-reimburser.json", "set:ismultireimburser=true",
                "set:expenseentryentity.reimburser[1]=100002", "item:multireimburserreceivebtn", "op:submit");
        assertEquals(JSON.parse("[61,63]"), JSONPath.eval(out, "$.model.accountentry.payer.id"));
        assertEquals("200", at(out, "$.model.accountentry[0].receiveamount"));
        assertEquals("150", at(out, "$.model.accountentry[1].receiveamount"));
        assertEquals("B", at(out, "$.model.billstatus"));
    }

    @Test
    void aRowWithoutReimburserTakesTheNewApplierWhileARowOfTheBillsDeptKeepsItsReimburser() throws Throwable {
        // Row 0's reimburser is emptied (nothing follows the equals sign) before the applier
        // changes to 100002. Only that empty row takes the new applier, while row 1 keeps 100001.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.reimburse.MultiReimburserPlugin", BILL,
                DIR + "multi-reimburser.json", "set:ismultireimburser=true",
                "set:expenseentryentity.reimburser[0]=", "set:applier=100002");
        assertEquals(JSON.parse("[100002,100001]"), JSONPath.eval(out, "$.model.expenseentryentity.reimburser.id"));
    }

    @Test
    void aRowWithoutReimburserBeforeAReimbursersRowGetsNoPayeeRowAndTheOtherStillDoes() throws Throwable {
        // The same empty row 0 as above, but this time the receive button is pressed instead of
        // the applier being changed. Just one payee row is made, with payer 61 and amount 150.
        JSONObject out = run("kd.fi.er.formplugin.daily.web.reimburse.MultiReimburserPlugin", BILL,
                DIR + "multi-reimburser.json", "set:ismultireimburser=true",
                "set:expenseentryentity.reimburser[0]=", "item:multireimburserreceivebtn");
        assertEquals(JSON.parse("[61]"), JSONPath.eval(out, "$.model.accountentry.payer.id"));
        assertEquals("150", at(out, "$.model.accountentry[0].receiveamount"));
    }

    @Test
    void aRowsItemThatTheNewCostDeptCannotUseIsClearedThoughTheBillWritesOffAnotherItem() throws Throwable {
        // 3003 is bound to department 14 only; the written-off application's item 3001 is no reason to keep it
        JSONObject out = run("kd.fi.er.formplugin.daily.web.ErExpenseBaseEdit", BILL, DIR + "reimburse-unfit-item.json",
                "set:expenseentryentity.entrycostdept[0]=11");
        // The row's cost department does take the new value 11; only its expense item is cleared.
        assertEquals("11", at(out, "$.model.expenseentryentity[0].entrycostdept.id"));
        assertNull(at(out, "$.model.expenseentryentity[0].expenseitem"));
    }
}
