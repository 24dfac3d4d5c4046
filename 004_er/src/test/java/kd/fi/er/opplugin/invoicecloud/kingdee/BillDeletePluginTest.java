package kd.fi.er.opplugin.invoicecloud.kingdee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONPath;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.launcher.Launcher;
import kd.bos.launcher.OutsideServer;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Bills deleted by the operation service run the delete plug-in of their metadata: their invoices are freed. */
class BillDeletePluginTest {

    @Test
    void theDeletedBillsInvoiceIsFreedAndTheBillHoldingAnotherBillsInvoiceStays() throws Throwable {
        // Loads the bills and the outside invoice state without running any operation.
        Launcher.load("src/test/resources/invoicecloud/delete.json");
        OperationResult result = OperationServiceHelper.executeOperate("delete", "er_dailyreimbursebill",
                new Object[]{2501L, 2502L}, OperateOption.create());
        // Only 2501 is deleted. 2502, holding another bill's invoice, stays.
        assertEquals(List.of(2501L), result.getSuccessPkIds());
        // SN-1 is unused again; SN-2 stays with FY-2401
        assertEquals(List.of(1, 30), JSONPath.eval(OutsideServer.held(), "$.invoicecloud.invoices.invoiceStatus"));
    }
}
