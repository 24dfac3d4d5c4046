/*
 * Runs after data binding on the expense withholding bill. It sets isdownbill when any expense
 * entry row has a source bill id that is neither empty nor "0", and it restores the data-changed
 * flag so this step alone does not mark the bill as edited. For a bill produced by push that is
 * not a write-off, each row's expense amount is written again so that its linked fields
 * recalculate.
 */
package kd.fi.er.formplugin.publicbiz.bill.withholding;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;

/**
 * 费用预提单编辑插件
 */
public class ExpenseWithholdingBillEdit extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();
        if (this.isDownBill()) {
            boolean dataChanged = model.getDataChanged();
            model.setValue("isdownbill", Boolean.valueOf(true));
            model.setDataChanged(dataChanged);
        }
        if (model.getDataEntity().getDataEntityState().isPushChanged()) {
            boolean iswriteoff = (Boolean) model.getValue("iswriteoff");
            if (!iswriteoff) {
                DynamicObjectCollection entryExps = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                if (!entryExps.isEmpty()) {
                    int size = entryExps.size();
                    for (int i = 0; i < size; ++i) {
                        DynamicObject entryExp = entryExps.get(i);
                        BigDecimal expenseamount = entryExp.getBigDecimal("expenseamount");
                        // 先置零再回填，触发金额变更联动
                        model.setValue("expenseamount", BigDecimal.ZERO, i);
                        model.setValue("expenseamount", expenseamount, i);
                    }
                }
            }
        }
    }

    /**
     * Scans expense rows in order and returns true at the first one with a source bill id; with no
     * rows it returns false.
     */
    private boolean isDownBill() {
        int rowCount = this.getModel().getEntryRowCount("expenseentryentity");
        if (rowCount > 0) {
            DynamicObjectCollection expenseEntryColl = this.getModel().getEntryEntity("expenseentryentity");
            if (expenseEntryColl.isEmpty()) {
                return false;
            }
            for (int i = 0; i < rowCount; ++i) {
                DynamicObject expenseEntry = expenseEntryColl.get(i);
                String sourceBillId = expenseEntry.getString("wbsrcbillid");
                if (!sourceBillId.isEmpty() && !"0".equals(sourceBillId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
