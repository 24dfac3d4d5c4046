package kd.fi.er.business.invoicecloud.provider.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

/**
 * <p>
 * 创建费用明细后的钩子方法
 * </p>
 */
public interface IAfterCreateExpenseItemEntryService {

    /**
     * 每条费用明细创建后触发
     * @param dataModel
     * @param expenseEntryBO
     * @param rowIndex
     */
    public default void afterCreateExpenseItemEntry(IDataModel dataModel, ExpenseEntryBO expenseEntryBO, int rowIndex) {
    }

    /**
     *  行程费用明细创建后触发
     * @param dataModel
     * @param tripEntryDO
     * @param expenseEntryBO
     * @param tripRowIndex
     * @param curTripItemRowIndex
     */
    public default void afterCreateExpenseItemEntryForTrip(IDataModel dataModel, DynamicObject tripEntryDO, ExpenseEntryBO expenseEntryBO, int tripRowIndex, int curTripItemRowIndex) {
    }

    /**
     *  费用池费用明细创建后触发
     * @param dataModel
     * @param expenseEntryBO
     */
    public default void afterCreateExpenseItemEntryForExpensePool(IDataModel dataModel, ExpenseEntryBO expenseEntryBO){

    }

}
