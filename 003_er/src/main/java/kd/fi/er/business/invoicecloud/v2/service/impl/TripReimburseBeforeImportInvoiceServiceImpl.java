/*
 * Before invoices are imported into a travel reimbursement form, removes blank detail rows from
 * the currently selected trip row's expense item entry. A row is removed when it did not come from
 * the invoice cloud and has no meaningful amount.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public class TripReimburseBeforeImportInvoiceServiceImpl extends AbstractInvoiceService {
    private static final String TRIP_ITEM_ENTRY = "entryentity";
    private static final String TRIP_ENTRY = "tripentry";
    private IDataModel dataModel;

    public TripReimburseBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
    }

    @Override
    public void process() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        int tripRowIndex = dataModel.getEntryCurrentRowIndex(TRIP_ENTRY);
        DynamicObject tripEntryDOs = dataEntity.getDynamicObjectCollection(TRIP_ENTRY).get(tripRowIndex);
        DynamicObjectCollection tripItemEntryDOs = tripEntryDOs.getDynamicObjectCollection(TRIP_ITEM_ENTRY);
        // The row count comes from the current trip row's item collection; the loop runs backwards
        // so each deletion leaves lower, unvisited indices in place.
        int expenseItemEntryCount = tripItemEntryDOs.size();

        //删除非发票云来源且金额为空的明细行
        for (int rowIndex = expenseItemEntryCount - 1; rowIndex >= 0; rowIndex--) {
            String itemfrom = "";
            // If the model has no "itemfrom" property, itemfrom stays an empty string and the
            // source test depends only on that value.
            if (dataModel.getProperty("itemfrom") != null) {
                itemfrom = (String) dataModel.getValue("itemfrom", rowIndex);
            }

            BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("orientryamount", rowIndex);
            // An amount counts as empty when it is null or its magnitude is below 1e-8. For
            // example, 0.000000001 is removed, while 0.01 is kept.
            if (!StringUtils.equals(itemfrom, ItemFrom.InvoiceCloud.getValue())
                    && (expenseAmount == null || (expenseAmount.abs().compareTo(BigDecimal.valueOf(1.0E-8D)) < 0))) {
                dataModel.deleteEntryRow("entryentity", rowIndex);
            }
        }

    }
}
