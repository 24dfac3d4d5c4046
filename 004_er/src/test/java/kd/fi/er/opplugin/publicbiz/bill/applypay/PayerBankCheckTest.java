/*
 * Runs the validator named by a string class name on the submit of payment applications. Its
 * errors are read through JSONPath from the result's validators map, keyed by that same name.
 */
package kd.fi.er.opplugin.publicbiz.bill.applypay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The payment application's receiving rows may not name a disabled bank. */
class PayerBankCheckTest {

    @Test
    void aRowWithADisabledBankStopsItsBillOnly() throws Throwable {
        // The string must match the key used in the JSONPath expressions below, including the
        // lower-case payerBankCheck.
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.opplugin.publicbiz.bill.applypay.payerBankCheck",
                "er_applypaybill", "src/test/resources/pay/payer-bank.json", "op:submit"));
        // Shared prefix for the three assertions below.
        String errors = "$.results[0].result.validators['kd.fi.er.opplugin.publicbiz.bill.applypay.payerBankCheck']";
        assertEquals(1, JSONPath.eval(out, errors + ".size()"));
        // Only bill 8302 is reported, and its message names the second receiving row.
        assertEquals(8302, JSONPath.eval(out, errors + "[0].pk"));
        assertEquals("收款信息第2行中的开户银行已被禁用。", JSONPath.eval(out, errors + "[0].message"));
    }

    @Test
    void everyBillOfABatchIsChecked() throws Throwable {
        // Reads the pk of every error in this validator's list. One error per bill, in order 8301
        // then 8302, shows that the second bill is still checked after the first fails.
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.opplugin.publicbiz.bill.applypay.payerBankCheck",
                "er_applypaybill", "src/test/resources/pay/payer-bank-batch.json", "op:submit"));
        // the first bill's disabled bank does not let the second one's pass
        assertEquals(List.of(8301, 8302), JSONPath.eval(out,
                "$.results[0].result.validators['kd.fi.er.opplugin.publicbiz.bill.applypay.payerBankCheck'].pk"));
    }
}
