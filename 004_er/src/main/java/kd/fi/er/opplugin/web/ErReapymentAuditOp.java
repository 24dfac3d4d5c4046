/*
 * On audit, sets billstatus to the string of ErBillStatusEnum.G for each bill that has at least
 * one recentry row. Bills with no rows keep their status. Both fields are loaded first, so the
 * transaction step can read the rows and write the status.
 */
package kd.fi.er.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.er.common.ErBillStatusEnum;

/**
 * 还款审核-操作插件
 */
public class ErReapymentAuditOp extends AbstractOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("recentry");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // 有收款分录的单据更新为 G 状态
        for (DynamicObject dataEntity : dataEntities) {
            // A single receipt row is enough to switch the status. An empty collection leaves the
            // bill unchanged.
            if (dataEntity.getDynamicObjectCollection("recentry").size() > 0) {
                dataEntity.set("billstatus", ErBillStatusEnum.G.toString());
            }
        }
    }
}
