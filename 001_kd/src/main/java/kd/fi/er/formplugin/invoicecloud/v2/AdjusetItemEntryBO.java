/*
 * Plain holder for the amounts, tax rate, airport construction fee and union invoice code and
 * number of one item entry, keyed by entryId. It has no logic beyond getters, setters and a
 * toString that prints every field.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.math.BigDecimal;

/**
 * There is no constructor logic or validation. Every field starts as null, and setters accept any
 * value, including null or negative amounts.
 */
public class AdjusetItemEntryBO {
    private Long entryId;
    private BigDecimal totalAmount;
    private BigDecimal taxAmount;
    private BigDecimal excludeTaxAmount;
    private String unionInvoiceCode;
    private String unionInvoiceNo;
    private BigDecimal airportConstructionFee;
    private BigDecimal taxRate;

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    public  Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getExcludeTaxAmount() {
        return excludeTaxAmount;
    }

    public void setExcludeTaxAmount(BigDecimal excludeTaxAmount) {
        this.excludeTaxAmount = excludeTaxAmount;
    }

    public String getUnionInvoiceCode() {
        return unionInvoiceCode;
    }

    public void setUnionInvoiceCode(String unionInvoiceCode) {
        this.unionInvoiceCode = unionInvoiceCode;
    }

    public String getUnionInvoiceNo() {
        return unionInvoiceNo;
    }

    public void setUnionInvoiceNo(String unionInvoiceNo) {
        this.unionInvoiceNo = unionInvoiceNo;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers are printed through their own
        // toString. Example: with only entryId 5 set, the output begins
        // AdjusetItemEntryBO{entryId=5, totalAmount=null, and shows unionInvoiceCode='null'.
        return "AdjusetItemEntryBO{" +
                "entryId=" + entryId +
                ", totalAmount=" + totalAmount +
                ", taxAmount=" + taxAmount +
                ", excludeTaxAmount=" + excludeTaxAmount +
                ", unionInvoiceCode='" + unionInvoiceCode + '\'' +
                ", unionInvoiceNo='" + unionInvoiceNo + '\'' +
                ", airportConstructionFee=" + airportConstructionFee +
                ", taxRate=" + taxRate +
                '}';
    }
}
