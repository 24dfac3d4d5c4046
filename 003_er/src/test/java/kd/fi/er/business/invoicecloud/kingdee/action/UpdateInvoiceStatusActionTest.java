/*
 * Checks that a status update sent for a tax number leaves the first invoice held by the outside
 * server in status 0 and bound to the bill key passed in.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;
import kd.bos.launcher.OutsideServer;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;

/** The invoice cloud's status update by tax number: the bill takes the selected invoice in the new status. */
class UpdateInvoiceStatusActionTest {

    @Test
    void theBillTakesTheInvoiceInTheNewStatus() throws Exception {
        // Loads the input whose outside section holds the invoices that the update works on.
        Launcher.load("src/test/resources/invoicecloud/asynclog.json");
        // The bill key passed here is the one the second assertion expects on the invoice.
        APIHelper.updateInvoiceStatus("91110000MA01ABCD1X", InvoiceStatusEnum.save, "er_dailyreimbursebill_2501", "SN-1");
        assertEquals(0, JSONPath.eval(OutsideServer.held(), "$.invoicecloud.invoices[0].invoiceStatus"));
        assertEquals("er_dailyreimbursebill_2501", JSONPath.eval(OutsideServer.held(), "$.invoicecloud.invoices[0].bxd_key"));
    }
}
