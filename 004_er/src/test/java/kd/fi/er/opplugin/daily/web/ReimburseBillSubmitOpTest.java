/*
 * Submits daily reimbursement 7001 from the input through the launcher. One case then checks the
 * stored bill. The other reloads it, changes one thing and submits it again through the operation
 * service, comparing the validation messages. writeOff adds a row that clears a loan, so the
 * loan-clearing checks can be reached.
 */
package kd.fi.er.opplugin.daily.web;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Submitting a daily reimbursement: its checks, and the receiving rows without an amount left with nothing to pay.
 */
class ReimburseBillSubmitOpTest {

    /**
     * Runs the launcher on every call so the stored bill is back to the input before the change.
     * The reloaded bill is changed in memory and submitted directly. Only the validation messages
     * are collected, in the order they are returned.
     */
    private static List<String> submitChanged(Consumer<DynamicObject> change) throws Throwable {
        Launcher.run(ReimburseBillSubmitOp.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/reim/submit.json", "op:submit");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(7001L, "er_dailyreimbursebill");
        change.accept(bill);
        return OperationServiceHelper.executeOperate("submit", "er_dailyreimbursebill", new Object[]{bill},
                OperateOption.create()).getValidateResult().getAllErrorInfo().stream()
                .map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    private static DynamicObject row(DynamicObject bill, String entry, int index) {
        return bill.getDynamicObjectCollection(entry).get(index);
    }

    /**
     * currency is the pk of a bd_currency record. amount is stored as accloanamount, the amount
     * cleared, and balance as loanamount, the amount left to clear.
     */
    private static void writeOff(DynamicObject bill, long currency, String amount, String balance) {
        DynamicObject loan = bill.getDynamicObjectCollection("writeoffmoney").addNew();
        loan.set("loancurrency", BusinessDataServiceHelper.loadSingle(currency, "bd_currency"));
        loan.set("accloanamount", new BigDecimal(amount));
        loan.set("loanamount", new BigDecimal(balance));
    }

    @Test
    void aValidReimbursementIsSubmittedAndRowsWithoutAmountOweNothing() throws Throwable {
        Launcher.run(ReimburseBillSubmitOp.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/reim/submit.json", "op:submit");
        // Reads the stored bill straight from MemoryStore after the launcher's submit.
        DynamicObject bill = MemoryStore.get().find("er_dailyreimbursebill", 7001L);
        assertEquals("B", bill.getString("billstatus"));
        // Uses compareTo, not equals, so a different scale such as 300 against 300.00 still
        // matches.
        assertEquals(0, new BigDecimal("300").compareTo(row(bill, "accountentry", 0).getBigDecimal("accnotpayamount")));
        // The second row has no amount, so both of its unpaid amounts are zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(row(bill, "accountentry", 1).getBigDecimal("accnotpayamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(row(bill, "accountentry", 1).getBigDecimal("oriaccnotpayamount")));
    }

    @Test
    void theSubmitChecksStopABadReimbursement() throws Throwable {
        // A tax of 301 on the first expense row exceeds that row's reimbursed amount.
        assertEquals(List.of("费用明细第1行税额不能大于报销金额。"), submitChanged(
                b -> row(b, "expenseentryentity", 0).set("taxamount", new BigDecimal("301"))));
        // Setting 1 on the second row makes the rows' sum differ from the cash paid out.
        assertEquals(List.of("收款金额本位币之和必须等于付现金额。"), submitChanged(
                b -> row(b, "accountentry", 1).set("receiveamount", new BigDecimal("1"))));
        // Disables the bank object held by the first row in memory. The check reads the flag from
        // the submitted bill.
        assertEquals(List.of("收款信息第1行中的开户银行已被禁用。"), submitChanged(
                b -> row(b, "accountentry", 0).getDynamicObject("payerbank").set("enable", false)));
        // a loan cleared beyond its balance, and a loan cleared in another currency than the one paid out
        assertEquals(List.of("冲销信息第1行冲销金额不能大于剩余冲账金额。"), submitChanged(b -> writeOff(b, 1L, "60", "50")));
        // 40 cleared against a balance of 50 passes the balance check, so only the currency 2,
        // unlike the one paid out, is refused. The case before uses currency 1 with 60 against 50
        // and fails on the balance instead.
        assertEquals(List.of("冲销借款的币别与收款信息的币别必须相同且唯一。"), submitChanged(b -> writeOff(b, 2L, "40", "50")));
        // a disabled expense item is not among the items the bill may use
        assertEquals(List.of("第1行，费用项目没有关联此单，不允许提交。"), submitChanged(
                b -> row(b, "expenseentryentity", 0).set("expenseitem", MemoryStore.get().find("er_expenseitemedit", 62L))));
        // a disabled cost department
        assertEquals(List.of("单据单头费用承担部门已禁用, 请重新填写后提交。"), submitChanged(
                b -> b.set("costdept", MemoryStore.get().find("bos_org", 102L))));
    }
}
