/*
 * Binds the first-page cost logic to the trip bill's tripentry entry and tripexpenseitem field. A
 * department change checks the expense item through
 * TempCheckExpenseItemUtils.checkExpenseItemTrip.
 */
package kd.fi.er.formplugin.mob.costcompany;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.formplugin.daily.web.util.TempCheckExpenseItemUtils;

/**
 * 差旅费用申请单费用承担部门移动端插件
 */
public class FirstPageCostCompanyForTripMobPlugin extends AbstractFirstPageCostCompanyMobPlugin {

    @Override
    public String getExpenseEntryName() {
        return "tripentry";
    }

    @Override
    public String getExpenseItemKey() {
        return "tripexpenseitem";
    }

    @Override
    protected void checkExpenseItem(DynamicObject costDept, int rowIndex) {
        TempCheckExpenseItemUtils.checkExpenseItemTrip(costDept, this.getModel(), this.getView(), rowIndex);
    }
}
