/*
 * Pushes loan bills to repayment bills in three ways: straight through the convert plugin, from
 * the loan list's push operation, and from the repayment list's create item with loans chosen in a
 * picker. The first test reads the converted targets from the launcher's output. The other two
 * take the cached page ids carried by the opened form and load each cached repayment through
 * ConvertServiceHelper.
 */
package kd.fi.er.formplugin.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/** Loan bills pushed to repayment bills (LoanToRepayMentConvertPlugin). */
class LoanToRepaymentConvertTest {

    @Test
    void theApplierDefaultPayeeAccountFillsARepaymentWithoutPayer() throws Throwable {
        // The launcher's output is parsed directly instead of through FormRun.run, so an errors
        // entry does not fail the test; only the assertions below catch a failed push.
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.botp.LoanToRepayMentConvertPlugin",
                "er_repaymentbill", "src/test/resources/botp/loan-repayment-push.json"));
        // JSONPath.eval returns the raw number here, so the expected value is the int 901 and not
        // the text that FormRun.at would give.
        assertEquals(901, JSONPath.eval(out, "$.targets[0].payer.id"));
        assertEquals(JSON.parse("[\"招商银行\",\"6225-01\",\"张三\",\"张三\"]"), JSONPath.eval(out,
                "$.targets[0]['payerbank','payeraccount','payername','payeraccountname']"));
        // The second target is not filled from the applier's account: it keeps the payer name 代付人
        // and has no payer account.
        assertEquals("代付人", JSONPath.eval(out, "$.targets[1].payername"));
        assertNull(JSONPath.eval(out, "$.targets[1].payeraccount"));
    }

    @Test
    void aPushFromTheLoanListRunsTheRulesCurrencyHandler() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.daily.web.DailyBillListCommonPlugin",
                "er_dailyloanbill", "src/test/resources/botp/loan-list-push.json", "op:push"));
        // forms[0] is the form the push opens; its cachePageIds list the cached targets, and only
        // the first is loaded and checked.
        List<?> pages = (List<?>) JSONPath.eval(out, "$.view.forms[0].customParams.cachePageIds");
        DynamicObject repayment = ConvertServiceHelper.getCachedTarget((String) pages.get(0));
        // the rule maps the row currency but not its rate: the USD row takes the rate table's 7.1, not the loan's 7.0
        assertEquals(List.of("1", "7.1"), repayment.getDynamicObjectCollection("repaymententry").stream()
                .map(row -> row.getBigDecimal("repayexchangerate").stripTrailingZeros().toPlainString()).toList());
    }

    @Test
    void theLoanBillsChosenFromTheRepaymentListArePushedEachToARepayment() throws Throwable {
        // The close step answers the er_botp_repaybilllist picker with its choice, a map from the
        // loan bill type to the chosen ids.
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.daily.web.RepaymentBillListPlugin",
                "er_repaymentbill", "src/test/resources/botp/repayment-list-create.json", "item:create",
                "close:er_botp_repaybilllist={\"er_dailyloanbill\":[5001,5002,5009]}"));
        // forms[1] is read here, because the create item has already opened the picker that the
        // close step answers.
        List<?> pages = (List<?>) JSONPath.eval(out, "$.view.forms[1].customParams.cachePageIds");
        // 5009 is not stored: two repayments, with the loans' row balances to repay
        assertEquals(List.of(List.of("500", "100"), List.of("300")), pages.stream().map(page -> ConvertServiceHelper
                .getCachedTarget((String) page).getDynamicObjectCollection("repaymententry").stream()
                .map(row -> row.getBigDecimal("repayamount").stripTrailingZeros().toPlainString()).toList()).toList());
    }
}
