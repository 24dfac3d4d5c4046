/*
 * Runs three budget validators on the submit of daily reimbursements from one shared JSON input
 * and compares what each reports per bill. submit runs a single validator through the launcher and
 * parses its output; messages pulls that validator's error list out of the first result and
 * flattens each error to its pk and message. The batch case writes a changed copy of the input to
 * a temporary file so that two over-budget bills follow each other.
 */
package kd.fi.er.ext.opplugin.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/**
 * Budget checks of submitted bills in the outside budget system, reached through the integration service: FY-1501
 * sends 300 of travel (400 left), FY-1502 80 of entertainment (30 left).
 */
class BillCheckBudgetValidatorsTest {

    /**
     * Shared by every test; the batch test reads it and writes a changed copy instead of editing
     * it.
     */
    private static final String INPUT = "src/test/resources/budget/isc-budgets.json";

    /**
     * Runs the given validator on the submit operation of er_dailyreimbursebill and parses the
     * launcher's returned text as one JSON object.
     */
    private static JSONObject submit(Class<?> validator) throws Throwable {
        return JSON.parseObject(Launcher.run(validator.getName(), "er_dailyreimbursebill", INPUT, "op:submit"));
    }

    /**
     * Reads only results[0]. Each error becomes its pk and message joined by one space, in the
     * order the array holds them, so the test can compare strings such as "1502 ...".
     */
    private static List<String> messages(JSONObject out, Class<?> validator) {
        return out.getJSONArray("results").getJSONObject(0).getJSONObject("result").getJSONObject("validators")
                .getJSONArray(validator.getName()).stream().map(e -> ((JSONObject) e).getString("pk") + " "
                        + ((JSONObject) e).getString("message")).collect(Collectors.toList());
    }

    @Test
    void theBudgetCheckRefusesTheBillOverItsBudgetAndTheOtherFlagsIt() throws Throwable {
        // Only 1502 is refused: 80 asked against 30 left, while FY-1501's 300 fits in its 400.
        assertEquals(List.of("1502 预算YS-ZD01可用余额30.0,本次占用80.0,预算不足"),
                messages(submit(BillCheckBudgetEASValidator.class), BillCheckBudgetEASValidator.class));
        // The variant with return refuses nothing and flags instead: isoverbudget is false for
        // FY-1501 and true for FY-1502, in input order.
        JSONObject flagged = submit(BillCheckBudgetEASWithReturnValidator.class);
        assertEquals(List.of(false, true), flagged.getJSONArray("bills").stream()
                .map(b -> ((JSONObject) b).getBoolean("isoverbudget")).collect(Collectors.toList()));
    }

    @Test
    void everyBillOfABatchIsCheckedAfterOneFails() throws Throwable {
        // FY-1502 first, then a copy of it, FY-1503: both over the budget
        JSONObject input = JSON.parseObject(Files.readString(Path.of(INPUT)));
        // Index 1 is FY-1502, the bill over its budget.
        JSONObject over = input.getJSONArray("bills").getJSONObject(1);
        // The new list replaces all bills, so FY-1501 is dropped. The clone gets its own id and
        // number but keeps the same 80.
        input.put("bills", List.of(over, over.clone().fluentPut("id", 1503)
                .fluentPut("billno", "FY-1503")));
        Path file = Files.createTempFile("isc-budgets", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject out = JSON.parseObject(Launcher.run(BillCheckBudgetEASValidator.class.getName(),
                "er_dailyreimbursebill", file.toString(), "op:submit"));
        // Both bills get a message, and the second still sees 30.0 left, so the first failure
        // neither stops the check nor uses up budget.
        assertEquals(List.of("1502 预算YS-ZD01可用余额30.0,本次占用80.0,预算不足",
                "1503 预算YS-ZD01可用余额30.0,本次占用80.0,预算不足"),
                messages(out, BillCheckBudgetEASValidator.class));
    }

    @Test
    void theStartSchemeTakesTheBudgetOfOneBillAndFailsForTheOther() throws Throwable {
        // Exactly one message, for 1502, naming the scheme and holding "：F", so FY-1501 took its
        // budget and only FY-1502 failed.
        List<String> messages = messages(submit(BillCheckBudgetXKValidator.class), BillCheckBudgetXKValidator.class);
        assertEquals(1, messages.size());
        assertEquals(true, messages.get(0).startsWith("1502 "));
        assertEquals(true, messages.get(0).contains("SCH-DAILY-01") && messages.get(0).contains("：F"));
    }
}
