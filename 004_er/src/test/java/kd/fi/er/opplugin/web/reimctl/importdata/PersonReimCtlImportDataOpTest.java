/*
 * Checks that importing personal reimbursement quotas refuses only the bad rows and stores the
 * good ones. Each test runs the import operation through the launcher on its own JSON input and
 * reads the returned summary. It then loads every stored quota to see what was kept.
 */
package kd.fi.er.opplugin.web.reimctl.importdata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Importing personal quotas by month: the year's total is the months' sum, and no month may be negative. */
class PersonReimCtlImportDataOpTest {

    @Test
    void theMonthsAddUpToTheTotalAndANegativeMonthIsRefused() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(PersonReimCtlImportDataOp.class.getName(),
                "er_reimburseamount", "src/test/resources/reimctl/personimport.json"));
        assertEquals(1, out.getIntValue("failed"));
        assertEquals("month2额度不能为负数", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        // An empty filter array loads every stored quota, so the count below also shows that the
        // refused row was never stored.
        List<DynamicObject> quotas = MemoryStore.get().load("er_reimburseamount", new QFilter[0]);
        assertEquals(1, quotas.size());
        assertEquals(11L, quotas.get(0).getDynamicObject("employee").getPkValue());
        // compareTo is used instead of equals, so a stored 150.00 still matches 150 whatever its
        // scale.
        assertEquals(0, new BigDecimal("150").compareTo(quotas.get(0).getBigDecimal("totalamount")));
    }

    @Test
    void aBlankYearlyTotalRefusesOnlyItsRowAndABlankQuarterCountsAsZero() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(PersonReimCtlImportDataOp.class.getName(),
                "er_reimburseamount", "src/test/resources/reimctl/personimportblank.json"));
        assertEquals(1, out.getIntValue("failed"));
        // The refused row's message names the missing yearly total. The one stored quota still
        // totals 150, with its blank quarter counted as zero.
        assertEquals("总额度必须填写为数字", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        List<DynamicObject> quotas = MemoryStore.get().load("er_reimburseamount", new QFilter[0]);
        assertEquals(1, quotas.size());
        assertEquals(0, new BigDecimal("150").compareTo(quotas.get(0).getBigDecimal("totalamount")));
    }
}
