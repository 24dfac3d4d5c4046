package kd.fi.er.formplugin.amount;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/** The home page card of the user's available reimbursement amount (quotas of this year). */
class AvaliableAmountCardTest {

    @Test
    void theCardSumsWhatIsLeftOfTheUsersQuotasAndOpensTheReport() throws Throwable {
        // the quotas and the bill that used one lie in the current year, as the card reads it
        String text = new String(Files.readAllBytes(Paths.get("src/test/resources/amount/card.json")), StandardCharsets.UTF_8)
                .replace("YEAR", String.valueOf(LocalDate.now().getYear()));
        // The launcher takes its input as a path, so the text with the year filled in is written
        // to a temporary file.
        Path input = Files.createTempFile("card", ".json");
        Files.write(input, text.getBytes(StandardCharsets.UTF_8));
        JSONObject out = run("kd.fi.er.formplugin.amount.control.AvaliableAmountCardFormPlugin", "er_amountcard",
                input.toString(), "click:lab_amount");
        Files.delete(input);
        // this month's 100 of the monthly quota + the yearly 300 less the 50 reimbursed
        assertEquals("350.00", at(out, "$.view.controls.lab_amount.text"));
        assertEquals("元", at(out, "$.view.controls.lab_currencyunit.text"));
        // The click on lab_amount must open the employee amount query as the first form.
        assertEquals("er_employee_amount_query", at(out, "$.view.forms[0].formId"));
    }
}
