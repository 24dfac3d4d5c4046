/*
 * Checks each bill in the batch by scanning every row of accountentry. Rows whose payerbank is set
 * but has enable false are collected by 1-based position. Each bill with such rows gets one error
 * message that lists all of them.
 */
package kd.fi.er.opplugin.publicbiz.bill.applypay;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

class payerBankCheck extends AbstractValidator {
    public void validate() {  // 单据校验
        ExtendedDataEntity[] dataEntitys = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            DynamicObjectCollection accountEntrys = dataEntity.getDataEntity().getDynamicObjectCollection("accountentry");
            // Row numbers start at 1 to match what users see. Rows with no payerbank are still
            // counted, so later numbers stay aligned.
            int index = 1;
            List<Integer> indexs = new ArrayList<>(); // 存储校验出错的行号
            for (DynamicObject accountEntry : accountEntrys) {
                DynamicObject payerbank=accountEntry.getDynamicObject("payerbank");
                if(payerbank !=null && !payerbank.getBoolean("enable")){
                    indexs.add(index);
                }
                index++;
            }
            if (!indexs.isEmpty()) {
                // The list [1, 3] prints as "[1, 3]". The regex strips the brackets and spaces to
                // give "1,3", and the comma is then swapped for a full-width one, giving "1，3".
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("收款信息第%s行中的开户银行已被禁用。",
                                "ApplyPayBillOP_1", "fi-er-opplugin",
                                new Object[]{indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，")}));
                // Moves on to the next bill, so later bills in the same batch are still
                // checked.
                continue;
            }
        }
    }
}
