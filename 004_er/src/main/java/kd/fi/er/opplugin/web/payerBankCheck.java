package kd.fi.er.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Flags every repayment bill whose payer bank (the header's payerbank) is set but disabled; a bill
 * with no bank passes.
 */
class payerBankCheck extends AbstractValidator {
    public void validate() {  // 单据校验
        // Every bill is checked, so one disabled bank flags only its own bill.
        ExtendedDataEntity[] dataEntitys = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject payerbank = dataEntity.getDataEntity().getDynamicObject("payerbank");
            // A bill with no bank is skipped before the enable flag is read.
            if (payerbank != null && !payerbank.getBoolean("enable")) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("付款方开户行已被禁用。", "payerBankCheck_0", "fi-er-opplugin"));
            }
        }
    }
}
