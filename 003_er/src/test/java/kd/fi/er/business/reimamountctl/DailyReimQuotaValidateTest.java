package kd.fi.er.business.reimamountctl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.fi.er.business.reimamountctl.utils.DailyReimQuotaValidate;

/**
 * The quota check a daily reimbursement's submit relies on: its expense rows, grouped by expense item and person (or
 * department), against the audited quotas of 2024 less what other bills already reimbursed, by the item's control
 * method (month, quarter, year, accumulated by month).
 */
class DailyReimQuotaValidateTest {

    private static final String INPUT = "src/test/resources/reimamountctl/daily-quota.json";

    /**
     * Calls validDailyReimQuota on the bill of the input file; the messages come back under
     * "returned".
     */
    private static String run() throws Throwable {
        return Launcher.run(DailyReimQuotaValidate.class.getName(), "er_dailyreimbursebill", INPUT,
                "call:validDailyReimQuota");
    }

    @Test
    void monthlyQuotaLessWhatOtherBillsReimbursedInTheMonth() throws Throwable {
        // March quota 100, 60 reimbursed in March by FY-400 (its April row and the bill's own stored copy do not
        // count); the bill asks 30 + 20: over. The office expense item has no control.
        assertEquals(List.of("张三|餐费(人民币):可用额度100.00|已报60.00|可报40.00，当前报销超出额度。"),
                JSON.parseObject(run()).getJSONArray("returned"));
    }

    private static DynamicObject bill(long id) {
        return MemoryStore.copy(MemoryStore.get().find("er_dailyreimbursebill", id));
    }

    @Test
    void quarterYearAccumulatedAndDepartmentQuotas() throws Throwable {
        // Only fills the store that the bills below are read from.
        run();
        DynamicObject over = bill(402);
        // The messages are compared as sets because the order of the groups is not fixed; e.g.
        // quarter: 250 - 60 = 190 left, 100 + 91 = 191 asked.
        assertEquals(new TreeSet<>(List.of(
                        // quarter 1: 250 less February's 60; the bill asks 100 in March + 91 in January
                        "张三|交通费(人民币):可用额度250.00|已报60.00|可报190.00，当前报销超出额度。",
                        // the year: 1000 less June's 60; 500 in March + 441 in December
                        "张三|通讯费(人民币):可用额度1,000.00|已报60.00|可报940.00，当前报销超出额度。",
                        // accumulated (a past year: all twelve months, 1200) less November's 60; 600 in March, then
                        // 600 + 541 by June
                        "张三|培训费(人民币):可用额度1,200.00|已报60.00|可报1,140.00，当前报销超出额度。",
                        // the department's March quota 500 less 450; 51
                        "市场部|招待费(人民币):可用额度500.00|已报450.00|可报50.00，当前报销超出额度。")),
                new TreeSet<>(DailyReimQuotaValidate.validDailyReimQuota(over, "er_dailyreimbursebill")));
        // "1" marks a bill over some quota, "2" one whose controlled items are all within, "0" one
        // with no controlled item.
        assertEquals("1", over.getString("abovequota"));

        // the same amounts less one each: within every quota
        DynamicObject within = bill(403);
        // Each amount one below the limit, e.g. 190 in the quarter, so no message is returned.
        assertEquals(List.of(), DailyReimQuotaValidate.validDailyReimQuota(within, "er_dailyreimbursebill"));
        assertEquals("2", within.getString("abovequota"));

        // only an item without quota control
        DynamicObject free = bill(404);
        assertEquals(List.of(), DailyReimQuotaValidate.validDailyReimQuota(free, "er_dailyreimbursebill"));
        assertEquals("0", free.getString("abovequota"));
    }
}
