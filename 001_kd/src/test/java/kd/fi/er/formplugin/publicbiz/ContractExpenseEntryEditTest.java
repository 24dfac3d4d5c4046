/*
 * Checks that a tax rate on a contract expense row splits the row's gross amount into tax and net
 * at one decimal place, and that the bill head adds up the rows' tax.
 */
package kd.fi.er.formplugin.publicbiz;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The contract bill's expense rows (ContractExpenseEntryEdit). */
class ContractExpenseEntryEditTest {

    @Test
    void aTaxRateSplitsTheRowIntoTaxAndNetAmountsAtTheCurrencyPrecisionAndTheBillSumsTheTax() throws Throwable {
        // Only row 0's tax rate changes, and the other rows keep their fixture tax.
        JSONObject out = run("kd.fi.er.formplugin.publicbiz.bill.contract.ContractExpenseEntryEdit", "er_contractbill",
                "src/test/resources/publicbiz/contract-tax.json", "set:expenseentryentity.taxrate[0]=6");
        // A gross of 500 at 6% gives a net of 500 / 1.06 = 471.698, rounded to 471.7, and a tax of
        // 500 − 471.7 = 28.3.
        assertEquals("28.3", at(out, "$.model.expenseentryentity[0].taxamount"));
        assertEquals("471.7", at(out, "$.model.expenseentryentity[0].orientryamount"));
        // The bill tax of 41.3 means the other rows carry 13.0 of tax.
        assertEquals("41.3", at(out, "$.model.billtaxamount"));
    }
}
