package kd.fi.er.opplugin.daily.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Reimbursements with proxy tax, cleared in the loans' own currency: each of 100 with 10 of proxy tax, so 90 may be
 * cleared. FYBX-7101 clears 95, FYBX-7102 clears 80 and a loan of 50 USD, FYBX-7103 clears 90.
 */
class ReimSubmitCheckProxyTaxValidatorTest {

    @Test
    void everyBillAndEveryLoanCurrencyIsChecked() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ReimSubmitCheckProxyTaxValidator.class.getName(),
                "er_dailyreimbursebill", "src/test/resources/reim/proxytax.json", "op:submit"));
        List<String> refused = out.getJSONArray("results").getJSONObject(0).getJSONObject("result")
                .getJSONObject("validators").getJSONArray(ReimSubmitCheckProxyTaxValidator.class.getName()).stream()
                .map(e -> ((JSONObject) e).getString("pk")).collect(Collectors.toList());
        // FYBX-7101 clears 95 over its 90. FYBX-7102's 80 fits but its USD loan is refused.
        // FYBX-7103 clears exactly 90 and passes, so 90 itself is allowed.
        assertEquals(List.of("7101", "7102"), refused);
    }
}
