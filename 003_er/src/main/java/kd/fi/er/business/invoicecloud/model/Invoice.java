/*
 * Invoice header with its line items, built through a Builder and then mostly fixed. Invoice
 * number and code are normalised through InvoiceUtils on the way in, and a blank value becomes the
 * "---" placeholder. Items are attached only through addItem, which links each InvoiceItem back to
 * this invoice. Tax rate and invoice count are derived from the stored amounts and merged serial
 * numbers. After build, only passenger name, airport construction fee, tax-rate text and key
 * serial number can still be changed, through setters.
 */
package kd.fi.er.business.invoicecloud.model;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.fi.er.business.utils.InvoiceUtils;

import org.apache.commons.lang3.StringUtils;

public class Invoice {

    /**
     * CR and TAB lay out toString here and in InvoiceItem.toString.
     */
    public static final String CR = System.lineSeparator();
    public static final String TAB = "\t";
    public static final BigDecimal HUNDRED = new BigDecimal("100");
    /**
     * Placeholder passed to the limiter when the invoice number or code given to the builder is
     * blank.
     */
    public static final String DEFAULT_INVOCE = "---";

    private final Date invoiceDate;
    private final String invoiceType;
    private final String invoiceNo;
    private final String invoiceCode;
    private final String serialNo;
    private final String salerName;
    private final String buyerName;
    private final String remark;
    private final String trip;
    private final BigDecimal amount;
    private final BigDecimal taxAmount;
    private final BigDecimal totalAmount;
    private final boolean fromInvoiceCloud;

    /**
     * Grows only through addItem and shrinks only through clearFakeItem; getItems hands out a
     * copy.
     */
    private final List<InvoiceItem> items = new ArrayList<InvoiceItem>();
    /**
     * Filled once in the constructor from the builder's set; its size drives getCount.
     */
    private final Set<String> mergedSerialNos = new HashSet<String>();
    private String keySerialNo;
    
    //验证失败信息
    private final String validateMessage;
    
    //旅客名称
    private String passengerName;

    //机建燃油费
    private BigDecimal airportConstructionFee;

    //税率组合说明
    private String taxRatesTxt;

    @Override
    public String toString() {
        // A new formatter is made on each call. invoiceDate and all three amounts must be non-null
        // here, or toString throws NullPointerException.
        DateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
        return "invoiceDate: " + DF.format(invoiceDate) + TAB
            + "invoiceType: " + invoiceType + TAB
            + "invoiceNo: " + invoiceNo + TAB
            + "invoiceCode: " + invoiceCode + TAB
            + "serialNo: " + serialNo + TAB
            + "remark: " + remark + TAB
            + "trip: " + trip + TAB
            + "amount: " + amount.toString() + TAB
            + "taxAmount: " + taxAmount.toString() + TAB
            + "totalAmount: " + totalAmount.toString() + CR
            + items.toString();
    }

    /**
     * Drops a first item that repeats the header totals. Example: amount 100, tax 6, items (100,
     * 6), (60, 3.6), (40, 2.4) leaves the last two. A single item is never removed. compareTo
     * ignores scale, so 100.00 matches 100.
     */
    public void clearFakeItem() {
        if (items.size() > 1) {
            InvoiceItem item = items.get(0);
            if (item.getDetailAmount().compareTo(amount) == 0 && item.getTaxAmount().compareTo(taxAmount) == 0) {
                items.remove(0);
            }
        }
    }

    /**
     * Amounts default to ZERO, passenger name and tax-rate text to "", and the airport fee to the
     * string "0", which the Invoice constructor parses.
     */
    public static class Builder {
        private DateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
        private Date invoiceDate;
        private String invoiceType;
        private String invoiceNo;
        private String invoiceCode;
        private String serialNo;
        private String salerName;
        private String buyerName;
        private String remark;
        private String trip;
        private Set<String> mergedSerialNos = new HashSet<String>();
        private BigDecimal amount = BigDecimal.ZERO;
        private BigDecimal taxAmount = BigDecimal.ZERO;
        private BigDecimal totalAmount = BigDecimal.ZERO;
        private boolean fromInvoiceCloud;
        private String validateMessage;
        private String passengerName = "";
        private String airportConstructionFee = "0";
        private String taxRatesTxt = "";

