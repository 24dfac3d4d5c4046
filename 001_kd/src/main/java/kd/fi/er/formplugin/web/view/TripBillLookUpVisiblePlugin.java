/*
 * In view mode only, hides the "updatetripentry" child control on every card row of the trip entry
 * after data binding. In other bill statuses it leaves the rows unchanged.
 */
package kd.fi.er.formplugin.web.view;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.cardentry.CardEntry;

public class TripBillLookUpVisiblePlugin extends AbstractBillPlugIn {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        viewSetting();
    }

    protected void viewSetting() {
        // Assumes the view was opened with a BillShowParameter; otherwise the cast throws.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (billStatus != BillOperationStatus.VIEW){
            return;
        }
        CardEntry cardEntry = this.getControl("tripentry");
        int count = this.getModel().getEntryRowCount("tripentry");
        for (int index = 0; index < count; index++) {
            cardEntry.setChildVisible(false,index,new  String[]{"updatetripentry"});
        }
    }
}
