/*
 * Sends price recalculation for an expense row to AmountChangeUtil.updatePrice when that row's
 * approved amount, deductible tax, offset or approved tax changes, passing the expense entry, the
 * amount field, the row index and the currency field.
 */
package kd.fi.er.formplugin.web.projectcostshare;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.AmountChangeUtil;

public class ProjectCostSharePlugin extends AbstractFormPlugin {

    private static final String EXPEAPPROVEAMOUNT = "expeapproveamount";
    private static final String DEDUCTIBLETAX = "deductibletax";
    private static final String OFFSET = "offset";
    private static final String APPROVETAX = "approvetax";

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String name = e.getProperty().getName();
        // The row index is read from the first change before the switch, so it is computed for
        // every property, even those that fall to default.
        final int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (name) {
            case EXPEAPPROVEAMOUNT:
            case DEDUCTIBLETAX:
            case OFFSET:
            case APPROVETAX:
                AmountChangeUtil.updatePrice(getModel(),getView(), "expenseentryentity", "expeapproveamount", rowIndex, "currency", false);
                break;
            default:
        }
    }
}
