package kd.fi.er.common.model.invoice.xh;

import java.util.List;

import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 发票查验返回对象: errcode "0000" means the invoice passed, and data then holds the checked
 * invoice; otherwise description tells why.
 */
public class ValidateInvoiceRespParamXh {

    /**
     * 返回码
     */
    private String errcode;

    /**
     * 返回信息
     */
    private String description;

    /**
     * 查验的发票
     */
    private List<InvoiceVO> data;

    /**
     * Compare this as text: only "0000" means the invoice passed.
     */
    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Read this only when errcode is "0000"; otherwise it need not hold anything.
     */
    public List<InvoiceVO> getData() {
        return data;
    }

    public void setData(List<InvoiceVO> data) {
        this.data = data;
    }
}
