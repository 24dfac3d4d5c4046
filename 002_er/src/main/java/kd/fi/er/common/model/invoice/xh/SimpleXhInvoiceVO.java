/*
 * Wraps a recognition response as two lists: invoices as InvoiceVO objects and attachments as
 * AttachData. The setters keep the given list references, so changes a caller makes to those lists
 * afterwards show through the getters.
 */
package kd.fi.er.common.model.invoice.xh;

import java.util.List;

import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 票据识别返回对象
 */
public class SimpleXhInvoiceVO {

    /**
     * 发票数据
     */
    private List<InvoiceVO> invoiceData;

    /**
     * 附件数据
     */
    private List<AttachData> attachData;

    public void setInvoiceData(List<InvoiceVO> invoiceData) {
        this.invoiceData = invoiceData;
    }

    public List<InvoiceVO> getInvoiceData() {
        return invoiceData;
    }

    public void setAttachData(List<AttachData> attachData) {
        this.attachData = attachData;
    }

    public List<AttachData> getAttachData() {
        return attachData;
    }
}
