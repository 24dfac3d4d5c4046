/*
 * Holds three tests. Each runs one mobile page plugin on a JSON input from DIR and reads the
 * filled model or view.
 */
package kd.fi.er.formplugin.mobile;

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

/** Mobile pages: the integral board, the billing information and the reimbursement control application. */
class MobilePagesTest {

    private static final String DIR = "src/test/resources/mobile/";

    @Test
    void theBoardRanksTheDepartmentByThisYearsScoreAndShowsTheUsersOwnRank() throws Throwable {
        // YEAR in the input becomes the current year, so the scores fall in the year the board
        // ranks by no matter when the test runs.
        String text = new String(Files.readAllBytes(Paths.get(DIR + "integralboard.json")), StandardCharsets.UTF_8)
                .replace("YEAR", String.valueOf(LocalDate.now().getYear()));
        // The rewritten text goes to a temporary file because run takes a file path; the file is
        // deleted once run returns.
        Path input = Files.createTempFile("board", ".json");
        Files.write(input, text.getBytes(StandardCharsets.UTF_8));
        JSONObject out = run("kd.fi.er.formplugin.mobile.IntegralboardPagePlugin", "er_integralboard", input.toString());
        Files.delete(input);
        // entryentity1 holds the department ranking with the top row first. entryentity_my holds
        // the user's own rank and score: second place with 120, against the leader's 260.
        assertEquals("李四", at(out, "$.model.entryentity1[0].nikename"));
        assertEquals("260", at(out, "$.model.entryentity1[0].yearscore"));
        assertEquals("2", at(out, "$.model.entryentity_my[0].myranking"));
        assertEquals("120", at(out, "$.model.entryentity_my[0].myyearscore"));
    }

    @Test
    void theBillingInformationIsThatOfTheUsersCompany() throws Throwable {
        // companyid, taxpayerid and companyname must all come from the user's company in the
        // input.
        JSONObject out = run("kd.fi.er.formplugin.mobile.MakingOutinVoicePlugin", "er_billinginform_m",
                DIR + "billinginform.json");
        assertEquals("10", at(out, "$.model.companyid.id"));
        assertEquals("91440300MA5F000001", at(out, "$.model.taxpayerid"));
        assertEquals("华南科技有限公司", at(out, "$.model.companyname"));
    }

    @Test
    void aNewReimbursementControlApplicationTakesTheUsersDepartmentAndCompany() throws Throwable {
        // Reuses the billing information input. A new application fills its applier, department
        // org and company from the user, and the lb_org label shows the department's name.
        JSONObject out = run("kd.fi.er.formplugin.daily.reimctl.mobile.ErChangeApplierMobPlugin", "er_reimctlapplybill",
                DIR + "billinginform.json");
        assertEquals("100001", at(out, "$.model.applier.id"));
        assertEquals("11", at(out, "$.model.org.id"));
        assertEquals("10", at(out, "$.model.company.id"));
        assertEquals("财务部", at(out, "$.view.controls.lb_org.text"));
    }
}
