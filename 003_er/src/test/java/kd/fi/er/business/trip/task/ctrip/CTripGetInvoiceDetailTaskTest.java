/*
 * Runs the invoice detail task through the launcher on a JSON fixture and reads the invoice order
 * bills it saved back from the in-memory store by id. The second test edits a parsed copy of that
 * fixture and runs the task on a temporary file holding it.
 */
package kd.fi.er.business.trip.task.ctrip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;

/**
 * The ctrip tasks against the supplier's replacement (the outside server): the applied invoices of each account are
 * fetched by their sequences and take the supplier's numbers and the sums of its invoice lines.
 */
class CTripGetInvoiceDetailTaskTest {

    @Test
    void appliedInvoicesTakeTheSuppliersNumbersAndLineSums() throws Throwable {
        // The task's output is ignored here; the assertions read what it wrote to the store.
        Launcher.run(CTripGetInvoiceDetailTask.class.getName(), "src/test/resources/trip/outside/ctrip-invoices.json");

        DynamicObject first = MemoryStore.get().find("er_invoiceorderbill", 61L);
        assertEquals("04567801", first.getString("invoicenum"));
        // two lines: 1100 + 100, tax 66 + 6
        assertEquals(0, new BigDecimal("1200").compareTo(first.getBigDecimal("invoiceamount")));
        // compareTo rather than equals, so a stored 72.00 still matches 72 whatever its scale.
        assertEquals(0, new BigDecimal("72").compareTo(first.getBigDecimal("taxamount")));
        // The fetched invoice's status becomes "7", while invoice 63 below keeps "2".
        assertEquals("7", first.getString("invoicestatus"));
        assertEquals(0, new BigDecimal("500").compareTo(
                MemoryStore.get().find("er_invoiceorderbill", 62L).getBigDecimal("invoiceamount")));
        // an account the supplier doesn't hold: still waiting
        assertEquals("2", MemoryStore.get().find("er_invoiceorderbill", 63L).getString("invoicestatus"));
    }

    @Test
    void aServiceFeeInvoicesTaxDifferenceGoesToItsSettlementsServiceTax() throws Throwable {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("src/test/resources/trip/outside/ctrip-invoices.json")), StandardCharsets.UTF_8));
        JSONObject data = input.getJSONObject("data");
        // Invoice 61 becomes a service fee with settled tax 70 on 1200, matching the settlement
        // and link row added below.
        data.getJSONArray("er_invoiceorderbill").getJSONObject(0).fluentPut("serviceitem", "服务费")
                .fluentPut("settleamounttax", 70.0).fluentPut("settleamountwithtax", 1200.0);
        data.put("er_planecheckingbill", JSON.parseArray(
                "[{id:81,billno:'JS-81',totaltax:70.0,serviceamounttax:70.0,orderamounttax:0.0}]"));
        // Links invoice 61 to settlement 81 under its form id, so the invoice has a settlement
        // whose tax can be updated.
        data.put("er_invoicesettle_rel", JSON.parseArray("[{id:91,invoiceid:61,settleid:81,"
                + "settleformid:'er_planecheckingbill',totalamount:1200.0,taxamount:70.0}]"));
        Path file = Files.createTempFile("ctrip-invoices", ".json");
        // A temporary copy leaves the shared fixture unchanged for the other test.
        file.toFile().deleteOnExit();
        Files.write(file, input.toJSONString().getBytes(StandardCharsets.UTF_8));

        Launcher.run(CTripGetInvoiceDetailTask.class.getName(), file.toString());

        // the invoice's tax is 72, the settlement's 70: the difference of 2 is service fee tax
        DynamicObject settlement = MemoryStore.get().find("er_planecheckingbill", 81L);
        // The 70 already recorded plus the difference of 2 gives 72, and the order tax stays 0.
        assertEquals(0, new BigDecimal("72").compareTo(settlement.getBigDecimal("serviceamounttax")));
        assertEquals(0, BigDecimal.ZERO.compareTo(settlement.getBigDecimal("orderamounttax")));
    }
}
