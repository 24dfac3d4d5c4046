/*
 * Audits quota records through Launcher, then drives audit and unaudit directly on edited copies
 * through the run helper and reads statuses back from MemoryStore. The unaudit plugin is
 * registered with Operations.register before it is first called.
 */
package kd.fi.er.opplugin.web.reimctl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.launcher.Launcher;
import kd.bos.launcher.Operations;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Auditing a quota record; an audited adjustment replaces the record it was made from, and unauditing it gives that
 * record back.
 */
class ErReimCtlAuditOpTest {

    private static final String AMOUNT = "er_reimburseamount";

    private static DynamicObject record(long id) {
        return MemoryStore.get().find(AMOUNT, id);
    }

    /**
     * Executes the named operation on one record of the quota entity with default options.
     */
    private static OperationResult run(String op, DynamicObject record) {
        return OperationServiceHelper.executeOperate(op, AMOUNT, new Object[]{record}, OperateOption.create());
    }

    private static List<String> messages(OperationResult result) {
        return result.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.toList());
    }

    @Test
    void anAuditedAdjustmentReplacesItsSourceUntilItIsUnaudited() throws Throwable {
        // Auditing adjustment 9101 sets it to "1" and its source 9001 to "2".
        Launcher.run(ErReimCtlAuditOp.class.getName(), AMOUNT, "src/test/resources/reimctl/audit.json", "op:audit");
        assertEquals("1", record(9101).getString("auditstatus"));
        assertEquals("2", record(9001).getString("auditstatus"));

        // a second audited record of the same person, item, currency and year is refused; so is a negative month
        DynamicObject copy = BusinessDataServiceHelper.loadSingle(9101L, AMOUNT);
        // The copy gets a new id and wbsrcbilltype is cleared, so it clashes with 9101's person,
        // item, currency and year.
        copy.set("id", 9102L);
        copy.set("wbsrcbilltype", null);
        assertEquals(List.of("当前年度该费用项目和币别的额度记录已存在，不允许重复审核。"), messages(run("audit", copy)));
        // Moving to 2023 removes the clash, leaving only the negative month3 to be refused; the
        // message names the field.
        copy.set("dateyear", "2023");
        copy.set("month3", new BigDecimal("-1"));
        assertEquals(List.of("额度不能为负数：month3。"), messages(run("audit", copy)));

        // The unaudit calls below run ErReimCtlUnAuditOp through this registration.
        Operations.register(AMOUNT, "unaudit", ErReimCtlUnAuditOp.class.getName());
        DynamicObject adjustment = BusinessDataServiceHelper.loadSingle(9101L, AMOUNT);
        // only this year's and last year's records may be unaudited
        assertEquals(List.of("只有今年和上一年的额度记录允许反审核。"), messages(run("unaudit", adjustment)));
        // Setting the year from LocalDate.now lets the unaudit pass, which sets 9101 back to "0"
        // and restores 9001 to "1".
        adjustment.set("dateyear", String.valueOf(LocalDate.now().getYear()));
        assertTrue(run("unaudit", adjustment).isSuccess());
        assertEquals("0", record(9101).getString("auditstatus"));
        assertEquals("1", record(9001).getString("auditstatus"));
    }
}
