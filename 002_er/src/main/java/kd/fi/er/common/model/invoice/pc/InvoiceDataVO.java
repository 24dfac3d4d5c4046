package kd.fi.er.common.model.invoice.pc;

import java.io.Serializable;

/**
 * One invoice picked on the invoice cloud's PC page; only its serial number is read back, the
 * invoice details are queried from the cloud by it.
 */
public class InvoiceDataVO implements Serializable {

    /**
     * Keep this fixed unless serialized forms from earlier builds are allowed to break.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票流水号
     */
    private String serialNo;

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * The only field read back; without it there is nothing to query the invoice details by.
     */
    public String getSerialNo() {
        return serialNo;
    }
}
