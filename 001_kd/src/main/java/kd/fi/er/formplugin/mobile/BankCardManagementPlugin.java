/*
 * Maintains payee bank account records on mobile. New records default the payer and both name
 * fields to the current user, and the creating org to that user's company, or to the request's org
 * when the company is missing. beforeDoOperation cancels an operation when the current user is
 * neither the creator nor the payer, or when the record is being marked default for another payer
 * who already has a default account. Changing the payer copies the payer's name into the two name
 * fields. The bank F7 is opened with multi-key search turned on.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractMobBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;

public class BankCardManagementPlugin extends AbstractMobBasePlugIn {

    @Override
    public void initialize() {
        BasedataEdit basedataEdit = this.getControl("payerbank");
        // Every bank F7 opens with the isMultiKeySearch custom param set to "true".
        basedataEdit.addBeforeF7SelectListener(evt -> evt.getFormShowParameter().setCustomParam("isMultiKeySearch", "true"));
        super.initialize();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // 收款人默认当前用户
        Long currentUserID = CommonServiceHelper.getCurrentUserID();
        model.setValue("payer", currentUserID);
        model.setValue("outpayer", CommonServiceHelper.getCurrentUserName());
        // 收款账号名称 默认为当前用户的名称
        model.setValue("payeraccountname", CommonServiceHelper.getCurrentUserName());

        // 设置创建组织为当前用户所在的公司
        Long createOrgId = CommonServiceHelper.getCompanyIdByUserId(currentUserID);
        // Falls back to the request context's org when no company is found for the user.
        if (createOrgId == null){
            createOrgId = RequestContext.get().getOrgId();
        }
        model.setValue("createorg", createOrgId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        DynamicObject payer = (DynamicObject) model.getValue("payer");
        boolean cancel = false;
        // With no payer set, no check runs and the operation goes ahead.
        if (payer != null) {
            Long payerId = (Long) payer.getPkValue();
            Long creatorId = (Long) model.getValue("creator_id");
            Long currentUserId = Long.valueOf(RequestContext.get().getUserId());
            boolean isdefault = (Boolean) model.getValue("isdefault");

            // For example, creator 1, payer 2 and current user 3 is blocked, while current user 2
            // or 1 may proceed.
            if (!creatorId.equals(currentUserId) && !payerId.equals(currentUserId)) {
                this.getView().showErrorNotification(ResManager.loadKDString("非本人或非本人维护的账号不能修改",
                        "BankCardManagementPlugin_1", "fi-er-formplugin", new Object[0]));
                cancel = true;
            } else if (isdefault && !payerId.equals(currentUserId)) {
                // 判断是否已经存在其他默认的收款人信息
                List<DynamicObject> defaultAccts = PayeeServiceHelper.getOtherDefaultAccountByPayerID(payerId,
                        model.getDataEntity().getPkValue(), false);
                if (defaultAccts.size() > 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("收款人已经存在默认的收款信息，不能再设置",
                            "BankCardManagementPlugin_0", "fi-er-formplugin", new Object[0]));
                    cancel = true;
                }
            }
        }
        // The cancel flag applies to whichever operation triggered this event, not only to save.
        args.setCancel(cancel);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        IDataModel dataModel = this.getModel();
        switch (propName) {
            case "payer":
                DynamicObject payer = (DynamicObject) propValue;
                // Clearing the payer clears both name fields as well.
                Object name = payer == null ? null : payer.get("name");
                dataModel.setValue("outpayer", name);
                dataModel.setValue("payeraccountname", name);
                break;
        }
    }
}
