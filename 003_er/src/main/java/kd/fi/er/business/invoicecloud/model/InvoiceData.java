/*
 * Mutable holder linking a serial number to offset data: whether the invoice is offset, an offset
 * amount, a second amount and a reason. It has no logic; values are stored and returned as given.
 */
package kd.fi.er.business.invoicecloud.model;

import java.math.BigDecimal;

public class InvoiceData {
    
    //是否传进传出发票
    private Boolean isOffset;
    
    //传入传出金额
    private BigDecimal offsetAmount;

    /**
     * Stored independently; nothing here derives it from offsetAmount.
     */
    private BigDecimal outAount;
    
    //传进传出发票原因
    private String inOutReson;
    
    //关联流水号
    private String serialNo;
    
    /**
     * Boxed, so an unset flag is null and unboxing it throws NullPointerException.
     */
    public Boolean getIsOffset() {
        return isOffset;
    }
    public void setIsOffset(Boolean isOffset) {
        this.isOffset = isOffset;
    }
    public BigDecimal getOffsetAmount() {
        return offsetAmount;
    }
    public void setOffsetAmount(BigDecimal offsetAmount) {
        this.offsetAmount = offsetAmount;
    }
    public String getInOutReson() {
        return inOutReson;
    }
    public void setInOutReson(String inOutReson) {
        this.inOutReson = inOutReson;
    }
    public String getSerialNo() {
        return serialNo;
    }
    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
    public BigDecimal getOutAount() {
        return outAount;
    }
    public void setOutAount(BigDecimal outAount) {
        this.outAount = outAount;
    }
    
}
