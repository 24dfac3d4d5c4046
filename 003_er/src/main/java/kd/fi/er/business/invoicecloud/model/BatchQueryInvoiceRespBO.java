/*
 * Outcome of one batch in a batched invoice detail query: the invoices found, or the exception
 * that ended the query. Nothing here enforces that only one of them is set.
 */
package kd.fi.er.business.invoicecloud.model;

import java.util.List;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 分批查询发票详情时一批的结果：查到的发票或失败的异常
 */
public class BatchQueryInvoiceRespBO {

    /**
     * 查到的发票
     */
    private List<InvoiceVO> invoiceVOs;

    /**
     * 查询失败时的异常
     */
    private Exception exception;

    public List<InvoiceVO> getInvoiceVOs() {
        return invoiceVOs;
    }

    public void setInvoiceVOs(List<InvoiceVO> invoiceVOs) {
        this.invoiceVOs = invoiceVOs;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
