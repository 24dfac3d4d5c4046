package kd.fi.er.common.model.invoice.pc;

/**
 * What the invoice cloud's PC page hands back when invoices are picked: the data block with the
 * picked invoices and their totals. data is null when the page sent none.
 */
public class PCReturnVO {

    private DataVO data;

    public void setData(DataVO data) {
        this.data = data;
    }

    /**
     * May be null when the page sent no data block, so check before reading the invoices.
     */
    public DataVO getData() {
        return data;
    }
}
