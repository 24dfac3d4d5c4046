/*
 * Each test runs one upgrade service class through the launcher on a JSON fixture from
 * src/test/resources/upgrade and checks the data it leaves behind. SQL tables are read from the
 * output's "tables" object by table name, and entity data from its "store" object by entity name.
 * Some tests also check that afterExecuteSqlWithResult reports success. Amounts are compared by
 * value, so a difference in scale alone never fails a test.
 */
package kd.fi.er.mservice.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;
import kd.fi.er.mservice.upgrade.permission.ErBillAndBaseDataPermissionUpgrade;

/**
 * Upgrade services that rework the data of older versions with SQL, run as the upgrade does after the version's SQL.
 */
class UpgradeServicesTest {

    /**
     * The launcher gets only the class name and the fixture path, with no step such as
     * "call:execute", and its output is parsed as JSON.
     */
    private static JSONObject upgrade(Class<?> service, String input) throws Throwable {
        return JSON.parseObject(Launcher.run(service.getName(), "src/test/resources/upgrade/" + input));
    }

    /**
     * This assumes the output has a "tables" object; the array holds that table's rows as they
     * stand after the upgrade.
     */
    private static JSONArray table(JSONObject out, String table) {
        return out.getJSONObject("tables").getJSONArray(table);
    }

    /**
     * compareTo treats 200 and 200.00 as equal, where equals would not; the column name becomes
     * the failure message.
     */
    private static void assertAmount(String expected, JSONObject row, String column) {
        assertEquals(0, new BigDecimal(expected).compareTo(row.getBigDecimal(column)), column);
    }

    @Test
    void theOnAccountAmountIsTheSumOfTheRowsNotPaidAtOnce() throws Throwable {
        JSONObject out = upgrade(UpgradeOnaccountamountServiceImpl.class, "onaccount.json");
        assertTrue(out.getJSONObject("afterExecuteSqlWithResult").getBooleanValue("success"));
        assertAmount("200", table(out, "t_er_pubreimbill").getJSONObject(0), "fonaccountamount");
        // The second bill's rows add up to nothing on account, so its column holds 0 rather than
        // staying empty.
        assertAmount("0", table(out, "t_er_pubreimbill").getJSONObject(1), "fonaccountamount");
    }

    @Test
    void aPaymentRequestTakesItsReimbursementAndItsRowTotals() throws Throwable {
        JSONObject request = table(upgrade(UpgradeApplypayamountServiceImpl.class, "applypay.json"),
                "t_er_applypaybill").getJSONObject(0);
        assertEquals("DGBX-9001", request.getString("fpublicreimbillno"));
        assertAmount("800", request, "freimburseamount");
        assertAmount("200", request, "fpubnotpayamount");
        // the requested amount sums the rows' amounts, the approved amount their approved local amounts
        assertAmount("150", request, "floanamount");
        assertAmount("1065", request, "fapproveamount");
    }

    @Test
    void theValidMonthsOfAnAreaBecomeRangesOfDates() throws Throwable {
        JSONArray rows = table(upgrade(UpgradeTripAreaDateEntryHistoryServiceImpl.class, "triparea.json"),
                "t_er_tripareadateentry");
        // area 41 "3,1,2,7": Jan 1 - Mar 31 and Jul 1 - Jul 31; area 42 "12,11,4": Apr and Nov 1 - Dec 31; 43 none
        assertEquals(4, rows.size());
        // Each expected row lists fid, fseq, start month, end month and end day; the start day is
        // always 1 and is checked on its own, e.g. {41, 2, 7, 7, 31} is area 41's second range,
        // July 1 to July 31.
        int[][] expected = {{41, 1, 1, 3, 31}, {41, 2, 7, 7, 31}, {42, 1, 4, 4, 30}, {42, 2, 11, 12, 31}};
        // The rows are checked by position, so the service must write them in area order and then
        // in range order.
        for (int i = 0; i < expected.length; i++) {
            JSONObject r = rows.getJSONObject(i);
            assertEquals(expected[i][0], r.getIntValue("fid"));
            assertEquals(expected[i][1], r.getIntValue("fseq"));
            assertEquals(expected[i][2], r.getIntValue("fstartmonth"));
            assertEquals(1, r.getIntValue("fstartday"));
            assertEquals(expected[i][3], r.getIntValue("fendmonth"));
            // The end day is the last day of the end month, e.g. 31 for March and 30 for April.
            assertEquals(expected[i][4], r.getIntValue("fendday"));
        }
    }

