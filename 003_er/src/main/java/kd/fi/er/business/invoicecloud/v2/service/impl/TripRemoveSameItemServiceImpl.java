/*
 * Cleans up the current trip row's expense item entry after invoices are imported. It removes rows
 * that are empty placeholders for an expense item now covered by an imported invoice. It reads the
 * expense item ids of the imported entries from the InvoiceContext and deletes matching rows
 * through the data model.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;

public class TripRemoveSameItemServiceImpl extends AbstractInvoiceService {
    private static final String TRIP_ITEM_ENTRY = "entryentity";
    private static final String TRIP_ENTRY = "tripentry";
    private IDataModel dataModel;

    public TripRemoveSameItemServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
    }

    @Override
    public void process() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        int tripRowIndex = dataModel.getEntryCurrentRowIndex(TRIP_ENTRY);
        DynamicObject tripEntryDOs = dataEntity.getDynamicObjectCollection(TRIP_ENTRY).get(tripRowIndex);
        DynamicObjectCollection tripItemEntryDOs = tripEntryDOs.getDynamicObjectCollection(TRIP_ITEM_ENTRY);
        // Walking from the last row to the first keeps indices of rows not yet checked valid after
        // each deleteEntryRow.
        int expenseItemEntryCount = tripItemEntryDOs.size();

        // Expense item ids of the imported invoice entries; a row is only a candidate if its item
        // id is in this set.
        Set<Long> expenseItemIdSets = invoiceContext.getExpenseEntryBOs().stream()
                .map(item -> item.getExpenseItemId())
                .collect(Collectors.toSet());
        //删除与导入发票费用项目相同、金额为空且无发票号的明细行
        for (int rowIndex = expenseItemEntryCount - 1; rowIndex >= 0; rowIndex--) {
            BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("orientryamount", rowIndex);
            String invoiceNo = (String) dataModel.getValue("invoiceno_entry", rowIndex);
            DynamicObject expenseItem = (DynamicObject) dataModel.getValue("expenseitem", rowIndex);
            // A row without an expense item uses id 0 and is removed only if 0 appears among the
            // imported ids.
            Long expenseItemid = 0L;
            if (expenseItem != null) {
                expenseItemid = (Long) expenseItem.getPkValue();
            }
            // All three conditions must hold: amount null or below 1e-8 in magnitude, same expense
            // item as an import, and a blank invoice number. For example, a zero-amount row for
            // item 5 with no invoice number is deleted when item 5 was imported.
            if ((expenseAmount == null || (expenseAmount.abs().compareTo(BigDecimal.valueOf(1.0E-8D)) < 0))
                    && expenseItemIdSets.contains(expenseItemid) && StringUtils.isBlank(invoiceNo)) {
                //删除之前与发票导入冲突的数据
                dataModel.deleteEntryRow(TRIP_ITEM_ENTRY, rowIndex);
            }
        }
    }
}
