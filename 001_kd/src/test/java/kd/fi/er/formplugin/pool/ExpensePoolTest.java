/*
 * Checks the expense pool plugins by running each one, named by class, against a form id and a
 * JSON fixture, applying the listed actions in order, and reading the resulting model or view
 * through JSONPath expressions. The desktop record form is checked for cost company and department
 * handling, and the conversion plugins for how records become trip and daily reimbursement rows.
 * The mobile pages write their changes into the parent form's model when the map bar item is
 * clicked. F7 filters and travel-area lookups are also checked.
 */
package kd.fi.er.formplugin.pool;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** Expense records of the expense pool: the record form, and records turned into a trip reimbursement. */
class ExpensePoolTest {

    /**
     * The path is relative, so the fixtures are only found when the tests run from the module
     * root.
     */
    private static final String DIR = "src/test/resources/pool/";

    @Test
    void aNewCostDeptKeepsTheCostCompanyWhereThatCompanyCanBearItsCost() throws Throwable {
        // The company is set before the department, so the department change is judged against
        // company 13.
        JSONObject out = run("kd.fi.er.formplugin.pool.BaseExpesePoolBillPlugin", "er_expense_recordbill",
                DIR + "record.json", "set:costcompany=13", "set:costdept=14");
        // The department is accepted and the company is not replaced, because company 13 can bear
        // the cost.
        assertEquals("14", at(out, "$.model.costdept.id"));
        assertEquals("13", at(out, "$.model.costcompany.id"));
        // the target currency is the base currency of the cost company
        assertEquals("2", at(out, "$.model.targetbillcurrency.id"));
    }

    @Test
    void theCostCompanyCannotBeCleared() throws Throwable {
        // Setting null is the only action, so any value left afterwards comes from the plugin
        // refusing the clear.
        JSONObject out = run("kd.fi.er.formplugin.pool.BaseExpesePoolBillPlugin", "er_expense_recordbill",
                DIR + "record.json", "set:costcompany=null");
        // The company and the currency keep their earlier values, 10 and 1, so nothing that
        // depends on the company is recomputed.
        assertEquals("10", at(out, "$.model.costcompany.id"));
        assertEquals("1", at(out, "$.model.targetbillcurrency.id"));
    }

