/*
 * Runs the submit through Launcher once to load the input, then reloads bill 7001, submits it
 * again through OperationServiceHelper and collects every validation message.
 */
package kd.fi.er.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A bill paid by its head pays one receiving row, in the currency of all its expenses.
 */
class ErBillPayByHeadSubimitOpTest {

    /**
     * Returns the messages of all validation errors; an empty list means none were raised.
     */
    private static List<String> submit(String entity, DynamicObject bill) {
        return OperationServiceHelper.executeOperate("submit", entity, new Object[]{bill}, OperateOption.create())
                .getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.toList());
    }

    @Test
    void theExpensesMustBeInTheCurrencyOfTheOneReceivingRow() throws Throwable {
        String entity = "er_dailyreimbursebill";
        Launcher.run(ErBillPayByHeadSubimitOp.class.getName(), entity, "src/test/resources/paybyhead/submit.json",
                "op:submit");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(7001L, entity);
        // Exactly one error, about the expense currency not matching the one receiving row;
        // endsWith is used because the message carries text before that part.
        assertEquals(1, submit(entity, bill).size());
        assertEquals(true, submit(entity, bill).get(0).endsWith("单据费用明细的币别和收款信息的币别必须相同。"));
        // Adding a second, empty receiving row makes the one-row message come first.
        bill.getDynamicObjectCollection("accountentry").addNew();
        assertEquals(true, submit(entity, bill).get(0).endsWith("单据只允许录入一条收款信息。"));
    }
}
