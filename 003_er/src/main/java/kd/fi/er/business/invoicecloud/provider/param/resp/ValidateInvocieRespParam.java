/*
 * Result of validating an invoice: a pass flag, a message and the invoice that passed, with no
 * logic beyond accessors.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 查验发票的结果
 */
public class ValidateInvocieRespParam {

    /**
     * 是否查验通过
     */
    private boolean pass;

    /**
     * 查验的说明
     */
    private String msg;

    /**
     * 查验通过的发票
     */
    private InvoiceVO invoiceVO;

    public boolean isPass() {
        return pass;
    }

    /**
     * pass defaults to false, so a result built without calling this reads as not passed.
     */
    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public InvoiceVO getInvoiceVO() {
        return invoiceVO;
    }

    public void setInvoiceVO(InvoiceVO invoiceVO) {
        this.invoiceVO = invoiceVO;
    }
}
