/*
 * Checks statement records before an invoice request. Each must be balanced (isbalance "1" or "3")
 * and audited (billstatus "C"). When the current user's company requires the trip reimbursement to
 * be approved first, its linked approval flag must also be set. Each failed check adds one message
 * and skips the later checks for that record.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 对账单支持先报销后开票-单据校验器
 * 判断当前公司是否启用“开关：开票申请是否必须在差旅报销单审批通过之后才能开始”
 */
public class StatementInvoiceAfterReimburseValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String isBalance = dynamicObject.getString("isbalance");
            // A null or blank isbalance fails here, as does any value other than "1" or "3".
            if (!StringUtils.isNotBlank(isBalance)
                    || !("1".equals(isBalance) || "3".equals(isBalance))) {
                // 失败原因：选中记录未对平，不能完成开票
                this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：选中记录未对平，不能完成开票", "StatementInvoiceAfterReimburseValidator_2", "fi-er-opplugin",
                        new Object[]{}));
                continue;
            }
            String billStatus = dynamicObject.getString("billstatus");
            if (!"C".equals(billStatus)) {
                // 失败原因：选中记录未审核，不能完成开票
                this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：选中记录未审核，不能完成开票", "StatementInvoiceAfterReimburseValidator_1", "fi-er-opplugin", new Object[]{}));
                continue;
            }

            // The company comes from the current user, not from the record, so the switch is the
            // same for every record in the batch even though it is looked up again per record.
            Long companyId = CommonServiceHelper.getCompanyIdByUserId(CommonServiceHelper.getCurrentUserID());
            int enableValue = ErCommonUtils.getEnableInvoiceAfterReimburse(companyId);
            boolean isAudit = dynamicObject.getBoolean("allorderbase.isapprove");
            // Only a switch value of exactly 1 enforces the approval check.
            if(!isAudit && 1 == enableValue){
                // 失败原因：差旅报销单还未审批通过，不能完成开票申请
                this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：差旅报销单还未审批通过，不能完成开票申请", "StatementInvoiceAfterReimburseValidator_0", "fi-er-opplugin", new Object[]{}));
            }

        }
    }
}
