/*
 * Plain mutable record of one invoice's certification result, keyed by its serial number. It holds
 * a deduction-allowed flag, the deductible tax, the output amount and a remark. There is no logic;
 * each setter stores its argument and each getter returns it unchanged.
 */
package kd.fi.er.business.invoicecloud.model;

import java.math.BigDecimal;

public class XHInvoiceData {
    private String serialNo;//发票流水号
    /**
     * Held as a free string; this class imposes no set of allowed values.
     */
    private String deductionFlag;//是否允许抵扣的标识
    private BigDecimal deductionTaxAmount;//可抵扣税额
    private BigDecimal outputAmount;//出项认证总金额
    private String remark;//认证备注

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getDeductionFlag() {
        return deductionFlag;
    }

    public void setDeductionFlag(String deductionFlag) {
        this.deductionFlag = deductionFlag;
    }

    public BigDecimal getDeductionTaxAmount() {
        return deductionTaxAmount;
    }

    public void setDeductionTaxAmount(BigDecimal deductionTaxAmount) {
        this.deductionTaxAmount = deductionTaxAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getOutputAmount() {
        return outputAmount;
    }

    public void setOutputAmount(BigDecimal outputAmount) {
        this.outputAmount = outputAmount;
    }
}
