package kd.fi.er.business.aef;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.launcher.Launcher;

/** The invoices of reimbursements for the electronic archive, completed from what the invoice service holds. */
class ErGetBizBillInfoImplTest {

    @Test
    void theTicketsOfEachBillCarryTheServicesNumbersAndAddresses() throws Throwable {
        JSONObject returned = JSON.parseObject(Launcher.run(ErGetBizBillInfoImpl.class.getName(),
                "src/test/resources/invoicecloud/aef-bills.json", "call:getBizBillTicketList")).getJSONObject("returned");
        JSONObject paid = returned.getJSONArray("2501").getJSONObject(0);
        assertEquals("http://invoicecloud.test/xbrl/SN-1.xbrl", paid.getString("xbrlUrl"));
        assertEquals("true", paid.getString("WhetherInvoiceHasBeenPaid"));
        // the railway ticket's number is the service's; SN-9 is not held and keeps only the bill's data
        assertEquals("E2611001-TKT", returned.getJSONArray("2502").getJSONObject(0).getString("ElectronicInvoiceRailwayETicketNumber"));
        assertEquals("true", returned.getJSONArray("2502").getJSONObject(1).getString("WhetherInvoiceIsRedInvoice"));
        assertNull(returned.getJSONArray("2502").getJSONObject(1).get("xbrlUrl"));
    }
}
