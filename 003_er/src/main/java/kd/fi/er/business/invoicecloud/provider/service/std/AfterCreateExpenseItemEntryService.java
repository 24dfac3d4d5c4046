/*
 * Standard hook implementation whose three overrides all have empty bodies, so the data model and
 * expense entry passed in are left as they were.
 */
package kd.fi.er.business.invoicecloud.provider.service.std;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateExpenseItemEntryService;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

/**
 * <p>
 * 标准版的创建费用明细后钩子实现（空实现）
 * </p>
 */
public class AfterCreateExpenseItemEntryService implements IAfterCreateExpenseItemEntryService {
    /**
     * rowIndex is received but unused, and nothing here reads or writes the model.
     */
    @Override
    public void afterCreateExpenseItemEntry(IDataModel dataModel, ExpenseEntryBO expenseEntryBO, int rowIndex) {
    }

    @Override
    public void afterCreateExpenseItemEntryForTrip(IDataModel dataModel, DynamicObject tripEntryDO, ExpenseEntryBO expenseEntryBO, int tripRowIndex, int curTripItemRowIndex) {

    }

    @Override
    public void afterCreateExpenseItemEntryForExpensePool(IDataModel dataModel, ExpenseEntryBO expenseEntryBO) {

    }

}
