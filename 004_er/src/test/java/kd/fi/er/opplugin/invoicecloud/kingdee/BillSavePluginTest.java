package kd.fi.er.opplugin.invoicecloud.kingdee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Saving a bill with invoices from the invoice cloud: an invoice may be reimbursed once.
 */
class BillSavePluginTest {

    /** A reimbursement of the company with invoices of these serial numbers, from the given source. */
    private static DynamicObject bill(long company, String from, String... serialNos) {
        // Every bill built here has id 7102, so each save replaces the same bill.
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("er_dailyreimbursebill"));
        bill.set("id", 7102L);
        bill.set("billno", "FYBX-7102");
        bill.set("costcompany", MemoryStore.get().find("bos_org", company));
        // Pre-incremented, so the invoices get ids 7121, 7122 and so on, one per serial number.
        long id = 7120;
        for (String serialNo : serialNos) {
            DynamicObject invoice = bill.getDynamicObjectCollection("invoiceentry").addNew();
            invoice.set("id", ++id);
            invoice.set("serialno", serialNo);
            invoice.set("invoicefrom", from);
        }
        return bill;
    }

    private static OperationResult save(DynamicObject bill) {
        return OperationServiceHelper.executeOperate("save", "er_dailyreimbursebill", new Object[]{bill},
                OperateOption.create());
    }

    private static List<String> messages(OperationResult result) {
        return result.getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.toList());
    }

    @Test
    void anInvoiceOfASubmittedBillCannotBeSavedAgain() throws Throwable {
        // The validators are reported under the anonymous class BillSavePlugin$1, hence the "$1"
        // key below.
        JSONObject result = JSON.parseObject(Launcher.run(BillSavePlugin.class.getName(), "er_dailyreimbursebill",
                "src/test/resources/invoicecloud/save.json", "op:save")).getJSONArray("results").getJSONObject(0)
                .getJSONObject("result");
        // S1 is on the submitted FYBX-7001; S2 only on a saved bill, which does not hold it
        assertEquals(List.of("发票(INV-1)已被费用报销单(FYBX-7001)引用"), result.getJSONObject("validators")
                .getJSONArray(BillSavePlugin.class.getName() + "$1").stream()
                .map(e -> ((JSONObject) e).getString("message")).collect(Collectors.toList()));

        // The same serial twice on one bill is refused on that bill alone.
        assertEquals(List.of("该单据发票分录存在重复发票，请删除重复发票。"), messages(save(bill(100L, "1", "S3", "S3"))));
        // a company without invoice cloud cannot take invoices from it
        assertEquals(List.of("该单据有发票云导入的发票，但目前未启用发票云，不允许提交。"), messages(save(bill(200L, "1", "S3"))));
        // invoices entered by hand are not the invoice cloud's: saved without calling it
        OperationResult manual = save(bill(200L, "2", "S1"));
        // The operation message is passed so that a failure shows why.
        assertTrue(manual.isSuccess(), String.valueOf(manual.getMessage()));
    }
}
