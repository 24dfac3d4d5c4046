/*
 * Models an invoice as a bean of nullable properties: identifiers, date, amounts, buyer and
 * seller, trip details, detail lines and the check message. It also holds a nested enum for the
 * check status codes. Amounts are BigDecimal and the date is a java.util.Date, while the type is a
 * string. No property is derived from another, and toString covers only head identifiers, amounts,
 * rate, check message and items.
 */
package kd.fi.er.common.model.invoice;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * One invoice as the invoice cloud returns it. fastjson fills it from the cloud's invoice detail
 * data, so the property names are the cloud's keys (serialNo, invoiceType, invoiceNo, invoiceDate,
 * totalAmount, taxAmount, items ...); every field may be null.
 */
public class InvoiceVO implements Serializable {

    /**
     * Fixed version id for Java serialization of the invoice and, through the items list, its
     * lines.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票流水号
     */
    private String serialNo;

    /**
     * 发票类型
     */
    private String invoiceType;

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
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 保险费
     */
    private BigDecimal insurancePremium;

    /**
     * 填开单位
     */
    private String fillingUnit;

    /**
     * 完税凭证号
     */
    private String taxPaidProofNo;

    /**
     * 查验结果信息
     */
    private String validateMessage;

    /**
     * 发票明细
     */
    private List<InvoiceItemVO> items;

    /**
     * XBRL文件地址
     */
    private String xbrlUrl;

    /**
     * 印刷序号
     */
    private String printNum;

    /**
     * 号码
     */
    private String number;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 购买方名称
     */
    private String buyerName;

    /**
     * 购买方税号
     */
    private String buyerTaxNo;

    /**
     * 销售方名称
     */
    private String salerName;

    /**
     * 乘车人
     */
    private String passengerName;

    /**
     * 身份证号
     */
    private String customerIdentityNum;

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
     * 机建费
     */
    private BigDecimal airportConstructionFee;

    /**
     * 发票查验状态: the codes the invoice cloud gives ("1" passed, "2" failed), as kept in the
     * invoice entry field ie_validatest.
     */
    public enum CheckStatus {
        /**
         * 查验通过
         */
        OK("1"),
        /**
         * 查验不通过
         */
        NOT_OK("2");

        /**
         * The code as text, the form the entry field stores.
         */
        private final String value;

        /**
         * Enum constructors are implicitly private, so OK and NOT_OK are the only two codes.
         */
        CheckStatus(String value) {
            this.value = value;
        }

        /**
         * Returns the string code. Compare it with a stored value using equals, because
         * CheckStatus.valueOf takes the constant name, not the code, and valueOf("1") throws
         * IllegalArgumentException.
         */
        public String getValue() {
            return value;
        }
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

    /**
     * invoiceNo, number and printNum are separate properties; setting one leaves the others
     * unchanged.
     */
    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this invoice's
     * date.
     */
    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * totalAmount is the total of price and tax, while taxAmount is the tax alone. Nothing here
     * checks that they agree.
     */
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

    /**
     * Head-level rate; each item carries its own taxRate, which may differ from this one.
     */
    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Nothing here adds this premium or the airport construction fee into totalAmount.
     */
    public BigDecimal getInsurancePremium() {
        return insurancePremium;
    }

    public void setInsurancePremium(BigDecimal insurancePremium) {
        this.insurancePremium = insurancePremium;
    }

    public String getFillingUnit() {
        return fillingUnit;
    }

    public void setFillingUnit(String fillingUnit) {
        this.fillingUnit = fillingUnit;
    }

    public String getTaxPaidProofNo() {
        return taxPaidProofNo;
    }

    public void setTaxPaidProofNo(String taxPaidProofNo) {
        this.taxPaidProofNo = taxPaidProofNo;
    }

    /**
     * Only the text of the check result lives here; the pass or fail code is kept elsewhere as a
     * CheckStatus value.
     */
    public String getValidateMessage() {
        return validateMessage;
    }

    public void setValidateMessage(String validateMessage) {
        this.validateMessage = validateMessage;
    }

    /**
     * Returns the live list (null when the cloud sent no items), so changes made by callers go
     * straight into this invoice.
     */
    public List<InvoiceItemVO> getItems() {
        return items;
    }

    /**
     * Stores the list reference as given, so later changes the caller makes to that list show up
     * here.
     */
    public void setItems(List<InvoiceItemVO> items) {
        this.items = items;
    }

    public String getXbrlUrl() {
        return xbrlUrl;
    }

    public void setXbrlUrl(String xbrlUrl) {
        this.xbrlUrl = xbrlUrl;
    }

    public String getPrintNum() {
        return printNum;
    }

    public void setPrintNum(String printNum) {
        this.printNum = printNum;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getCustomerIdentityNum() {
        return customerIdentityNum;
    }

    public void setCustomerIdentityNum(String customerIdentityNum) {
        this.customerIdentityNum = customerIdentityNum;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * from and to are places, while startCity and destCity are cities. Each is set on its own,
     * with no check between them.
     */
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

    public BigDecimal getAirportConstructionFee() {
        return airportConstructionFee;
    }

    public void setAirportConstructionFee(BigDecimal airportConstructionFee) {
        this.airportConstructionFee = airportConstructionFee;
    }

    @Override
    public String toString() {
        // items prints through each InvoiceItemVO's toString. Buyer, seller, trip and fee fields
        // are left out, so two invoices that differ only there print alike.
        return "InvoiceVO{" +
                "serialNo='" + serialNo + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", invoiceNo='" + invoiceNo + '\'' +
                ", invoiceDate=" + invoiceDate +
                ", totalAmount=" + totalAmount +
                ", taxAmount=" + taxAmount +
                ", taxRate=" + taxRate +
                ", validateMessage='" + validateMessage + '\'' +
                ", items=" + items +
                '}';
    }
}
