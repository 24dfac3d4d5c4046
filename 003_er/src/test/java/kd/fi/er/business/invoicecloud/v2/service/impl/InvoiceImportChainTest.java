package kd.fi.er.business.invoicecloud.v2.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.launcher.Launcher;
import kd.bos.orm.MemoryStore;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

/**
 * The invoice import chain of a daily reimbursement after its invoices became entry BOs: the offset amounts by the
 * invoice type's rule, the expense item of each invoice row by the mapping relations, and the expense rows merged from
 * them, in the order the import plug-ins run them.
 */
class InvoiceImportChainTest {

    /**
     * Each test loads this fixture itself before building its context.
     */
    private static final String INPUT = "src/test/resources/invoicecloud/invoice-chain.json";

    private static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    /** An invoice with one row, as the copy step makes it: amounts zero until the offset step. */
    private static InvoiceEntryBO invoice(InvoiceContext context, String serialNo, String type, String goodsCode,
                                          String total, String tax, String rate) {
        InvoiceEntryBO invoice = new InvoiceEntryBO();
        invoice.setSerialNo(serialNo);
        // The serial number doubles as the invoice number, which is why merged rows show "S1,S4".
        invoice.setInvoiceNo(serialNo);
        invoice.setInvoiceType(type);
        invoice.setTotalAmount(dec(total));
        invoice.setTaxAmount(dec(tax));
        invoice.setInvoiceCurrencyId(1L);
        invoice.setOffsetAmount(BigDecimal.ZERO);
        invoice.setInOutAmount(BigDecimal.ZERO);
        InvoiceItemEntryBO item = new InvoiceItemEntryBO();
        item.setInvoiceEntryBO(invoice);
        item.setGoodsCode(goodsCode);
        item.setGootsName("");
        item.setTaxAmount(dec(tax));
        item.setTaxRate(dec(rate));
        // The net amount is total less tax; for example, 113 - 13 = 100.
        item.setExcludedTaxAmount(dec(total).subtract(dec(tax)));
        item.setTotalAmount(dec(total));
        item.setOffsetAmount(BigDecimal.ZERO);
        item.setItemEnum(ItemEnum.EXPENSE_ITEM);
        invoice.getInvoiceItemEntryBOs().add(item);
        context.getInvoiceEntryBOs().add(invoice);
        context.getInvoiceItemEntryBOs().add(item);
        return invoice;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 100 and 100.00 count as equal.
        assertEquals(0, dec(expected).compareTo(actual), () -> "expected " + expected + " but was " + actual);
    }

    @Test
    void offsetMappingAndMergeMakeTheExpenseRows() throws Exception {
        Launcher.load(INPUT);
        InvoiceContext context = new InvoiceContext();
        InvoiceEntryBO special = invoice(context, "S1", "4", "1010101", "113", "13", "0.13");
        InvoiceEntryBO train = invoice(context, "S2", "9", "3010101", "109", "9", "0.09");
        train.setPassengerName("张三");
        InvoiceEntryBO other = invoice(context, "S3", "99", "", "50", "0", "0");

        // The steps run in the import order; the merged rows take the offset amounts and expense
        // items set by the earlier steps. true means the offset is applied by organisation.
        new OffsetAmountInvoiceServiceImpl(context, true).process();
        new MappingItemWithOrgInvoiceServiceImp(context, MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem,
                MemoryStore.get().find("er_dailyreimbursebill", 901L)).process();
        new MergeInvoiceServiceImpl(context, "er_dailyreimbursebill").process();

        // the special invoice's type offsets its tax; the entry amount is the total less it
        assertTrue(special.getIsOffset());
        assertAmount("13", special.getOffsetAmount());
        // The in-out amount is the total less the offset: 113 - 13 = 100.
        assertAmount("100", special.getInOutAmount());
        // the train ticket's rule script holds for its passenger
        assertTrue(train.getIsOffset());
        assertAmount("9", train.getOffsetAmount());
        assertAmount("100", train.getInOutAmount());
        // an unknown type takes the rule of type 11: no offset
        assertFalse(other.getIsOffset());
        assertAmount("0", other.getOffsetAmount());
        assertAmount("50", other.getInOutAmount());

        // rows mapped by the tax class's merge code and by the invoice type; no relation fits the third
        assertEquals(List.of(201L, 202L, 0L), List.of(special.getInvoiceItemEntryBOs().get(0).getExpenseItemId(),
                train.getInvoiceItemEntryBOs().get(0).getExpenseItemId(), other.getInvoiceItemEntryBOs().get(0).getExpenseItemId()));

        List<ExpenseEntryBO> rows = context.getExpenseEntryBOs();
        // Three invoices with different items give three rows; nothing merges.
        assertEquals(3, rows.size());
        ExpenseEntryBO meal = rows.get(0);
        assertEquals(201L, meal.getExpenseItemId());
        assertEquals(601L, meal.getTaxClassCodeId());
        assertTrue(meal.getIsSpecialInvoice());
        assertTrue(meal.getIsOffset());
        assertAmount("13", meal.getOffsetAmount());
        assertAmount("113", meal.getTotalAmount());
        assertAmount("100", meal.getNotIncludeTaxAmount());
        // the traffic item itself is not offset, though its invoice is
        ExpenseEntryBO traffic = rows.get(1);
        assertEquals(202L, traffic.getExpenseItemId());
        assertTrue(traffic.getInvoiceIsOffset());
        assertFalse(traffic.getIsOffset());
        assertAmount("0", traffic.getOffsetAmount());
        assertAmount("9", traffic.getItemInOutAmount());
    }

