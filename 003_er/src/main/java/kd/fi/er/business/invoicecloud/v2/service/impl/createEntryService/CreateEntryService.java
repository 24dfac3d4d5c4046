/*
 * Abstract base for services that build bill entry rows from the invoice context. It holds state
 * that subclasses can use: a form model, the special-tax-organisation flag and an optional
 * selected entry to copy from, which is exposed through a getter and a setter.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public abstract class CreateEntryService extends AbstractInvoiceService {
    protected IDataModel dataModel;
    /** 是否是特殊税务组织 */
    protected boolean isOrgOffset;
    /**
     * 复制的选中的分录
     */
    protected DynamicObject curSelectedItem = null;

    public CreateEntryService(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    /**
     * The default process does nothing; concrete services override it to create or update rows.
     */
    @Override
    public void process() {

    }

    public DynamicObject getCurSelectedItem() {
        return curSelectedItem;
    }

    /**
     * Set this before process runs so that a subclass can copy fields from this entry onto each
     * generated row.
     */
    public void setCurSelectedItem(DynamicObject curSelectedItem) {
        this.curSelectedItem = curSelectedItem;
    }
}
