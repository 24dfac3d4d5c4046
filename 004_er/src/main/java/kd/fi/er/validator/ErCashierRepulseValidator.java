/*
 * Stops a cashier from rejecting a bill that is not in the approved status, or whose id appears as
 * sourcebillid in ai_daptracker, which the code treats as a generated voucher. Each message is
 * prefixed with the bill number.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.common.ErBillStatusEnum;

public class ErCashierRepulseValidator extends AbstractValidator {
    public void validate() {
        boolean flag = false;
        final ExtendedDataEntity[] dataEntitys = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            Object billPkId = dataEntity.getBillPkId();
            String billNo = dataEntity.getBillNo();
            String billStatus = dynamicObject.getString("billstatus");
            String errorMessage;
            // Compares the status text, ignoring case, with the string form of ErBillStatusEnum.E.
            if (!billStatus.equalsIgnoreCase(String.valueOf(ErBillStatusEnum.E))) {
                errorMessage = String.format("%1$s%2$s", billNo,
                        ResManager.loadKDString("该单据状态不是审核通过状态，无法打回。",
                                "ErCashierRepulseValidator_0", "fi-er-opplugin"));
                this.addErrorMessage(dataEntity, errorMessage);
            } else if (billPkId != null) {
                // 判断单据是否已生成凭证
                flag = QueryServiceHelper.exists("ai_daptracker",
                        new QFilter[]{new QFilter("sourcebillid", "=", billPkId)});

                if (flag) {
                    errorMessage = String.format("%1$s%2$s", billNo,
                            ResManager.loadKDString("该单据已经生成凭证，无法打回！",
                                    "ErCashierRepulseValidator_1", "fi-er-opplugin"));
                    this.addErrorMessage(dataEntity, errorMessage);
                }
            }
        }
    }
}
