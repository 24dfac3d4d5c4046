/*
 * Listens for expense amount edits and expense row deletions on a mobile bill. Either one re-sums
 * the rows into the header approved amount through refreshAmount, which then refreshes the amount
 * labels. refreshAmount is static and takes the model and view, so it does not depend on a plug-in
 * instance.
 */
package kd.fi.er.formplugin.daily.mobile.common;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 移动端费用明细: keeps the header's approved amount equal to the sum of the expense rows.
 */
public class ExpenseEntryMobPlugin extends AbstractMobBillPlugIn {

    private static final String EXPENSE_ENTRY = "expenseentryentity";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Any of the three amount fields triggers a full re-sum rather than an incremental update.
        if (StringUtils.equalsAny(name, "expenseamount", "expeapproveamount", "expeapprovecurramount")) {
            refreshAmount(this.getModel(), this.getView());
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // Deletions in other entries are ignored.
        if (StringUtils.equals(e.getEntryProp().getName(), EXPENSE_ENTRY)) {
            refreshAmount(this.getModel(), this.getView());
        }
    }

    /**
     * 汇总费用明细: header approveamount is the sum of the rows' approved amounts (本位币); the amount
     * labels follow.
     */
    public static void refreshAmount(IDataModel model, IFormView view) {
        // Bills without the expense entry do nothing, not even the labels.
        if (model.getProperty(EXPENSE_ENTRY) == null) {
            return;
        }
        if (model.getProperty("approveamount") != null) {
            // The base-currency field is used when the model has it; example: rows of 100 and 50
            // set approveamount to 150.
            String approveField = model.getProperty("expeapprovecurramount") != null ? "expeapprovecurramount" : "expeapproveamount";
            model.setValue("approveamount", AmountUtils.getEntryAmount(model, EXPENSE_ENTRY, approveField));
        }
        // Runs even without an approveamount field, so the other amount labels still update.
        CommonViewControlUtil.setExpenseAmount(model, view);
    }
}
