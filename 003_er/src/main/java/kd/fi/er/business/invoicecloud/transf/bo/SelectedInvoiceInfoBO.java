/*
 * Holds the invoices picked from invoice cloud as three separate lists: serial numbers, invoice
 * objects and attachment objects.
 */
package kd.fi.er.business.invoicecloud.transf.bo;

import java.util.List;
import kd.fi.er.common.model.invoice.InvoiceAttachmentVo;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 从发票云选择的发票和附件
 */
public class SelectedInvoiceInfoBO {

    /**
     * 发票流水号
     */
    private List<String> serialNos;

    /**
     * 发票
     */
    private List<InvoiceVO> invoiceVOs;

    /**
     * 附件
     */
    private List<InvoiceAttachmentVo> attachmentVOs;

    public List<String> getSerialNos() {
        return serialNos;
    }

    /**
     * Nothing here keeps this list aligned with invoiceVOs; their lengths and order are whatever
     * the caller sets.
     */
    public void setSerialNos(List<String> serialNos) {
        this.serialNos = serialNos;
    }

    public List<InvoiceVO> getInvoiceVOs() {
        return invoiceVOs;
    }

    public void setInvoiceVOs(List<InvoiceVO> invoiceVOs) {
        this.invoiceVOs = invoiceVOs;
    }

    public List<InvoiceAttachmentVo> getAttachmentVOs() {
        return attachmentVOs;
    }

    /**
     * Stored by reference, not copied, like the other two lists.
     */
    public void setAttachmentVOs(List<InvoiceAttachmentVo> attachmentVOs) {
        this.attachmentVOs = attachmentVOs;
    }
}