        /**
         * Parses with yyyy-MM-dd; a parse failure is rethrown unchecked. DateFormat.parse may stop
         * before the end of the text, so trailing characters after a valid date are ignored.
         */
        public Builder withInvoiceDate(String invoiceDate) {
            try {
                return withInvoiceDate(dFormat.parse(invoiceDate));
            }
            catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        public Builder withFromInvoiceCloud(boolean fromInvoiceCloud) {
            this.fromInvoiceCloud = fromInvoiceCloud;
            return this;
        }

        public Builder withInvoiceDate(Date date) {
            invoiceDate = date;
            return this;
        }

        public Builder withInvoiceType(String invoiceType) {
            this.invoiceType = invoiceType;
            return this;
        }

        /**
         * Null, empty or whitespace-only input falls back to the placeholder. The constructor and
         * getInvoiceNo pass the stored value through the limiter again.
         */
        public Builder withInvoiceNo(String invoiceNo) {
            if (StringUtils.isBlank(invoiceNo)) {
                this.invoiceNo = InvoiceUtils.getLimitedInvoiceNo(DEFAULT_INVOCE);
            }
            else {
                this.invoiceNo = InvoiceUtils.getLimitedInvoiceNo(invoiceNo);
            }
            return this;
        }

        public Builder withInvoiceCode(String invoiceCode) {
            if (StringUtils.isBlank(invoiceCode)) {
                this.invoiceCode = InvoiceUtils.getLimitedInvoiceCode(DEFAULT_INVOCE);
            }
            else {
                this.invoiceCode = InvoiceUtils.getLimitedInvoiceCode(invoiceCode);
            }
            return this;
        }

        public Builder withSerialNo(String serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public Builder withSalerName(String salerName) {
            this.salerName = salerName;
            return this;
        }

        public Builder withBuyerName(String buyerName) {
            this.buyerName = buyerName;
            return this;
        }

        public Builder withRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public Builder withTrip(String trip) {
            this.trip = trip;
            return this;
        }

        public Builder withAmount(BigDecimal amount) {
            this.amount = amount;
            return this;
        }

        public Builder withTaxAmount(BigDecimal taxAmount) {
            this.taxAmount = taxAmount;
            return this;
        }

        public Builder withTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
            return this;
        }

        /**
         * Splits on commas with no trimming, so "a, b" yields "a" and " b". Duplicates collapse,
         * and trailing empty pieces are dropped by split. An empty string gives a set holding one
         * empty string, and null throws NullPointerException.
         */
        public Builder withMergeSerialNos(String mergeSerialNos) {
            this.mergedSerialNos = new HashSet<String>(Arrays.asList(mergeSerialNos.split(",")));
            return this;
        }

        public Builder withValidateMessage(String validateMessage) {
            this.validateMessage = validateMessage;
            return this;
        }

        public Builder withPassengerName(String passengerName) {
            this.passengerName = passengerName;
            return this;
        }
        
        /**
         * Kept as text until build(), where a value BigDecimal cannot parse, or null, makes
         * construction throw.
         */
        public Builder withAirportConstructionFee(String airportConstructionFee) {
            this.airportConstructionFee = airportConstructionFee;
            return this;
        }

        public Builder withTaxs(String taxRatesTxt) {
        	this.taxRatesTxt = taxRatesTxt;
        	return this;
        }

        /**
         * Each call makes a separate Invoice with its own empty item list, so one builder can
         * produce several invoices.
         */
        public Invoice build() {
            return new Invoice(this);
        }
    }

    private Invoice(Builder builder) {
        invoiceDate = builder.invoiceDate;
        invoiceType = builder.invoiceType;
        invoiceNo = InvoiceUtils.getLimitedInvoiceNo(builder.invoiceNo);
        invoiceCode = InvoiceUtils.getLimitedInvoiceCode(builder.invoiceCode);
        serialNo = builder.serialNo;
        trip = builder.trip;
        amount = builder.amount;
        taxAmount = builder.taxAmount;
        totalAmount = builder.totalAmount;
        salerName = builder.salerName;
        buyerName = builder.buyerName;
        remark = builder.remark;
        validateMessage = builder.validateMessage;
        fromInvoiceCloud = builder.fromInvoiceCloud;
        // Elements are copied into the invoice's own set, so later builder calls do not change
        // this invoice.
        mergedSerialNos.addAll(builder.mergedSerialNos);
        passengerName = builder.passengerName;
        // Throws NumberFormatException here when the builder's fee text is not a decimal number.
        airportConstructionFee = new BigDecimal(builder.airportConstructionFee);
        taxRatesTxt = builder.taxRatesTxt;
    }

    /**
     * withParent is package-private, so items gain their back-reference only here. The passed
     * builder is left pointing at this invoice.
     */
    public void addItem(InvoiceItem.Builder itemBuilder) {
        this.items.add(itemBuilder.withParent(this).build());
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getInvoiceNo() {
        return InvoiceUtils.getLimitedInvoiceNo(invoiceNo);
    }

    public String getInvoiceCode() {
        return InvoiceUtils.getLimitedInvoiceCode(invoiceCode);
    }

    public String getSerialNo() {
        return serialNo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * Percentage = tax × 100 / amount, rounded half-up to 2 places. For example, tax 6 and amount
     * 100 give 6.00. Zero tax returns ZERO before dividing; a zero amount with non-zero tax throws
     * ArithmeticException.
     */
    public BigDecimal getTaxRate() {
        if (taxAmount == null || amount == null || taxAmount.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return taxAmount.multiply(HUNDRED).divide(amount, 2, BigDecimal.ROUND_HALF_UP);
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public List<InvoiceItem> getItems() {
        return new ArrayList<InvoiceItem>(items);
    }

    public String getRemark() {
        return remark;
    }

    public String getTrip() {
        return trip;
    }

    public String getSalerName() {
        return salerName;
    }

    /**
     * An invoice with no merged serial numbers still counts as 1.
     */
    public int getCount() {
        if (mergedSerialNos.size() == 0) {
            return 1;
        }
        return mergedSerialNos.size();
    }

    /**
     * Returns the live set, so changes made by callers alter getCount.
     */
    public Set<String> getMergedSerialNos() {
        return mergedSerialNos;
    }

    public boolean isFromInvoiceCloud() {
        return fromInvoiceCloud;
    }

    public String getBuyerName() {
        return buyerName;
    }

    /**
     * Null or whitespace-only text is reported as null, so callers can test for a message with a
     * single null check.
     */
    public String getValidateMessage() {
        if (validateMessage == null || validateMessage.trim().length() == 0) {
            return null;
        }
        return validateMessage;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    public String getTaxRatesTxt() {
        return taxRatesTxt;
    }

    public void setTaxRatesTxt(String taxRatesTxt) {
        this.taxRatesTxt = taxRatesTxt;
    }

    public String getKeySerialNo() {
        return keySerialNo;
    }

    /**
     * Not part of the builder; it stays null until this setter is called.
     */
    public void setKeySerialNo(String keySerialNo) {
        this.keySerialNo = keySerialNo;
    }

}
