package kd.fi.er.common.model.invoice;

import java.io.Serializable;
import java.util.List;

/**
 * The invoice cloud's answer to an invoice detail query: errcode "0000" means success, and data
 * then holds the invoices found; otherwise description tells why.
 */
public class InvoiceDetailRetrunVO implements Serializable {

    /**
     * Keep this fixed unless serialized forms from earlier builds are allowed to break.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 返回码
     */
    private String errcode;

    /**
     * 返回信息
     */
    private String description;

    /**
     * 发票详情
     */
    private List<InvoiceVO> data;

    /**
     * Compare this as text: "0000" means success, and "0" does not match it.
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
     * Read this only after errcode is "0000". On any other code it need not hold invoices.
     */
    public List<InvoiceVO> getData() {
        return data;
    }

    public void setData(List<InvoiceVO> data) {
        this.data = data;
    }
}
