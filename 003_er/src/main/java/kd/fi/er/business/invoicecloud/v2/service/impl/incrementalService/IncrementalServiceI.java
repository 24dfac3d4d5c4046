/*
 * Abstract base holding the state that the incremental invoice services share: the form model to
 * read rows from, whether the row is a trip row, and the currency id to stamp on merged lines.
 * Subclasses fill these through the setters before merging.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public abstract  class IncrementalServiceI extends AbstractInvoiceService {

    private IDataModel model;

    /**
     * Defaults to false, so expense-row field names apply unless it is set.
     */
    private boolean isTripItem = false;

    /**
     * Stays 0 unless it is set.
     */
    private long invoiceCurrencyId;


    public IncrementalServiceI(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    public boolean isTripItem() {
        return isTripItem;
    }

    public void setTripItem(boolean tripItem) {
        isTripItem = tripItem;
    }

    public long getInvoiceCurrencyId() {
        return invoiceCurrencyId;
    }

    public void setInvoiceCurrencyId(long invoiceCurrencyId) {
        this.invoiceCurrencyId = invoiceCurrencyId;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

}
