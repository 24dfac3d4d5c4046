/*
 * No-op implementation of both invoice entry hooks: neither the model nor the entry objects are
 * read or changed.
 */
package kd.fi.er.business.invoicecloud.provider.service.std;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateInvoiceEntryService;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

/**
 * <p>
 * 创建发票分录后执行的钩子方法
 * </p>
 */
public class AfterCreateInvoiceEntryServiceImpl implements IAfterCreateInvoiceEntryService {
    /**
     * The interface gives no defaults, so both methods must be overridden even though they are
     * empty.
     */
    @Override
    public void afterInvoiceHeadEntry(IDataModel dataModel, InvoiceEntryBO invoiceEntryBO) {

    }

    @Override
    public void afterInvoiceItemEntry(IDataModel dataModel, InvoiceItemEntryBO invoiceItemEntryBO) {

    }
}
