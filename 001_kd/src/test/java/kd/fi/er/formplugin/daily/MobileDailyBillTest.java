/*
 * Runs the mobile reimbursement and loan plugins and the mobile expense item picker on inputs
 * under daily. Two tests set the reimbursement's currency to 1 and then to 2, and read the open
 * loan total shown for each. Others check the picker's first actions, a pushed loan against one
 * entered by hand, and the records that a chosen applier brings back.
 */
package kd.fi.er.formplugin.daily;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** The mobile daily bills: the applier's open loans on a reimbursement, the rules of a loan pushed from a request. */
class MobileDailyBillTest {

    private static final String DIR = "src/test/resources/daily/";

    @Test
    void theReimbursementShowsTheAppliersOpenLoansInTheBillCurrency() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.common.ExpenseBaseMobPlugin", "er_dailyreimbursebill",
                DIR + "mobile-reimburse.json", "set:currency=1");
        assertEquals(true, at(out, "$.view.controls.flex_norepay.visible"));
        // Currency 1 shows the ¥ symbol with digit grouping and two decimals.
        assertEquals("¥ 1,534.50", at(out, "$.view.controls.lab_norepayamount.text"));
    }

    @Test
    void withoutATripLoanInTheCurrencyOnlyTheDailyLoansCount() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.common.ExpenseBaseMobPlugin", "er_dailyreimbursebill",
                DIR + "mobile-reimburse.json", "set:currency=2");
        // For currency 2 only the daily loans add up, to 80.00, and the symbol changes to $ along
        // with the currency.
        assertEquals("$ 80.00", at(out, "$.view.controls.lab_norepayamount.text"));
    }

    @Test
    void theExpenseItemPickerStartsAtTheRootAndOpensAGroupWithItsItems() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.reimburse.listener.ExpenseItemF7SelectMobileList",
                "er_expenseitem_mobilelist", DIR + "mobile-expenseitems.json",
                "mobilelist:expenseitemmobilelist.itemSelect=3000");
        // The first client action starts the picker at org 100000. The second opens group 3000,
        // chosen by the mobilelist step, and lists its items 机票费 and 住宿费.
        assertEquals("100000", at(out, "$.view.clientActions[0].param.initOrgId"));
        assertEquals(JSON.parse("[\"机票费\",\"住宿费\"]"), JSONPath.eval(out, "$.view.clientActions[1].param.data.orgs.name"));
    }

    @Test
    void aPushedLoanTakesNoNewRowsAndCannotGoToAReimbursementInTwoCurrencies() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.loan.ERDailyloanMobileBillPlugin", "er_dailyloanbill",
                DIR + "mobile-loan.json", "click:bar_toreimburse");
        assertEquals(false, at(out, "$.view.controls.btn_expense_add.visible"));
        // isDownBill1Flag is the text true for this loan and false for the hand-entered one below,
        // matching whether the add button is shown.
        assertEquals("true", at(out, "$.view.pageCache.isDownBill1Flag"));
        // The click on bar_toreimburse, for a loan in more than one currency, ends in this message
        // instead of a reimbursement.
        assertEquals("借款单存在多个币别，移动端不支持多币种报销，请前往pc端报销", at(out, "$.view.messages[0].text"));
    }

    @Test
    void aLoanOfRowsEnteredByHandTakesNewRows() throws Throwable {
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.loan.ERDailyloanMobileBillPlugin", "er_dailyloanbill",
                DIR + "mobile-loan-new.json");
        assertEquals(true, at(out, "$.view.controls.btn_expense_add.visible"));
        assertEquals("false", at(out, "$.view.pageCache.isDownBill1Flag"));
    }

    @Test
    void theChosenApplierAndDepartmentComeBackAsRecords() throws Throwable {
        // The close step hands back the er_daily_applier_mb result, with ids for the applier, org
        // and company plus a phone number; the plugin turns the ids into records, which are read
        // back by name below.
        JSONObject out = run("kd.fi.er.formplugin.daily.mobile.common.ExpenseBaseMobPlugin", "er_dailyreimbursebill",
                DIR + "mobile-applier-change.json", "close:er_daily_applier_mb={\"applier\":{\"id\":100002},"
                        + "\"org\":{\"id\":100020},\"company\":{\"id\":100000},\"tel\":\"13800000002\"}");
        assertEquals("李四", at(out, "$.model.applier.name"));
        assertEquals("销售部", at(out, "$.model.costdept.name"));
        // consignorId is cached as the text of the applier id 100002.
        assertEquals("100002", at(out, "$.view.pageCache.consignorId"));
        // the base currency (by the shipped currency source) is unchanged; only 李四's application stays linked
        assertEquals(JSON.parse("[\"SQ-1\"]"), JSONPath.eval(out, "$.model.writeoffapply.applybillno"));
    }
}
