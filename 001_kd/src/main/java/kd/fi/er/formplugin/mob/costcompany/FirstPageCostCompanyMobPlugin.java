/*
 * Binds the first-page cost logic to the expenseentryentity entry and expenseitem field. Expense
 * items are checked with the daily check. It also adds an F7 listener to the expenseitem control
 * after the parent's listeners.
 */
package kd.fi.er.formplugin.mob.costcompany;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.web.util.TempCheckExpenseItemUtils;

/**
 * 申请单费用承担部门插件（第一页）
 */
public class FirstPageCostCompanyMobPlugin extends AbstractFirstPageCostCompanyMobPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IDataModel model = this.getView().getModel();
        // The model's entity type name goes to the expense-item listener together with the
        // entrycostdept key.
        String number = model.getDataEntityType().getName();
        BasedataEdit expenseitemF7 = this.getControl("expenseitem"); // 费用事由F7
        // expenseitemF7 is used without a null check, so the form must have an expenseitem
        // control.
        expenseitemF7.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(this.getView(),number,"entrycostdept")); // 费用事由F7面板
    }

    @Override
    public String getExpenseEntryName() {
        return "expenseentryentity";
    }

    @Override
    public String getExpenseItemKey() {
        return "expenseitem";
    }

    @Override
    protected void checkExpenseItem(DynamicObject costDept, int rowIndex) {
        TempCheckExpenseItemUtils.checkExpenseItemDaily(costDept, this.getModel(), this.getView(), rowIndex);
    }
}
