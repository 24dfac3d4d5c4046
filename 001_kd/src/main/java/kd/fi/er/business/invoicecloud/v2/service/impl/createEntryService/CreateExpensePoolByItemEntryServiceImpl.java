package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalMergeExpenseOrTripItemInvoiceServiceImp;

/**
 * 费用池: 把新导入发票生成的费用信息与费用记录上已有的发票信息合并.
 * An expense record holds its one expense item on the bill head, so the head is the row merged into.
 */
public class CreateExpensePoolByItemEntryServiceImpl extends IncrementalMergeExpenseOrTripItemInvoiceServiceImp {

    public CreateExpensePoolByItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel model) {
        super(invoiceContext, model);
    }

    @Override
    protected DynamicObject genItem() {
        // Returns the bill's own data entity rather than a new row, so merged values land on the
        // expense record head.
        return getModel().getDataEntity();
    }
}