    @Test
    void withoutOrgOffsetAndNonDeductibleTaxRowsOfOneKeyMergeIntoOne() throws Exception {
        Launcher.load(INPUT);
        InvoiceContext context = new InvoiceContext();
        InvoiceEntryBO first = invoice(context, "S1", "4", "1010101", "113", "13", "0.13");
        InvoiceEntryBO second = invoice(context, "S4", "4", "1010101", "226", "26", "0.13");
        InvoiceEntryBO train = invoice(context, "S2", "9", "3010101", "109", "9", "0.09");
        train.setPassengerName("李四");

        // false turns off the offset by organisation, which here leaves the head amounts at zero.
        new OffsetAmountInvoiceServiceImpl(context, false).process();
        new MappingItemWithOrgInvoiceServiceImp(context, MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem,
                MemoryStore.get().find("er_dailyreimbursebill", 901L)).process();
        MergeInvoiceServiceImpl merge = new MergeInvoiceServiceImpl(context, "er_dailyreimbursebill");
        // With this off, only deductible tax is carried into the merged rows.
        merge.setImportNonDeductionTaxAmount(false);
        merge.process();

        // not offset by organisation: the heads are not, their rows still are
        assertFalse(first.getIsOffset());
        assertAmount("0", first.getOffsetAmount());
        assertAmount("0", first.getInOutAmount());
        assertTrue(first.getInvoiceItemEntryBOs().get(0).getIsOffset());
        // the train ticket's rule script fails for another passenger
        assertFalse(train.getInvoiceItemEntryBOs().get(0).getIsOffset());

        List<ExpenseEntryBO> rows = context.getExpenseEntryBOs();
        assertEquals(2, rows.size());
        ExpenseEntryBO meal = rows.get(0);
        // Same-key rows add up: tax 13 + 26 = 39, total 113 + 226 = 339, net 100 + 200 = 300. The
        // shared rate stays 0.13.
        assertEquals("S1,S4", meal.getInvoiceNoUnion());
        assertAmount("39", meal.getTaxAmount());
        assertAmount("0.13", meal.getTaxRate());
        assertAmount("339", meal.getTotalAmount());
        assertAmount("300", meal.getNotIncludeTaxAmount());
        // only deductible tax is imported: none for the ticket, and no rate
        ExpenseEntryBO traffic = rows.get(1);
        assertAmount("0", traffic.getTaxAmount());
        assertAmount("0", traffic.getTaxRate());
        assertAmount("109", traffic.getNotIncludeTaxAmount());
    }

    @Test
    void anAirTicketsAirportFeeCountsOnceWhenItsRowsMakeTwoEntries() throws Exception {
        Launcher.load(INPUT);
        InvoiceContext context = new InvoiceContext();
        InvoiceEntryBO ticket = invoice(context, "S5", "10", "3040801", "1090", "90", "0.09");
        // The fee sits on the invoice head, not on either row.
        ticket.setAirportConstructionFee(dec("50"));
        InvoiceItemEntryBO fuel = new InvoiceItemEntryBO();
        fuel.setInvoiceEntryBO(ticket);
        fuel.setGoodsCode("3040802");
        fuel.setTaxAmount(BigDecimal.ZERO);
        fuel.setTaxRate(BigDecimal.ZERO);
        fuel.setExcludedTaxAmount(dec("20"));
        fuel.setTotalAmount(dec("20"));
        fuel.setOffsetAmount(BigDecimal.ZERO);
        ticket.getInvoiceItemEntryBOs().add(fuel);
        // The extra row is added to the context's item list only; its invoice is already there.
        context.getInvoiceItemEntryBOs().add(fuel);

        new OffsetAmountInvoiceServiceImpl(context, true).process();
        new MergeInvoiceServiceImpl(context, "er_dailyreimbursebill").process();

        List<ExpenseEntryBO> rows = context.getExpenseEntryBOs();
        // The two goods codes make two entries, and only the first carries the 50, so a sum over
        // the rows counts it once.
        assertEquals(2, rows.size());
        assertAmount("50", rows.get(0).getAirportConstructionFee());
        assertAmount("0", rows.get(1).getAirportConstructionFee());
    }
}
