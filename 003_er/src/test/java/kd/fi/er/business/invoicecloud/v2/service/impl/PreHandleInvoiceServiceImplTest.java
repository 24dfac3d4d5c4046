package kd.fi.er.business.invoicecloud.v2.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.common.model.invoice.InvoiceItemVO;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * The first step of the invoice import: the invoices from the invoice cloud made whole before they become entry BOs.
 */
class PreHandleInvoiceServiceImplTest {

    /**
     * Amounts are built from strings so their decimals stay exact; the double constructor would
     * carry the binary error of values like 0.13.
     */
    private static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    /**
     * Each invoice is registered on the context and given a fixed date, so only the bare one,
     * whose date is cleared afterwards, exercises the missing-date case.
     */
    private static InvoiceVO invoice(InvoiceContext context, String type, String total, String tax) throws Exception {
        InvoiceVO invoice = new InvoiceVO();
        invoice.setInvoiceType(type);
        invoice.setInvoiceDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"));
        invoice.setTotalAmount(dec(total));
        invoice.setTaxAmount(dec(tax));
        context.getInvoiceVOs().add(invoice);
        return invoice;
    }

    private static InvoiceItemVO item(InvoiceVO invoice, String detail, String tax) {
        InvoiceItemVO item = new InvoiceItemVO();
        item.setDetailAmount(dec(detail));
        item.setTaxAmount(dec(tax));
        // The list is created on first use because a new InvoiceVO is treated as having no list
        // yet.
        if (invoice.getItems() == null) {
            invoice.setItems(new ArrayList<>());
        }
        invoice.getItems().add(item);
        return item;
    }

    /**
     * compareTo ignores scale, so 1030 and 1030.00 are equal here, where BigDecimal.equals would
     * tell them apart.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, dec(expected).compareTo(actual), () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void invoicesGetTypeItemsAndAmountsThatAddUp() throws Exception {
        Launcher.load("src/test/resources/invoicecloud/invoice-types.json");
        InvoiceContext context = new InvoiceContext();
        // an air ticket without rows: the insurance joins the total, one row is made from the head
        InvoiceVO air = invoice(context, "10", "1000", "0");
        air.setInsurancePremium(dec("30"));
        air.setFillingUnit("某航空公司");
        // no type, no date and no rows
        InvoiceVO bare = invoice(context, null, "100", "0");
        bare.setInvoiceDate(null);
        // one row without a net amount takes what the other rows leave
        InvoiceVO special = invoice(context, "4", "113", "13");
        item(special, "50", "6.5");
        InvoiceItemVO gap = item(special, "0", "0");
        // several rows without a net amount: merged into one
        InvoiceVO merged = invoice(context, "4", "300", "30");
        item(merged, "0", "0");
        item(merged, "0", "0");
        item(merged, "100", "10");
        // a tax payment certificate is numbered by its certificate number; an unknown type becomes type 11
        InvoiceVO certificate = invoice(context, "19", "80", "0");
        certificate.setTaxPaidProofNo("WS-1");
        InvoiceVO unknown = invoice(context, "77", "10", "0");

        // One call handles every invoice of the context; the assertions read the same objects
        // afterwards.
        new PreHandleInvoiceServiceImpl(context).process();

        // 1000 plus the insurance of 30 gives 1030, and the single row made from the head carries
        // the same amount.
        assertAmount("1030", air.getTotalAmount());
        assertEquals(1, air.getItems().size());
        assertAmount("1030", air.getItems().get(0).getDetailAmount());
        assertEquals("某航空公司", air.getItems().get(0).getGoodsName());

        assertEquals("11", bare.getInvoiceType());
        assertNotNull(bare.getInvoiceDate());
        assertAmount("100", bare.getItems().get(0).getDetailAmount());

        // Net of the invoice is 113 - 13 = 100, so the gap row takes 100 - 50 = 50 and tax 13 -
        // 6.5 = 6.5, giving the rate 6.5 / 50 = 0.13.
        assertAmount("6.5", gap.getTaxAmount());
        assertAmount("50", gap.getDetailAmount());
        assertAmount("0.13", gap.getTaxRate());

        List<InvoiceItemVO> one = merged.getItems();
        assertEquals(1, one.size());
        // The merged row carries the whole invoice, 300 - 30 = 270 net and 30 tax, not the 100 of
        // the one row that had an amount.
        assertAmount("270", one.get(0).getDetailAmount());
        assertAmount("30", one.get(0).getTaxAmount());
        assertEquals("发票明细已被合并成一条", merged.getValidateMessage());

        assertEquals("WS-1", certificate.getInvoiceNo());
        assertEquals("11", unknown.getInvoiceType());
    }
}