    @Test
    void theApprovedTaxToShareFollowsTheShareRate() throws Throwable {
        // Only the first waiting share row of the output is checked.
        JSONObject wait = table(upgrade(UpgradeApproveTaxServiceImpl.class, "approvetax.json"),
                "t_er_expensesharewait").getJSONObject(0);
        // tax 13 shared at 50%: 6.5; the rest of 100 is 93.5, times the rate 7 in local currency
        assertAmount("6.5", wait, "fthisapprovetax");
        assertAmount("93.5", wait, "fthisapprovenotax");
        assertAmount("654.5", wait, "fthiscurprice");
    }

    @Test
    void theHoldersOfTheViewItemGetTheNewItemsUnlessItIsDeniedThem() throws Throwable {
        JSONObject out = upgrade(ErBillAndBaseDataPermissionUpgrade.class, "permission.json");
        // U1 already holds QXX-ER-001 of the 13 trip request items; U2 is denied the view item
        assertEquals(2 + 12, count(table(out, "t_perm_userpermdetail"), "U1"));
        assertEquals(1, count(table(out, "t_perm_userpermdetail"), "U2"));
        // the role gets the daily reimbursement's 11 items in kdem, the business role the checking payment's 2
        assertEquals(1 + 11, count(table(out, "t_perm_rolepermdetial"), "R1"));
        // The business role's fid is matched as the string "71", because count compares strings.
        assertEquals(1 + 2, count(table(out, "t_perm_bizroleperm"), "71"));
    }

    /**
     * Each row is cast to JSONObject and its fid read as a string, so numeric fids match their
     * text form; calling equals on the argument means rows without a fid give false instead of
     * throwing.
     */
    private static long count(JSONArray rows, String fid) {
        return rows.stream().filter(r -> fid.equals(((JSONObject) r).getString("fid"))).count();
    }

    @Test
    void aPayeeGetsTheCompanyOfItsPayerOrElseOfItsCreator() throws Throwable {
        // Payees are read from the entity store, not from the SQL tables.
        JSONArray payees = upgrade(ErPayeeDataUpgradeServiceImpl.class, "payee.json").getJSONObject("store")
                .getJSONArray("er_payeer");
        // 张三 works in department 200 of company 300, 李四 in department 410 of company 400
        assertEquals(300L, payees.getJSONObject(0).getLongValue("createorg"));
        assertEquals(400L, payees.getJSONObject(1).getLongValue("createorg"));
        // The third payee's createorg is a nested object with an id, while the first two hold a
        // plain long, so it is read differently.
        assertEquals(100000L, payees.getJSONObject(2).getJSONObject("createorg").getLongValue("id"));
    }

    @Test
    void theInvoiceCloudSettingsMoveToTheSystemDatabase() throws Throwable {
        JSONObject out = upgrade(InoviceCloudCfgfromErToSys.class, "invoicecfg.json");
        // The er database keeps both of its rows after the copy.
        assertEquals(2, table(out, "t_er_kdinvoicecfg").size());
        JSONArray moved = table(out, "sys.t_er_kdinvoicecfg");
        // 8503 was there already; 8502 is replaced by the one of the er database; an empty firm name becomes " "
        assertEquals(3, moved.size());
        // Rows are checked by position: the row already in the system table comes first, then the
        // copied ones.
        assertEquals(8503, moved.getJSONObject(0).getIntValue("fid"));
        assertEquals(" ", moved.getJSONObject(1).getString("ffirmname"));
        assertEquals("深圳公司", moved.getJSONObject(2).getString("ffirmname"));
        assertEquals("91440300TAX2", moved.getJSONObject(2).getString("ftaxregnum"));
    }

    @Test
    void theTripStandardControlUpgradeDateIsStoredAsASetting() throws Throwable {
        // The time is taken before the run, so the stored millisecond value must be no earlier
        // than it.
        long before = System.currentTimeMillis();
        JSONArray settings = upgrade(UpgradeTripStdCtrlDataOfBill.class, "stdctrl.json").getJSONObject("store")
                .getJSONArray("er_stdconfig");
        // The setting checked is the last entry of er_stdconfig.
        JSONObject date = settings.getJSONObject(settings.size() - 1);
        assertEquals("stdCtrlUpgradeDate1_0", date.getString("key"));
        assertTrue(Long.parseLong(date.getString("value")) >= before);
    }

    @Test
    void theInvoiceTypesOfTheReimbursementsInvoiceRowsNotYetListedAreAdded() throws Throwable {
        JSONObject out = upgrade(UpgradeInvoiceTypeEKServiceImpl.class, "invoicetype.json");
        // 1 and 4 are listed; the other 25 items of the daily reimbursement's invoice type are added, with their names
        JSONArray types = table(out, "t_er_invoicetype");
        // 27 = the 2 rows already listed plus the 25 added.
        assertEquals(27, types.size());
        assertEquals("2", types.getJSONObject(2).getString("fnumber"));
        JSONArray names = table(out, "t_er_invoicetype_l");
        assertEquals("电子发票专票", names.getJSONObject(2).getString("fname"));
        // The name row at the same index shares the type row's fid, which shows the two tables are
        // written in the same order.
        assertEquals(types.getJSONObject(2).getLong("fid"), names.getJSONObject(2).getLong("fid"));
    }

