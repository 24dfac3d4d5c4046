/*
 * Guards the unsubmit (revoke) operation so that it only goes ahead for bills in an allowed
 * status. The rule depends on each bill's company. The validator reads that company's
 * audit-revocation system parameter. When the parameter is off, only status "B" may be revoked.
 * When it is on, "B" and "C" may be revoked. Any other bill gets an error message and is held
 * back.
 */
package kd.fi.er.opplugin.web;

import com.google.common.base.Objects;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.SystemParamterUtil;

public class BillUnSubmitValidator extends AbstractOperationServicePlugIn {
    /**
     * The validator reads company.id and billstatus, so both fields must be loaded here.
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("company");
        fieldKeys.add("billstatus");
    }



    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] tripReqBills = getDataEntities();
                for (ExtendedDataEntity billEntity : tripReqBills) {
                    DynamicObject tripReqData = billEntity.getDataEntity();
                    // The parameter is looked up per bill by its company id, so bills from
                    // different companies in one batch can follow different rules.
                    boolean isAuditRevocationBill = SystemParamterUtil.getIsAuditRevocationBill(tripReqData.getLong("company.id"));
                    // The two messages name "B" as the submitted status and "C" as in-audit. For
                    // example, with the parameter off and status "C", the first message is raised.
                    // With the parameter on and status "C", the bill passes. With the parameter on
                    // and status "A", the second message is raised.
                    if (!isAuditRevocationBill && !Objects.equal("B", tripReqData.get("billstatus"))){
                        this.addErrorMessage(billEntity, ResManager.loadKDString("只有提交状态的单据才可以撤销。", "BillUnSubmitValidator_2", "fi-er-opplugin", new Object[0]));
                    }else if(isAuditRevocationBill && !Objects.equal("B", tripReqData.get("billstatus")) && !Objects.equal("C", tripReqData.get("billstatus"))){
                        this.addErrorMessage(billEntity, ResManager.loadKDString("只有提交和审核中状态的单据才可以撤销。", "BillUnSubmitValidator_3", "fi-er-opplugin", new Object[0]));
                    }
                }
            }

        });
    }
}
