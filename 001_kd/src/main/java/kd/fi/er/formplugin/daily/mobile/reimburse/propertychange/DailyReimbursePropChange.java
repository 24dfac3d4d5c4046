/*
 * Recomputes the daily reimbursement bill's loan write-off amounts. It hands the model to the
 * shared ContractUtil routine together with the daily bill's write-off field set.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.propertychange;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;

/**
 * 日常报销单(移动端)字段变化的联动计算
 */
public class DailyReimbursePropChange {

    /**
     * 重新计算所有借款核销行的本次冲账金额, following the bill's write-off type.
     */
    public static void refreshWriteOffAmount(IDataModel model) {
        ContractUtil.refreshWriteOffAmount(model, DailyReimburseWriteOffFields.getInstance());
    }
}
