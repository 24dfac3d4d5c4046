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
     * Keep this fixed unless serialized forms from earlier builds are allowed to break.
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

        private final String value;

        CheckStatus(String value) {
            this.value = value;
        }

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

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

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

    @Override
    public String toString() {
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
