/*
 * Turns raw invoice maps into Invoice objects with their items, and offers helpers over the
 * result. convertToInvoiceLst wraps each map and passes it to rawToInvoice, which fills defaults
 * for missing amounts and converts the items list. handleNoItem can then give each item-less
 * invoice one synthesized item, and sum totals any BigDecimal property across a list.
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

import org.apache.commons.lang3.StringUtils;

/**
 * Creates invoices from raw invoice data
 */
public class InvoiceCreator {

    private static Log logger = LogFactory.getLog(InvoiceCreator.class);

    public static  List<Invoice> convertToInvoiceLst(List<Map> rawInvoiceLst){
        List<MapWrapper> rawWrapperLst  = rawInvoiceLst.stream().map(v -> new MapWrapper(v)).collect(Collectors.toList());
        List<Invoice> invoiceLst  = rawWrapperLst.stream().map(InvoiceCreator::rawToInvoice).collect(Collectors.toList());
        return invoiceLst;
    }
    /**
     * 将原始发票数据转换为Invoice对象
     */

    private static  Invoice rawToInvoice(MapWrapper rawInvoice) {
        Invoice.Builder builder = new Invoice.Builder();
        builder.withInvoiceDate(rawInvoice.getString("invoiceDate"))
            .withInvoiceCode(rawInvoice.getString("invoiceCode"))
            .withInvoiceNo(rawInvoice.getString("invoiceNo"))
            .withInvoiceType(rawInvoice.getString("invoiceType"))
            .withSerialNo(rawInvoice.getString("serialNo"))
            .withSalerName(rawInvoice.getString("salerName"))
            .withBuyerName(rawInvoice.getString("buyerName"))
            .withValidateMessage(rawInvoice.getString("validateMessage"))
            .withRemark(rawInvoice.getString("remark"))
            .withPassengerName(rawInvoice.getString("passengerName"));
        // The fee is cast to String, so a non-string value fails with ClassCastException; a blank
        // or missing fee becomes "0".
        String airPortConstructionAmountStr = (String) rawInvoice.get("airportConstructionFee");
        if (!StringUtils.isBlank(airPortConstructionAmountStr)) {
            builder.withAirportConstructionFee(airPortConstructionAmountStr);
        }else{
            airPortConstructionAmountStr = "0";
            builder.withAirportConstructionFee(airPortConstructionAmountStr);
        }
        // Amount falls back to totalAmount when absent: a raw invoice with no amount and
        // totalAmount 106 gets amount 106.
        if(rawInvoice.getBigDecimal("amount") == null){
            builder.withAmount(rawInvoice.getBigDecimal("totalAmount"));
        }else{
            builder.withAmount(rawInvoice.getBigDecimal("amount"));
        }

        // A missing tax amount becomes zero, so the total-minus-tax step in handleNoItem never
        // meets a null tax.
        if (rawInvoice.getBigDecimal("taxAmount") == null) {
            builder.withTaxAmount(BigDecimal.ZERO);
        } else {
            builder.withTaxAmount(rawInvoice.getBigDecimal("taxAmount"));
        }

        builder.withTotalAmount(rawInvoice.getBigDecimal("totalAmount")).build();
        String trip = rawInvoice.getString("trip");
        // Segments separated by " - " become comma-separated: "A - B - C" turns into "A,B,C".
        if(trip != null){
            builder.withTrip(trip.replaceAll(" - ", ","));
        }
        builder.withFromInvoiceCloud(true);
        Invoice invoice = builder.build();
        // Items are attached after build, each raw item map becoming an item builder passed to
        // addItem; a missing items list leaves the invoice without items.
        List<Map> rawInvoiceItemLst = rawInvoice.getList("items");
        if (rawInvoiceItemLst != null) {
            rawInvoiceItemLst.stream().map(InvoiceCreator::rawToInvoiceItem).forEach(invoice::addItem);
        }
        return invoice;
    }

    /**
     * All five keys must be present, since toString on a missing value throws
     * NullPointerException, and the three numeric values must parse as decimal text.
     */
    private static  InvoiceItem.Builder rawToInvoiceItem(Map rawInvoiceItem) {
        return new InvoiceItem.Builder()
                .withDetailAmount(new BigDecimal(rawInvoiceItem.get("detailAmount").toString()))
                .withTaxAmount(new BigDecimal(rawInvoiceItem.get("taxAmount").toString()))
                .withTaxRate(new BigDecimal(rawInvoiceItem.get("taxRate").toString()))
                .withGoodsCode(rawInvoiceItem.get("goodsCode").toString())
                .withGoodsName(rawInvoiceItem.get("goodsName").toString());
    }

    /**
     * 当无明细时，补一条明细
     */
    public static  void handleNoItem(List<Invoice> invoiceLst) {
        for (Invoice invoice : invoiceLst) {
            // Invoices that already have items are left untouched, so a second call adds no
            // further item.
            if (invoice.getItems().size() != 0)
                continue;

            BigDecimal taxAmount = invoice.getTaxAmount();
            BigDecimal totalAmount = invoice.getTotalAmount();
            BigDecimal taxRate = invoice.getTaxRate();
            BigDecimal noTaxAmount = invoice.getAmount();
            BigDecimal airportConstructionAmount = BigDecimal.ZERO;


            // For the key_10 type the net amount is total minus tax and the airport fee is carried
            // over, e.g. total 1050 and tax 50 give 1000; other types use the invoice amount and a
            // zero fee.
            if (InvoiceTypeEnum.key_10.getValue().equals(invoice.getInvoiceType())) {
                noTaxAmount = totalAmount.subtract(taxAmount);
                airportConstructionAmount = invoice.getAirportConstructionFee();
            }

            String invoiceType = invoice.getInvoiceType();

            invoice.addItem(
                    new InvoiceItem.Builder()
                            .withDetailAmount(noTaxAmount)
                            .withTaxAmount(taxAmount)
                            .withTaxRate(taxRate)
                            .withAriportConstructionFee(airportConstructionAmount)
            );
        }
    }


    /**
     * Adds propFn over all invoices starting from zero, so an empty list yields 0; propFn must not
     * return null, since BigDecimal.add throws on null.
     */
    public static BigDecimal sum(List<Invoice> invoices, Function<Invoice, BigDecimal> propFn) {
        return invoices.stream().map(propFn).collect(Collectors.reducing(BigDecimal.ZERO, BigDecimal::add));
    }


}
