/*
 * Side entry plugin for the mobile receive entry. After the base class has handled a change, an
 * edit to orireceiveamount is copied into accapproveamount, and accapprovecurramount is refreshed
 * through AmountUtils for the changed row.
 */
package kd.fi.er.formplugin.publicbiz.bill.applypay;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.formplugin.daily.web.AbstractReceiveEntryPlugin;

/**
 * 侧面分录插件
 *
 */
public class ApplypayReceiveMobPlugin extends AbstractReceiveEntryPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propNewValue = valueSet[0].getNewValue();
        IDataModel model = this.getView().getModel();
        // The row index comes from the first change entry and is only used for the currency
        // refresh.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            case "orireceiveamount":
                model.setValue("accapproveamount", (BigDecimal) propNewValue);
                // 实付金额
                AmountUtils.refreshCurrAmount(model, (BigDecimal) propNewValue, "accapprovecurramount", "accexchangerate","accquotetype", rowIndex);
                break;
            default:
                break;
        }

    }

}
