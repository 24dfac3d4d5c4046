/*
 * Imports department quotas through Launcher, then checks the failed count, the log and the quotas
 * left in MemoryStore.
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

/** Importing department quotas: the department's company is filled in, and one quota per year and item is kept. */
class DeptReimCtlImportDataOpTest {

    @Test
    void aSecondQuotaOfTheSameYearIsRefusedAndTheCompanyComesFromTheDepartment() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(DeptReimCtlImportDataOp.class.getName(),
                "er_dept_reimctl", "src/test/resources/reimctl/deptimport.json"));
        assertEquals(1, out.getIntValue("failed"));
        // The refused duplicate is reported with rowIndex 1 in the log.
        assertEquals(1, out.getJSONArray("logs").getJSONObject(0).getIntValue("rowIndex"));
        List<DynamicObject> quotas = MemoryStore.get().load("er_dept_reimctl", new QFilter[0]);
        assertEquals(1, quotas.size());
        // Only one quota is stored, and its company 201 is filled in from its department.
        assertEquals(201L, quotas.get(0).getDynamicObject("company").getPkValue());
    }

    @Test
    void aBlankYearlyTotalRefusesOnlyItsRowAndABlankQuarterCountsAsZero() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(DeptReimCtlImportDataOp.class.getName(),
                "er_dept_reimctl", "src/test/resources/reimctl/deptimportblank.json"));
        assertEquals(1, out.getIntValue("failed"));
        // A blank yearly total refuses only that row, with a message saying the total must be
        // filled in as a number.
        assertEquals("总额度必须填写为数字", out.getJSONArray("logs").getJSONObject(0).getString("message"));
        List<DynamicObject> quotas = MemoryStore.get().load("er_dept_reimctl", new QFilter[0]);
        assertEquals(1, quotas.size());
        // The other row is stored with a total of 150 although one of its quarters is blank, so
        // the blank quarter counts as zero.
        assertEquals(0, new BigDecimal("150").compareTo(quotas.get(0).getBigDecimal("totalamount")));
    }
}
