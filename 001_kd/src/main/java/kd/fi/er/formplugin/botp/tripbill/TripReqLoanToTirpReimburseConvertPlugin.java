/*
 * Runs after the base plugin's field mapping and, for each target bill of the target entity,
 * writes the bill's applier into the travelers field of its trip entries. Each source row from
 * ConvertSource is paired with the trip entry at the same index.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.fi.er.business.utils.BillRelateUtils;

/**
 * 差旅申请借款单 生成 差旅报销单
 * 将报销单申请人写入各行程行的行程人员（travelers）字段
 */
public class TripReqLoanToTirpReimburseConvertPlugin extends AbstractTripDefaultToReimburseConvertPlugin {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);

        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");

            List<DynamicObject> convertSourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

            // Iterates by source row count, so the i-th source row is matched to the i-th trip
            // entry; the applier is the same header value on every pass.
            for (int i = 0; i < convertSourceBillRows.size(); i++) {
                //报销单行程行
                DynamicObject targetTripEntry = targetTripEntrys.get(i);

                //报销单申请人
                DynamicObject traveler = targetBill.getDynamicObject("applier");

                // With no applier, the entry's travelers stay as the field mapping left them.
                if (traveler != null) {
                    DynamicObjectCollection travelerSet = BillRelateUtils.generateMultiPropValue(targetTripEntry, null, "travelers", traveler);

                    targetTripEntry.set("travelers", travelerSet);
                }
            }
        }
    }

}
