/*
 * Carries the data of one expense entry row as a serializable bean: its amounts, tax figures,
 * invoice identifiers, invoice item list and trip details. Values go in and out through plain
 * setters and getters. Only happenDate is copied on the way in and on the way out. Only
 * invoiceItemEntryVOs starts with a value other than null or zero.
 */
package kd.fi.er.common.model.invoice.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines no equals or hashCode, so two instances with equal fields still compare by identity.
 */
public class ExpenseEntryBO implements Serializable {

    /**
     * Declared explicitly so the stream id does not shift with the class's members; Java
     * serialization rejects a stream whose id differs from this value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 费用标准分录id
     */
    private Long entryId;

    /**
     * 费用项目id
     */
    private Long expenseItemId;

    /**
     * 本次报账金额（金额）
     */
    private BigDecimal totalAmount;

    /**
     * 机建费
     */
    private BigDecimal airportConstructionFee;

    /**
     * 增值税税率
     */
    private BigDecimal taxRate;

    /**
     * 增值税税额
     */
    private BigDecimal taxAmount;

    /**
     * 不含税金额
     */
    private BigDecimal notIncludeTaxAmount;

    /**
     * 已区分价税
     */
    private Boolean isPriceAndTaxSeperated;

    /**
     * 是否抵消
     */
    private Boolean isOffset;

    /**
     * 发票号码
     */
    private String invoiceNoUnion;

    /**
     * 发票代码
     */
    private String invoiceCodeUnion;

    /**
     * 税收分类编码
     */
    private Long taxClassCodeId;

    /**
     * 开具时间
     */
    private Date happenDate;

    /**
     * 发票项目
     */
    private List<InvoiceItemEntryBO> invoiceItemEntryVOs = new ArrayList<InvoiceItemEntryBO>();

    /**
     * 商品名称
     */
    private String goodName;

    /**
     * 是否特殊发票
     */
    private Boolean isSpecialInvoice ;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 专用抵扣汇总后余额 offset_ct
     */
    private BigDecimal offsetAmount;

    /**
     * 发票备注
     */
    private String remark;

        /*--------------行程信息-------------*/
    /**
     * 行程座次信息
     */
    private Map<String,Set<String>> seatGrades;

    /**
     * 出发城市
     */
    private String startCity;

    /**
     * 到达城市
     */
    private String endCity;

    /**
     * 途经城市
     */
    private List<String> wayToCities;

    /**
     * 出发时间
     */
    private Date startDate;

    /**
     * 到达时间
     */
    private Date endDate;

    /**
     * 出行人
     */
    private List<String> passengers;

    /**
     * 分录上的币别
     */
    private long entryCurrencyId;

    /**
     * 费用项目收支方向金额
     */
    private BigDecimal itemInOutAmount;

    /**
     * 发票的抵消属性
     */
    private Boolean invoiceIsOffset;

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getExpenseItemId() {
        return expenseItemId;
    }

