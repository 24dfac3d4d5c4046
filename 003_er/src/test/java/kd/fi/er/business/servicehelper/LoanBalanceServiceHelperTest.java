package kd.fi.er.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The personal loan balance (trip loans and daily loans not yet repaid) and the loan control messages built on it.
 */
class LoanBalanceServiceHelperTest {

    private static final String INPUT = "src/test/resources/servicehelper/loan-balance.json";

    @Test
    void balanceOfTheAppliersLoansInTheCurrency() throws Throwable {
        // trip loan 300 + daily loans 200, 80 and 120; not the USD trip loan, the request without loan, the other
        // applier's loan
        BigDecimal balance = JSON.parseObject(Launcher.run(LoanBalanceServiceHelper.class.getName(), INPUT,
                "call:getPersonalLoanBalance")).getBigDecimal("returned");
        // 300 + 200 + 80 + 120 = 700; the message shows the actual balance on failure.
        assertEquals(0, new BigDecimal("700").compareTo(balance), balance::toPlainString);
        // in every currency
        assertEquals(0, new BigDecimal("800").compareTo(LoanBalanceServiceHelper.getPersonalLoanBalance(11L, null)));
    }

    private static DynamicObject find(String entity, long id) {
        return MemoryStore.get().find(entity, id);
    }

    @Test
    void loanControlNamesTheOpenLoansOfTheApplierOrOfTheItems() throws Throwable {
        // Only fills the store; the message builder is called directly.
        Launcher.load(INPUT);
        DynamicObject zhang = find("bos_user", 11);
        // by applier and expense item: one line per requested item, each loan bill named once
        String byItem = LoanBalanceServiceHelper.getloanBillMsg(find("bos_org", 101), zhang, Set.of(201L, 251L));
        // The fixed head and tail are cut off and the rest is split into lines, compared as a set
        // since the order of the items is not fixed.
        assertEquals(Set.of("费用项目:备用金在单据: JK-41 ,JK-43 ", "费用项目:差旅费在单据: CCSQ-31 "),
                Set.of(byItem.substring("申请人:张三".length(), byItem.length() - "中存在未还借款，不允许再次借款。".length())
                        .split("\n")));
        // An item without open loans gives an empty string, not a message.
        assertEquals("", LoanBalanceServiceHelper.getloanBillMsg(find("bos_org", 101), zhang, Set.of(999L)));
        // by applier: every paid-out loan with a balance (daily ones only when paid to a payee)
        assertEquals("当前申请人存在未还借款，不允许再次借款。 \n单号:CCSQ-31,未还金额:¥300.00。\n单号:JK-41,未还金额:¥200.00。\n"
                        + "单号:JK-43,未还金额:¥120.00。\n",
                LoanBalanceServiceHelper.getloanBillMsg(find("bos_org", 102), zhang, Set.of(201L)));
        // A user with no open loans gets an empty string under the applier control too.
        assertEquals("", LoanBalanceServiceHelper.getloanBillMsg(find("bos_org", 102), find("bos_user", 12), Set.of(201L)));
    }
}
