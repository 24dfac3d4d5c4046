/*
 * Holds one monetary amount in its original currency together with the data used to convert it:
 * currency id, original amount, local-currency amount, exchange rate and quote type. Two
 * constructors fill the conversion side (currency, original amount, rate and optionally quote
 * type) and leave the local amount null. The third fills only the original and local amounts.
 * Every field is mutable through its setter.
 */
package kd.fi.er.business.daily.reimburse;

import java.math.BigDecimal;

/**
 * 金额对象
 */
public class AmountObject {

    /**
     * 币种
     */
    private String currcyId;
    /**
     * 原币金额
     */
    private BigDecimal orgiAmount;
    /**
     * 本币金额
     */
    private BigDecimal currAmount;
    /**
     * 汇率
     */
    private BigDecimal exchangeRate;
    /**
     * 报价方式
     */
    private String quoteType;

    /**
     * Quote type defaults to "0" when not given; currAmount stays null until setCurrAmount is
     * called.
     */
    public AmountObject(String currcyId, BigDecimal orgiAmount, BigDecimal exchangeRate){
        this.currcyId = currcyId;
        this.orgiAmount = orgiAmount;
        this.exchangeRate = exchangeRate;
        this.quoteType = "0";
    }

    /**
     * Same as the three-argument constructor but takes the quote type from the caller; a null
     * quoteType is stored as null rather than defaulted.
     */
    public AmountObject(String currcyId, BigDecimal orgiAmount, BigDecimal exchangeRate, String quoteType){
        this.currcyId = currcyId;
        this.orgiAmount = orgiAmount;
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    /**
     * Sets only the two amounts; currcyId, exchangeRate and quoteType remain null, so code reading
     * them from an object built this way gets null.
     */
    public AmountObject(BigDecimal orgiAmount, BigDecimal currAmount){
        this.orgiAmount = orgiAmount;
        this.currAmount = currAmount;
    }

    public String getCurrcyId() {
        return currcyId;
    }

    public void setCurrcyId(String currcyId) {
        this.currcyId = currcyId;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getOrgiAmount() {
        return orgiAmount;
    }

    public void setOrgiAmount(BigDecimal orgiAmount) {
        this.orgiAmount = orgiAmount;
    }

    public BigDecimal getCurrAmount() {
        return currAmount;
    }

    public void setCurrAmount(BigDecimal currAmount) {
        this.currAmount = currAmount;
    }

    public String getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(String quoteType) {
        this.quoteType = quoteType;
    }
}
