/*
 * Turns raw invoice maps into Invoice objects, gives item-less invoices one item, and folds taxi
 * invoices into one summary invoice. convertToInvoiceLst wraps each map in MapWrapper and builds
 * an Invoice through rawToInvoice. rawToInvoice adds one item for each entry of "items", built by
 * rawToInvoiceItem. handleNoItem and merge then work on those invoices, and merge takes its totals
 * from sum.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.model.Invoice;
import kd.fi.er.business.invoicecloud.model.InvoiceItem;
import kd.fi.er.common.utils.Er;

public class InvoiceHelper {

    /**
     * 记录日志
     */
    private static Log logger = LogFactory.getLog(InvoiceHelper.class);

    /**
     * Keeps input order, with one Invoice per map; clearFakeItem runs only after every invoice has
     * been built.
     */
    public static List<Invoice> convertToInvoiceLst(List<Map> rawInvoiceLst) {

        List<MapWrapper> rawWrapperLst = rawInvoiceLst.stream().map(v -> new MapWrapper(v))
            .collect(Collectors.toList());

        List<Invoice> invoiceLst = rawWrapperLst.stream()
            .map(InvoiceHelper::rawToInvoice)
            .collect(Collectors.toList());

        invoiceLst.forEach(v -> v.clearFakeItem());
        return invoiceLst;
    }

    private static Invoice rawToInvoice(MapWrapper rawInvoice) {
        Invoice.Builder builder = new Invoice.Builder();
        // 发票基本信息
        builder.withInvoiceDate(rawInvoice.getString("invoiceDate"))
            .withInvoiceCode(rawInvoice.getString("invoiceCode"))
            .withInvoiceNo(rawInvoice.getString("invoiceNo"))
            .withInvoiceType(rawInvoice.getString("invoiceType"))
            .withSerialNo(rawInvoice.getString("serialNo"))
            .withSalerName(rawInvoice.getString("salerName"))
            .withRemark(rawInvoice.getString("remark"));

        // 金额信息
        if (rawInvoice.getBigDecimal("amount")==null){
            // A null amount falls back to totalAmount, so an invoice with totalAmount 100 and no
            // amount gets amount 100.
            builder.withAmount(rawInvoice.getBigDecimal("totalAmount"));
        } else {
            builder.withAmount(rawInvoice.getBigDecimal("amount"));
        }

        if (rawInvoice.getBigDecimal("taxAmount")==null){
            // A missing tax amount becomes zero, so merge's sum over tax amounts meets no null
            // from invoices built here.
            builder.withTaxAmount(BigDecimal.ZERO);
        } else {
            builder.withTaxAmount(rawInvoice.getBigDecimal("taxAmount"));
        }
        builder.withTotalAmount(rawInvoice.getBigDecimal("totalAmount")).build();
        // 行程信息 将" - "替换成","
        String trip = rawInvoice.getString("trip");
        if (trip != null) {
            // " - " holds no regex metacharacters, so replaceAll matches it literally and "A - B -
            // C" becomes "A,B,C".
            builder.withTrip(trip.replaceAll(" - ", ","));
        }
        Invoice invoice = builder.build();
        // 发票明细
        List<Map> rawInvoiceItemLst = rawInvoice.getList("items");

        // A null "items" entry leaves the invoice with no items, which handleNoItem can fill
        // later.
        if (rawInvoiceItemLst != null) {
            rawInvoiceItemLst.stream().map(InvoiceHelper::rawToInvoiceItem)
                .forEach(invoice::addItem);
        }
        return invoice;
    }

    /**
     * All five keys need non-null values, or toString throws NullPointerException. Numbers are
     * parsed from their text, so 0.13 becomes BigDecimal 0.13, while non-numeric text throws
     * NumberFormatException.
     */
    private static InvoiceItem.Builder rawToInvoiceItem(Map rawInvoiceItem) {
        return new InvoiceItem.Builder()
            .withDetailAmount(
                new BigDecimal(rawInvoiceItem.get("detailAmount").toString()))
            .withTaxAmount(
                new BigDecimal(rawInvoiceItem.get("taxAmount").toString()))
            .withTaxRate(new BigDecimal(rawInvoiceItem.get("taxRate").toString()))
            .withGoodsCode(rawInvoiceItem.get("goodsCode").toString())
            .withGoodsName(rawInvoiceItem.get("goodsName").toString());

    }

    /**
     * 处理无法发票明细, 直接用发票信息来填充
     */
    public static void handleNoItem(List<Invoice> invoiceLst) {
        for (Invoice invoice : invoiceLst) {
            // The filler item copies the invoice's amount, tax amount and tax rate, but sets no
            // goods code or name.
            if (invoice.getItems().size() == 0) {
                invoice.addItem(new InvoiceItem.Builder()
                    .withDetailAmount(invoice.getAmount())
                    .withTaxAmount(invoice.getTaxAmount())
                    .withTaxRate(invoice.getTaxRate())
                );
            }

        }
    }





    /**
     * 合并单张发票
     */
    public static Invoice merge(List<Invoice> invoices) {
        // partitioningBy always yields both lists, so get(true) is never null. An invoice with a
        // null type throws here, and invoices whose type is not "8" are left out of the merge.
        Map<Boolean, List<Invoice>> parti = invoices.stream().collect(
            Collectors.partitioningBy(v -> v.getInvoiceType().equals("8"))
        );
        List<Invoice> taxiInvoices = parti.get(true);
        // 如果只有一张出租车票, 一般不合并
        if(taxiInvoices.size() <= 1){
            // Fewer than two taxi invoices give null, so callers must check the result.
            return null;
        }
        int count = taxiInvoices.size();

        // 创建相同类型的票根
        Invoice firstTaxiInvoice = taxiInvoices.get(0);

        // The count is at least two here, so "12345" becomes "12345...".
        String invoiceNo = firstTaxiInvoice.getInvoiceNo() + (count==1? "" : "...");

        Invoice.Builder builder = new Invoice.Builder();
        // Descriptive fields come from the first taxi invoice in list order. The invoice code is a
        // fixed "-", and mergeSerialNos joins every serial number with ",".
        builder.withInvoiceDate(taxiInvoices.get(0).getInvoiceDate())
            .withInvoiceCode("-")
            .withInvoiceNo(invoiceNo)
            .withInvoiceType(firstTaxiInvoice.getInvoiceType())
            .withSerialNo(firstTaxiInvoice.getSerialNo())
            .withSalerName(firstTaxiInvoice.getSalerName())
            .withMergeSerialNos(Er.join(taxiInvoices, Invoice::getSerialNo, ","))
            .withRemark(firstTaxiInvoice.getRemark());

        // 计算合计金额
        builder.withAmount(sum(taxiInvoices, Invoice::getAmount));
        builder.withTaxAmount(sum(taxiInvoices, Invoice::getTaxAmount));
        builder.withTotalAmount(sum(taxiInvoices, Invoice::getTotalAmount));
        return builder.build();
    }


    /**
     * Starts from zero, so an empty list sums to 0, and 10.00 plus 5.50 gives 15.50. A null value
     * makes BigDecimal.add throw NullPointerException.
     */
    public static BigDecimal sum(List<Invoice> invoices, Function<Invoice, BigDecimal> propFn) {
        return invoices.stream().map(propFn)
            .collect(Collectors.reducing(BigDecimal.ZERO, BigDecimal::add));
    }
}