    public void setExpenseItemId(Long expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    /**
     * With no date set, this returns the current time as a new instance on each call, so two calls
     * can differ. Otherwise it returns a copy, so changing the returned Date leaves the stored one
     * intact.
     */
    public Date getHappenDate() {
        if (happenDate == null){
            return new Date();
        }else{
            return (Date) this.happenDate.clone();
        }
    }

    /**
     * A null argument is ignored rather than clearing the field, so once a date is set this setter
     * cannot reset it to null. A non-null date is copied, so later changes by the caller do not
     * reach this object.
     */
    public void setHappenDate(Date happenDate) {
        if (happenDate != null){
            this.happenDate = (Date) happenDate.clone();
        }

    }

    /**
     * Amounts are BigDecimal and are kept exactly as set. No scale or rounding is applied, and
     * nothing checks that the tax and untaxed amounts add up to the total.
     */
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getNotIncludeTaxAmount() {
        return notIncludeTaxAmount;
    }

    public void setNotIncludeTaxAmount(BigDecimal notIncludeTaxAmount) {
        this.notIncludeTaxAmount = notIncludeTaxAmount;
    }

    public Boolean getIsPriceAndTaxSeperated() {
        return isPriceAndTaxSeperated;
    }

    /**
     * The flags use Boolean, so null means the value was never set, which is distinct from false.
     */
    public void setIsPriceAndTaxSeperated(Boolean priceAndTaxSeperated) {
        isPriceAndTaxSeperated = priceAndTaxSeperated;
    }

    /**
     * isOffset and invoiceIsOffset are independent flags, and setting one does not change the
     * other.
     */
    public Boolean getIsOffset() {
        return isOffset;
    }

    public void setIsOffset(Boolean offset) {
        isOffset = offset;
    }

    public String getInvoiceNoUnion() {
        return invoiceNoUnion;
    }

    public void setInvoiceNoUnion(String invoiceNoUnion) {
        this.invoiceNoUnion = invoiceNoUnion;
    }

    public String getInvoiceCodeUnion() {
        return invoiceCodeUnion;
    }

    public void setInvoiceCodeUnion(String invoiceCodeUnion) {
        this.invoiceCodeUnion = invoiceCodeUnion;
    }

    public Long getTaxClassCodeId() {
        return taxClassCodeId;
    }

    public void setTaxClassCodeId(Long taxClassCodeId) {
        this.taxClassCodeId = taxClassCodeId;
    }

    /**
     * Returns the live list, so callers may add items to it directly. It starts empty, but after
     * setInvoiceItemEntryVOs(null) this returns null.
     */
    public List<InvoiceItemEntryBO> getInvoiceItemEntryVOs() {
        return invoiceItemEntryVOs;
    }

    /**
     * The given list replaces the default one as it is, and null is accepted.
     */
    public void setInvoiceItemEntryVOs(List<InvoiceItemEntryBO> invoiceItemEntryVOs) {
        this.invoiceItemEntryVOs = invoiceItemEntryVOs;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public Boolean getIsSpecialInvoice() {
        return isSpecialInvoice;
    }

    public void setIsSpecialInvoice(Boolean specialInvoice) {
        isSpecialInvoice = specialInvoice;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public BigDecimal getOffsetAmount() {
        return offsetAmount;
    }

    public void setOffsetAmount(BigDecimal offsetAmount) {
        this.offsetAmount = offsetAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The map is stored and returned as it is, so changes made through either reference show in
     * this object.
     */
    public Map<String, Set<String>> getSeatGrades() {
        return seatGrades;
    }

    public void setSeatGrades(Map<String, Set<String>> seatGrades) {
        this.seatGrades = seatGrades;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public List<String> getWayToCities() {
        return wayToCities;
    }

    /**
     * The city list and the passenger list keep the reference passed in and may be null; no copy
     * or empty default is made here.
     */
    public void setWayToCities(List<String> wayToCities) {
        this.wayToCities = wayToCities;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Unlike happenDate, the start and end dates keep the instance passed in and hand it back
     * directly, and null is accepted.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<String> getPassengers() {
        return passengers;
    }

    public void setPassengers(List<String> passengers) {
        this.passengers = passengers;
    }

    /**
     * This is a primitive long, so an unset currency reads as 0 rather than null, unlike the Long
     * ids above.
     */
    public long getEntryCurrencyId() {
        return entryCurrencyId;
    }

    public void setEntryCurrencyId(long entryCurrencyId) {
        this.entryCurrencyId = entryCurrencyId;
    }

    public BigDecimal getItemInOutAmount() {
        return itemInOutAmount;
    }

    public void setItemInOutAmount(BigDecimal itemInOutAmount) {
        this.itemInOutAmount = itemInOutAmount;
    }

    public Boolean getInvoiceIsOffset() {
        return invoiceIsOffset;
    }

    public void setInvoiceIsOffset(Boolean invoiceIsOffset) {
        this.invoiceIsOffset = invoiceIsOffset;
    }

    /**
     * Builds a one-line dump of the fields, with strings in single quotes. happenDate is printed
     * from the field itself, so it shows null when unset, whereas getHappenDate would give the
     * current time.
     */
    @Override
    public String toString() {
        // Each value is joined through string concatenation, so a null field prints as the word
        // null.
        return "ExpenseEntryBO{" +
                "entryId=" + entryId +
                ", expenseItemId=" + expenseItemId +
                ", happenDate=" + happenDate +
                ", totalAmount=" + totalAmount +
                ", airportConstructionFee=" + airportConstructionFee +
                ", taxRate=" + taxRate +
                ", taxAmount=" + taxAmount +
                ", notIncludeTaxAmount=" + notIncludeTaxAmount +
                ", isPriceAndTaxSeperated=" + isPriceAndTaxSeperated +
                ", isOffset=" + isOffset +
                ", invoiceNoUnion='" + invoiceNoUnion + '\'' +
                ", invoiceCodeUnion='" + invoiceCodeUnion + '\'' +
                ", taxClassCodeId=" + taxClassCodeId +
                ", goodName='" + goodName + '\'' +
                ", isSpecialInvoice=" + isSpecialInvoice +
                ", invoiceType='" + invoiceType + '\'' +
                ", offsetAmount=" + offsetAmount +
                ", remark='" + remark + '\'' +
                ", seatGrades=" + seatGrades +
                ", startCity='" + startCity + '\'' +
                ", endCity='" + endCity + '\'' +
                ", wayToCities=" + wayToCities +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", passengers=" + passengers +
                ", entryCurrencyId=" + entryCurrencyId +
                ", itemInOutAmount=" + itemInOutAmount +
                ", invoiceItemEntryVOs=" + invoiceItemEntryVOs +
                '}';
    }
}