    @Test
    void theBookedDateOfABillIsThatOfItsVoucher() throws Throwable {
        JSONObject out = upgrade(UpgradeBookeddateImpl.class, "bookeddate.json");
        assertTrue(out.getJSONObject("afterExecuteSqlWithResult").getBooleanValue("success"));
        // Only the second withholding row is checked for its booked date.
        assertEquals("2024-03-31 00:00:00", table(out, "t_er_withholdingbill").getJSONObject(1).getString("fbookeddate"));
        assertEquals("2024-05-31 00:00:00", table(out, "t_er_pubreimbill").getJSONObject(0).getString("fbookeddate"));
        // a daily reimbursement on the first voucher: booked too, and the later vouchers still done
        assertEquals("2024-03-31 00:00:00", table(out, "t_er_dailyreimbursebill").getJSONObject(0).getString("fbookeddate"));
    }

    @Test
    void theExpenseRowsOfTheBillsNotInDraftFillTheDetailData() throws Throwable {
        JSONArray details = upgrade(UpgradeErExpenseDatailData.class, "expense-detail.json").getJSONObject("store")
                .getJSONArray("er_expense_detaildata");
        // DGBX-4001's two rows and DGBX-4003's, not those of the draft DGBX-4002
        assertEquals(3, details.size());
        // The detail row is found by id rather than by position; orElseThrow fails the test when
        // it is missing.
        JSONObject row = details.stream().map(JSONObject.class::cast).filter(d -> d.getLongValue("id") == 40031)
                .findFirst().orElseThrow();
        assertEquals("DGBX-4003", row.getString("billno"));
        assertAmount("520", row, "orientryamount");
        assertAmount("500", row, "orientryappamount");
    }

    @Test
    void aDelegationWithoutScopeIsSkippedAndTheOthersGetTheirScopeRows() throws Throwable {
        JSONArray scopes = table(upgrade(UpgradeEntrustReimburseScope.class, "entrustscope.json"),
                "t_er_entrustreimbursescop");
        // 901 names two bill types, 902 none, 903 one
        assertEquals(3, scopes.size());
        assertEquals(903, scopes.getJSONObject(2).getIntValue("fid"));
        // The scope row carries 903's single bill type as its base data id.
        assertEquals(12, scopes.getJSONObject(2).getIntValue("fbasedataid"));
    }

    @Test
    void anApplyBillWithADeletedItemOrWithoutEffectiveDateStillGetsItsControlRow() throws Throwable {
        JSONArray details = table(upgrade(UpgradeReimctlEntryHistoryServiceImpl.class, "reimctl.json"),
                "t_er_reimctldetail");
        // One control row per apply bill, including 6001, whose item no longer exists.
        assertEquals(2, details.size());
        // 6001's item is gone: the months are summed; 6002 (item controlled by the applied amount) has no year
        assertAmount("1200", details.getJSONObject(0), "freimctltotalamount");
        assertEquals("2024", details.getJSONObject(0).getString("freimctldatayear"));
        assertAmount("500", details.getJSONObject(1), "freimctltotalamount");
        assertNull(details.getJSONObject(1).getString("freimctldatayear"));
    }

    @Test
    void eachLoanCheckParameterThatMapsInvoiceImagesTurnsOnThePaperlessReportInItsOwnData() throws Throwable {
        JSONArray rows = table(upgrade(UpgradeSysParamData.class, "sysparam.json"), "t_bas_sysparameter");
        // The first two rows are compared as whole strings, so key order and every value must
        // match exactly; the other rows are only checked to contain the paperless flag off.
        assertEquals("{\"ISMAPINVOICECLOUDIMAGE\":\"1\",\"ISPAPERLESSREPORT\":\"1\",\"LOANCHECKDAYS\":\"30\"}",
                rows.getJSONObject(0).getString("fdata"));
        assertEquals("{\"ISMAPINVOICECLOUDIMAGE\":\"1\",\"ISPAPERLESSREPORT\":\"1\",\"LOANCHECKDAYS\":\"60\"}",
                rows.getJSONObject(1).getString("fdata"));
        // no image mapping, or another form's parameter: left as it was
        assertTrue(rows.getJSONObject(2).getString("fdata").contains("\"ISPAPERLESSREPORT\":\"0\""));
        assertTrue(rows.getJSONObject(3).getString("fdata").contains("\"ISPAPERLESSREPORT\":\"0\""));
    }
}
