/*
 * Runs the confirm operation over checking bills whose input also describes an outside server,
 * then reads the stored bill statuses and the server state that Launcher returns under "outside".
 */
package kd.fi.er.opplugin.trip.checking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * Checking bills confirmed at travelno1's replacement (the outside server): a confirmed supplier bill marks all its
 * parts confirmed; one the supplier doesn't hold is refused with its message.
 */
class CheckingBillConfirmOpTest {

    @Test
    void heldBillsAreConfirmedWithAllTheirPartsAndOthersRefused() throws Throwable {
        // The returned JSON holds both the outside server's state and each operation's validator
        // results.
        JSONObject out = JSON.parseObject(Launcher.run(CheckingBillConfirmOp.class.getName(), "er_checkingbill",
                "src/test/resources/trip/checking-confirm.json", "op:confirm"));

        // Bills 601 and 602 end with status name "3" while 603 keeps "2"; which supplier bill each
        // row belongs to comes from the input file.
        assertEquals("3", MemoryStore.get().find("er_checkingbill", 601L).getString("billstatusname"));
        assertEquals("3", MemoryStore.get().find("er_checkingbill", 602L).getString("billstatusname"));
        assertEquals("2", MemoryStore.get().find("er_checkingbill", 603L).getString("billstatusname"));
        // confirmState 1 on the first held checking is how the server records the confirmation.
        assertEquals(1, out.getJSONObject("outside").getJSONObject("held").getJSONObject("travelno1")
                .getJSONArray("checkings").getJSONObject(0).getIntValue("confirmState"));
        // The refusal is filed under the operation's first anonymous inner validator, keyed by its
        // class name with the $1 suffix.
        assertEquals("CHAILVYIHAO确认账单失败，账单编码:TT202610009账单不存在", out.getJSONArray("results").getJSONObject(0)
                .getJSONObject("result").getJSONObject("validators").getJSONArray(CheckingBillConfirmOp.class.getName() + "$1")
                .getJSONObject(0).getString("message"));
    }

    @Test
    void aBillWhoseNumberBeginsLikeTheConfirmedOneStaysUnconfirmed() throws Throwable {
        Launcher.run(CheckingBillConfirmOp.class.getName(), "er_checkingbill",
                "src/test/resources/trip/checking-confirm-prefix.json", "op:confirm");
        // Matching goes by the whole supplier bill number: 602 shares the leading part of 601's
        // number but stays at "2".
        assertEquals("3", MemoryStore.get().find("er_checkingbill", 601L).getString("billstatusname"));
        // TT202611001 is another supplier bill
        assertEquals("2", MemoryStore.get().find("er_checkingbill", 602L).getString("billstatusname"));
    }
}
