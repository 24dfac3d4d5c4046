/*
 * Keeps only the parent's F7 filters and show-type setup. propertyChanged, beforeDoOperation and
 * afterDeleteRow are overridden with empty bodies, so no header-to-entry copy, submit check or
 * row-delete handling runs. Both ICostCompanyProp keys return null.
 */
package kd.fi.er.formplugin.mob.costcompany;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * 用车费用承担部门移动端插件
 */
public class DailyVehicleCostCompanyMobPlugin extends AbstractFirstPageCostCompanyMobPlugin {


    @Override
    protected void checkExpenseItem(DynamicObject costDept, int rowIndex) {
    }

    @Override
    public String getExpenseEntryName() {
        return null;
    }

    @Override
    public String getExpenseItemKey() {
        return null;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

    }
}
