/*
 * Edit-form plugin for expense pool bills that attaches picker filters at listener registration.
 * The seat grade picker is filtered by the current expense item, and the cost-bearing object
 * picker gets the model-based cost department listener. Frozen organizations are excluded from the
 * cost department picker. itemClick only delegates to the base class.
 */
package kd.fi.er.formplugin.pool;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;
import kd.fi.er.formplugin.util.OrgUtils;
import kd.fi.er.formplugin.web.tripstandard.BeforeMulSeatgradeF7SelectListener;

public class ExpensePoolBaseEdit extends AbstractBillPlugIn implements ItemClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //设置多选下拉的F7过滤条件
        BasedataEdit tripMulSeatGrade = this.getView().getControl("tripmulseatgrade");
        if (tripMulSeatGrade != null) {
            // The listener is given the expense item field key, so the seat grades offered follow
            // the selected item.
            tripMulSeatGrade.addBeforeF7SelectListener(new BeforeMulSeatgradeF7SelectListener(null, "expenseitem"));
        }
        //费用承担对象 F7 过滤
        costExpenseitemeditT7Filter();
        //成本部门
        OrgUtils.excludeFreezeOrg(this.getControl("costdept"));
    }

    /**
     * Protected so a subclass can replace how the cost-bearing object picker is filtered.
     */
    protected void costExpenseitemeditT7Filter(){
        BasedataEdit costExpenseitemeditF7 = this.getControl("expenseitemedit");
        BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener =
                new BeforeCostDeptF7SelectListener(this.getModel());
        if (costExpenseitemeditF7 != null) {
            costExpenseitemeditF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }
}
