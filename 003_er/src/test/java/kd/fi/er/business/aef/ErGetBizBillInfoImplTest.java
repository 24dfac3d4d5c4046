/*
 * Runs ErGetBizBillInfoImpl's getBizBillTicketList through Launcher with the bill-tickets fixture
 * and checks the returned JSON by path. The results are keyed by bill under returned. The first
 * bill's two invoices must carry a railway e-ticket number, an air transport receipt number, an
 * xbrlUrl and the input-VAT transfer flag, and the second bill's invoice must be marked unpaid.
 */
package kd.fi.er.business.aef;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The invoices of public reimbursements handed to the accounting archive, completed from the invoice service. */
class ErGetBizBillInfoImplTest {

    @Test
    void eachInvoiceCarriesItsTicketNumbersAndTheBillsContracts() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(ErGetBizBillInfoImpl.class.getName(),
                "src/test/resources/aef/bill-tickets.json", "call:getBizBillTicketList"));
        String paid = "$.returned['4101']";
        assertEquals("E1234567890", JSONPath.eval(out, paid + "[0].ElectronicInvoiceRailwayETicketNumber"));
        assertEquals("P-7700100", JSONPath.eval(out, paid + "[1].ElectronicInvoiceAirTransportReceiptNumber"));
        assertEquals("http://invoicecloud.test/xbrl/SN02.xml", JSONPath.eval(out, paid + "[1].xbrlUrl"));
        assertEquals("true", JSONPath.eval(out, paid + "[1].WhetherInputVatHasBeenTransferredOut"));
        // Contract numbers come back as one comma-joined string in no fixed order, so they are
        // split and sorted before being compared.
        assertEquals(JSON.parse("[\"HT-001\",\"HT-002\"]"), JSON.parse(JSON.toJSONString(java.util.Arrays.stream(
                ((String) JSONPath.eval(out, paid + "[0].ContractNumber")).split(",")).sorted().toArray())));
        assertEquals("false", JSONPath.eval(out, "$.returned['4102'][0].WhetherInvoiceHasBeenPaid"));
    }
}