    @Test
    void aRecordBecomesATripDetailRowLinkedToItsInvoices() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.botp.ExpensePoolConvertTripGridStylePlugin",
                "er_tripreimbursebill", DIR + "convert.json");
        // Every path below starts at the first converted bill.
        String bill = "$.targets[0].";
        // The generated row and invoice ids are not fixed, so they are read back and then used as
        // the expected link keys.
        Object detailId = at(out, bill + "tripentry[0].entryentity[0].id");
        Object invoiceId = at(out, bill + "invoiceentry[0].id");
        assertNotNull(detailId);
        assertNotNull(invoiceId);
        assertEquals("7001", at(out, bill + "tripentry[0].entryentity[0].wbsrcbillid"));
        assertEquals("113", at(out, bill + "tripentry[0].entryentity[0].orientryamount"));
        assertEquals("1", at(out, bill + "tripentry[0].entryentity[0].itemfrom"));
        // Both link tables must point at the same detail and invoice pair; a mismatch in either
        // one fails the test.
        assertEquals(detailId, at(out, bill + "invoiceitementry[0].itementryid"));
        assertEquals(invoiceId, at(out, bill + "invoiceitementry[0].invoiceheadentryid"));
        assertEquals(detailId, at(out, bill + "invoiceandexpense[0].expenseentryid"));
        assertEquals(invoiceId, at(out, bill + "invoiceandexpense[0].invoiceentryid"));
        assertEquals("100001", at(out, bill + "applier_id"));
    }

    @Test
    void theRecordsNetAmountBecomesTheDetailRowsNoTaxAmount() throws Throwable {
        // The replace only takes effect if the fixture holds exactly this text, so reformatting
        // the fixture would quietly drop the injected net amount.
        String text = new String(Files.readAllBytes(Paths.get(DIR + "convert.json")), StandardCharsets.UTF_8)
                .replace("\"taxamount\": 13.0,", "\"taxamount\": 13.0, \"orientryamount\": 100.0,");
        // A temporary copy keeps the shared fixture unchanged for the other tests.
        Path input = Files.createTempFile("pool", ".json");
        Files.write(input, text.getBytes(StandardCharsets.UTF_8));
        JSONObject out = run("kd.fi.er.formplugin.pool.botp.ExpensePoolConvertTripGridStylePlugin",
                "er_tripreimbursebill", input.toString());
        Files.delete(input);
        // The net amount of 100 is 113 gross less 13 tax, and it lands in notaxamount rather than
        // being recomputed.
        assertEquals("100", at(out, "$.targets[0].tripentry[0].entryentity[0].notaxamount"));
    }

    @Test
    void eachRecordBecomesTheExpenseRowOfADailyReimbursement() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.botp.ReimPoolToDailyReimburseBotpPlugin",
                "er_dailyreimbursebill", DIR + "daily-push.json");
        // Each record yields its own target bill, so the second record's remark and department
        // appear in the second target.
        assertEquals("120", at(out, "$.targets[0].expenseentryentity[0].expenseamount"));
        assertEquals("客户餐费", at(out, "$.targets[0].expenseentryentity[0].remark"));
        assertEquals("加班餐", at(out, "$.targets[1].expenseentryentity[0].remark"));
        assertEquals("211", at(out, "$.targets[1].expenseentryentity[0].entrycostdept.id"));
    }

    @Test
    void theAmountPageRecomputesTheTaxAndHandsItToTheRecord() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.mobile.ExpensePoolInfoBillMobPlugin", "er_expense_info_mb",
                DIR + "info.json", "set:taxrate=6", "click:mbaritemap");
        // A gross of 113 at 6% gives a net of 113 / 1.06 = 106.6038, which rounds to 106.6, and a
        // tax of 113 − 106.6 = 6.4.
        assertEquals("6.4", at(out, "$.parent.model.taxamount"));
        assertEquals("106.6", at(out, "$.model.orientryamount"));
    }

    @Test
    void theTripPageHandsTheChangedRouteToTheRecordCard() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.mobile.ExpensePoolTripInfoBillMobPlugin", "er_trip_info_mb",
                DIR + "trip-info.json", "set:tripto=43", "click:mbaritemap");
        // The route label lives on the parent card, so the check reads the parent's view controls,
        // not this page's model.
        assertEquals("上海市 — 广州市", at(out, "$.parent.view.controls.fromto_labe.text"));
    }

    @Test
    void theSeatGradesOfferedAreThoseOfTheExpenseItemsKind() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.ExpensePoolBaseEdit", "er_trip_recordbill",
                DIR + "trip-record.json", "f7:tripmulseatgrade");
        // The seat grade F7 lists only grades whose attribute matches the expense item's kind,
        // here '1'.
        assertEquals("er_seatgradestd", at(out, "$.view.forms[0].billFormId"));
        assertEquals("[attribute = '1']", at(out, "$.view.forms[0].filters"));
    }

    @Test
    void theHotelCityGivesTheTravelAreaOfTheCompany() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.mobile.ExpensePoolTripInfoBillMobPlugin", "er_trip_info_mb",
                DIR + "trip-info-hotel.json", "set:tripcityfield=43", "click:mbaritemap");
        // The hotel city, not the route, decides the area when the fixture is a hotel record.
        assertEquals("QY02", at(out, "$.parent.model.triparea.number"));
    }

    @Test
    void theDestinationGivesTheTravelAreaOfTheCompany() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.pool.mobile.ExpensePoolBillMobPlugIn", "er_trip_recordbill",
                DIR + "trip-record-area.json", "set:tripto=42");
        // The same area lookup runs on the desktop record form when the destination changes.
        assertEquals("QY01", at(out, "$.model.triparea.number"));
    }
}
