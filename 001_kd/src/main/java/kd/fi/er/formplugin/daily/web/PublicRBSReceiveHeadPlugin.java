/*
 * Supplies the payer type from the header field payertype, and refills the header payer details
 * whenever the payer changes. The parent's propertyChanged runs first. Account and name are then
 * copied from the chosen payer, while bank and account name are copied only when both the bill and
 * the payer define payeraccountname.
 */
package kd.fi.er.formplugin.daily.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;

public class PublicRBSReceiveHeadPlugin extends AbstractPublicRBSReceivePlugin {

    /**
     * Reads the payer type from the header, not from an entry row.
     */
    @Override
    protected String getPayerType() {
        return (String)getModel().getValue("payertype");
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if ("payer".equals(fieldKey)) {
            DynamicObject payer = (DynamicObject) changeData.getNewValue();
            // A null payer clears both the account and the name.
            model.setValue("payeraccount", payer == null ? null : payer.get("payeraccount"));
            model.setValue("payername", payer == null ? null :  payer.get("outpayer"));
            // This pair of checks keeps bills without payeraccountname from receiving it. Because
            // a null payer fails the inner check, clearing the payer leaves bank and account name
            // as they were.
            if (model.getDataEntityType().getProperties().containsKey("payeraccountname")) {
                if (payer != null && payer.getDataEntityType().getProperties().containsKey("payeraccountname")) {
                    model.setValue("payerbank", payer == null ? null : Long.valueOf(payer.getLong("payerbank_Id")));
                    model.setValue("payeraccountname", payer == null ? null : payer.get("payeraccountname"));
                }
            }
        }
    }

}
