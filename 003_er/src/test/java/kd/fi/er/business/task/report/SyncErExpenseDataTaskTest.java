package kd.fi.er.business.task.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The scheduled task that copies the expense rows of the reimbursements into the expense detail data, on threads of
 * its own.
 */
class SyncErExpenseDataTaskTest {

    /**
     * A detail row is found by the id of the expense row it copies.
     */
    private static BigDecimal amount(long id) {
        return MemoryStore.get().find("er_expense_detaildata", id).getBigDecimal("orientryamount");
    }

    @Test
    void theRowsOfTheBillsNotInDraftBecomeDetailData() throws Throwable {
        Launcher.run(SyncErExpenseDataTask.class.getName(), "src/test/resources/task/expense-sync.json");
        assertEquals(0, new BigDecimal("300").compareTo(amount(30011)));
        assertEquals(0, new BigDecimal("45").compareTo(amount(30012)));
        assertEquals(0, new BigDecimal("66").compareTo(amount(30031)));
        // the row's own cost company wins over the bill's
        assertEquals(300L, MemoryStore.get().find("er_expense_detaildata", 30012L).getLong("costcompany"));
        // the earlier copy of FY-3001 is replaced, the draft FY-3002 left out
        assertNull(MemoryStore.get().find("er_expense_detaildata", 39001L));
        assertNull(MemoryStore.get().find("er_expense_detaildata", 30021L));
    }

    @Test
    void afterEarlierSyncsOnlyTheBillsChangedSinceTheEarliestAreCopied() throws Throwable {
        Launcher.run(SyncErExpenseDataTask.class.getName(), "src/test/resources/task/expense-sync-incremental.json");
        // synced last on 10-01 (daily) and 10-15 (trip): FY-3003 changed on 10-10 is copied, FY-3001 of 09-20 not
        assertEquals(0, new BigDecimal("66").compareTo(amount(30031)));
        // FY-3001 is not copied again, so its earlier copy of 280 stays.
        assertEquals(0, new BigDecimal("280").compareTo(amount(39001)));
        assertNull(MemoryStore.get().find("er_expense_detaildata", 30011L));
    }

    @Test
    void aBillWhoseRowsFallInTwoBatchesKeepsThemAll() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/task/expense-sync.json")), StandardCharsets.UTF_8));
        JSONArray bills = input.getJSONObject("data").getJSONArray("er_dailyreimbursebill");
        // FY-3001 with 9999 rows and FY-3003 with 2: the batch of 10000 ends inside one of them
        JSONArray rows = bills.getJSONObject(0).getJSONArray("expenseentryentity");
        // Clones of the first row get ids above 1000000 so they do not clash with the stored rows.
        for (long id = 1; rows.size() < 9999; id++) {
            rows.add(rows.getJSONObject(0).clone().fluentPut("id", 1000000L + id));
        }
        rows = bills.getJSONObject(2).getJSONArray("expenseentryentity");
        rows.add(rows.getJSONObject(0).clone().fluentPut("id", 30032L));
        // The launcher reads a path, so the grown input is written to a temporary file that is
        // deleted when the JVM exits.
        Path file = Files.createTempFile("expense-sync", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        Launcher.run(SyncErExpenseDataTask.class.getName(), file.toString());

        // 9999 + 2 = 10001: no row is lost where the batch of 10000 ends, and the draft bill adds
        // none.
        assertEquals(10001, MemoryStore.get().load("er_expense_detaildata", new QFilter[0]).size());
    }
}
