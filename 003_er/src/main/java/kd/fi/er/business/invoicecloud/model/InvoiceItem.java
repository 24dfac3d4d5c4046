/*
 * One line of an Invoice: tax rate, net amount, tax amount and goods code and name, plus a
 * back-reference to its invoice. Items are made only through Invoice.addItem, because the
 * builder's parent setter and build method are package-private. The line total is computed as net
 * plus tax rather than stored.
 */
package kd.fi.er.business.invoicecloud.model;

import java.math.BigDecimal;

public class InvoiceItem {

    private final BigDecimal taxRate;
    private final BigDecimal detailAmount;
    private final BigDecimal taxAmount;
    private final String goodsCode;
    private final String goodsName;
    private final Invoice parent;

    /**
     * The ZERO initializer is replaced in the constructor by the builder's value, so an item built
     * without withAriportConstructionFee holds null here.
     */
    private BigDecimal airportConstructionFee = BigDecimal.ZERO;

    /**
     * taxRate, detailAmount and taxAmount must be non-null, or this throws NullPointerException.
     */
    @Override
    public String toString() {
        return "taxRate: " + taxRate.toString() + Invoice.TAB
            + "detailAmount: " + detailAmount.toString() + Invoice.TAB
            + "taxAmount: " + taxAmount.toString() + Invoice.TAB
            + "goodsCode: " + goodsCode + Invoice.TAB
            + "goodsName: " + goodsName;
    }

    /**
     * The public setters are usable anywhere. withParent and build are package-private, so the
     * item is finished inside Invoice.addItem.
     */
    public static class Builder {
        private BigDecimal taxRate;
        private BigDecimal detailAmount;
        private BigDecimal taxAmount;
        private String goodsCode;
        private String goodsName;
        private Invoice parent;

        private BigDecimal airportConstructionFee;

        public Builder withTaxRate(BigDecimal taxRate) {
            this.taxRate = taxRate;
            return this;
        }

        public Builder withDetailAmount(BigDecimal detailAmount) {
            this.detailAmount = detailAmount;
            return this;
        }

        public Builder withTaxAmount(BigDecimal taxAmount) {
            this.taxAmount = taxAmount;
            return this;
        }

        public Builder withGoodsCode(String goodsCode) {
            this.goodsCode = goodsCode;
            return this;
        }

        public Builder withGoodsName(String goodsName) {
            this.goodsName = goodsName;
            return this;
        }

        /**
         * Called by Invoice.addItem just before build, so each item points at the invoice that
         * holds it.
         */
        Builder withParent(Invoice parent) {
            this.parent = parent;
            return this;
        }

        public Builder withAriportConstructionFee(BigDecimal ariportConstructionFee) {
            this.airportConstructionFee = ariportConstructionFee;
            return this;
        }

        /**
         * Every builder field is copied as is, with no validation; unset fields stay null.
         */
        InvoiceItem build() {
            return new InvoiceItem(this);
        }
    }

    private InvoiceItem(Builder builder) {
        this.taxRate = builder.taxRate;
        this.detailAmount = builder.detailAmount;
        this.taxAmount = builder.taxAmount;
        this.goodsCode = builder.goodsCode;
        this.goodsName = builder.goodsName;
        this.parent = builder.parent;
        this.airportConstructionFee = builder.airportConstructionFee;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public BigDecimal getDetailAmount() {
        return detailAmount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * Derived on each call; for example, detail 100 plus tax 6 gives 106. The result's scale is
     * the larger of the two scales, and a null amount throws NullPointerException.
     */
    public BigDecimal getTotalAmount() {
        return detailAmount.add(taxAmount);
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    /**
     * Back-reference set by addItem; it is null only for items built outside that path.
     */
    public Invoice getParent() {
        return parent;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }


}
