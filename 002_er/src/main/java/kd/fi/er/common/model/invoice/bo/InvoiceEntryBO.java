/*
 * Gathers one invoice head with the fields a bill's invoice entry uses, plus its detail lines as
 * InvoiceItemEntryBO objects. The item list starts as an empty ArrayList, so a new object reports
 * no items rather than null unless a setter replaces the list. The currency id and offset flag are
 * primitives, so they default to 0 and false. getInvoiceDateForSort gives a date that is never
 * null for ordering and is left out of fastjson output.
 */
package kd.fi.er.common.model.invoice.bo;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serializable carrier for one invoice head on its way into a bill's invoice entry, with its
 * detail lines. It is kept in the page cache as fastjson text; most fields may be null.
 */
public class InvoiceEntryBO implements Serializable {

    /**
     * Fixed version id for Java serialization of the head and its item list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票分录id
     */
    private Long entryId;

    /**
     * 发票流水号
     */
    private String serialNo;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 发票号码
     */
    private String invoiceNo;

    /**
     * 开票日期
     */
    private Date invoiceDate;

    /**
     * 价税合计
     */
    private BigDecimal totalAmount;

    /**
     * 税额
     */
    private BigDecimal taxAmount;

    /**
     * 机建费
     */
    private BigDecimal airportConstructionFee;

    /**
     * 发票币别
     */
    private long invoiceCurrencyId;

    /**
     * 购买方名称
     */
    private String buyerOrgName;

    /**
     * 购买方税号
     */
    private String buyerTaxNo;

    /**
     * 销售方名称
     */
    private String makeOutCompanyName;

    /**
     * 乘车人
     */
    private String passengerName;

    /**
     * 身份证号
     */
    private String customerIDNumber;

    /**
     * 出行地点
     */
    private String region;

    /**
     * 出发地
     */
    private String from;

    /**
     * 到达地
     */
    private String to;

    /**
     * 出发城市
     */
    private String startCity;

    /**
     * 到达城市
     */
    private String destCity;

    /**
     * 座位等级
     */
    private String seatGrade;

    /**
     * 是否可抵扣
     */
    private boolean isOffset;

    /**
     * 可抵扣金额
     */
    private BigDecimal offsetAmount;

    /**
     * 入账金额
     */
    private BigDecimal inOutAmount;

    /**
     * 发票明细
     */
    private List<InvoiceItemEntryBO> invoiceItemEntryBOs = new ArrayList<InvoiceItemEntryBO>();

    /**
     * A Long, so an entry with no id yet is null, and toString prints it as null.
     */
    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * The date to sort invoices by: the invoice date, or the current time when it is unset (as an
     * invoice without a date is dated today), so it is never null. Not written to JSON.
     */
    @JSONField(serialize = false)
    public Date getInvoiceDateForSort() {
        // A new Date is made on each call, so two heads without a date compare a few milliseconds
        // apart and have no fixed order between them. In ascending order, a head without a date
        // sorts after every invoice dated before now.
        return invoiceDate == null ? new Date() : invoiceDate;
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

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    /**
     * A separate fee field; nothing here adds it into totalAmount or inOutAmount.
     */
    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    /**
     * A primitive long, so an unset currency reads as 0, not null.
     */
    public long getInvoiceCurrencyId() {
        return invoiceCurrencyId;
    }

    public void setInvoiceCurrencyId(long invoiceCurrencyId) {
        this.invoiceCurrencyId = invoiceCurrencyId;
    }

    /**
     * buyerOrgName and makeOutCompanyName differ from InvoiceVO's buyerName and salerName, so a
     * copy that matches property names misses them.
     */
    public String getBuyerOrgName() {
        return buyerOrgName;
    }

    public void setBuyerOrgName(String buyerOrgName) {
        this.buyerOrgName = buyerOrgName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getMakeOutCompanyName() {
        return makeOutCompanyName;
    }

    public void setMakeOutCompanyName(String makeOutCompanyName) {
        this.makeOutCompanyName = makeOutCompanyName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    /**
     * Named customerIDNumber here but customerIdentityNum in InvoiceVO, so matching by name misses
     * this field too.
     */
    public String getCustomerIDNumber() {
        return customerIDNumber;
    }

    public void setCustomerIDNumber(String customerIDNumber) {
        this.customerIDNumber = customerIDNumber;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getDestCity() {
        return destCity;
    }

    public void setDestCity(String destCity) {
        this.destCity = destCity;
    }

    public String getSeatGrade() {
        return seatGrade;
    }

    public void setSeatGrade(String seatGrade) {
        this.seatGrade = seatGrade;
    }

    /**
     * A primitive boolean, so a head never marked reads as not offset rather than null.
     */
    public boolean getIsOffset() {
        return isOffset;
    }

    /**
     * Under JavaBean naming, getIsOffset and setIsOffset both name the property isOffset, so it is
     * read and written under one name.
     */
    public void setIsOffset(boolean offset) {
        isOffset = offset;
    }

    /**
     * Neither the offset amount nor inOutAmount is computed from totalAmount or taxAmount here;
     * callers set each one.
     */
    public BigDecimal getOffsetAmount() {
        return offsetAmount;
    }

    public void setOffsetAmount(BigDecimal offsetAmount) {
        this.offsetAmount = offsetAmount;
    }

    public BigDecimal getInOutAmount() {
        return inOutAmount;
    }

    public void setInOutAmount(BigDecimal inOutAmount) {
        this.inOutAmount = inOutAmount;
    }

    /**
     * Returns the live list, so items added to it go straight into this head.
     */
    public List<InvoiceItemEntryBO> getInvoiceItemEntryBOs() {
        return invoiceItemEntryBOs;
    }

    /**
     * Setting null here makes the getter return null, which undoes the empty-list default.
     */
    public void setInvoiceItemEntryBOs(List<InvoiceItemEntryBO> invoiceItemEntryBOs) {
        this.invoiceItemEntryBOs = invoiceItemEntryBOs;
    }

    @Override
    public String toString() {
        // The item list prints through each element's own toString. Party, trip, fee and currency
        // fields are left out.
        return "InvoiceEntryBO{" +
                "entryId=" + entryId +
                ", serialNo='" + serialNo + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", invoiceCode='" + invoiceCode + '\'' +
                ", invoiceNo='" + invoiceNo + '\'' +
                ", invoiceDate=" + invoiceDate +
                ", totalAmount=" + totalAmount +
                ", taxAmount=" + taxAmount +
                ", isOffset=" + isOffset +
                ", offsetAmount=" + offsetAmount +
                ", inOutAmount=" + inOutAmount +
                ", invoiceItemEntryBOs=" + invoiceItemEntryBOs +
                '}';
    }
}
