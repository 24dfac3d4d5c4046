/*
 * Makes the new operation with key newtripreim open the grid form of the trip reimbursement bill,
 * while other new operations keep their own form.
 */
package kd.fi.er.formplugin.web;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.New;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 新增数据
 */
public class TripReimburseBillListNew extends AbstractListPlugin {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof New) {
            New newSource= (New) args.getSource();
            if ("newtripreim".equals(newSource.getOperateKey())) {
                newSource.setViewBillFormId("er_tripreimbill_grid");
            }
        }
    }
}
