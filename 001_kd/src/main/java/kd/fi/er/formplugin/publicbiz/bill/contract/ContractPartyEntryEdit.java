/*
 * Gives each new contract bill two stakeholder rows in contractpartyentry: the first typed as an
 * organization (bos_org), the second as a supplier (bd_supplier). afterCreateNewData first tops
 * the entry up to two rows, because setValue then addresses rows 0 and 1.
 */
package kd.fi.er.formplugin.publicbiz.bill.contract;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

public class ContractPartyEntryEdit  extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        setDefaultParty();
    }

    /**
     * 干系人默认：第一行为组织, 第二行为供应商
     */
    private void setDefaultParty() {

        IDataModel model = getModel();
        DynamicObjectCollection parties = model.getEntryEntity("contractpartyentry");

        checkPartyNum(parties);

        model.setValue("partytype", "bos_org", 0);
        model.setValue("partytype", "bd_supplier", 1);

    }


    /**
     * 默认两条干系人记录
     */
    private void checkPartyNum(DynamicObjectCollection parties) {
        if (parties != null && parties.size() > 1) {
            return;
        }

        int currSize = parties == null ? 0 : parties.size();
        this.getModel().batchCreateNewEntryRow("contractpartyentry", 2 - currSize);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate fo = (FormOperate) args.getSource();
        String operateKey = fo.getOperateKey();
    }


}
