/*
 * Converts trip applications into trip reimbursement bills, fixing up each target bill after field
 * mapping. The query step loads the applicant, company, trip and currency fields, plus the trip
 * entry source id, from the source. For each target bill, afterFieldMapping reads these values
 * from the first source row and sets default accounts. It then adjusts the trip entries and, when
 * there are several, totals their amounts into the header. Last, it sets the multi-destination and
 * multi-traveler flags from the company's system parameters.
 */
package kd.fi.er.formplugin.botp;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 出差申请单下推出差报销单:标识
 */
@SuppressWarnings("unchecked")
@Deprecated
public class TripreqbillToTripreimbursebillConverPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        e.addSrcField("applier");
        e.addSrcField("company");
        e.addSrcField("vehicle");
        e.addSrcField("tripcurrency");
        e.addSrcField("tripday");
        e.addSrcField("currency");
        e.addSrcField("company");
        e.addSrcField("tripentrysourceid");
        e.addSrcField("mulwayto");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        BillEntityType targetEntityType = getTgtMainType();
        String targetEntityNumber = targetEntityType.getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            // The rows this target bill was built from; only the first one is read, so the list
            // must not be empty.
            List<DynamicObject> sourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

            DynamicObject targetBill = billDataEntity.getDataEntity();
            DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");

            DynamicObject srcRow0 = sourceBillRows.get(0);

            //获取申请人
            Long userId = (Long) srcfldPro.get("applier").getValue(srcRow0);

            //----------------------根据规则设置会计科目---------------
            BillRelateUtils.setDefaultAccount(userId, targetBill, billDataEntity);

            // Adjusting the trip entries comes before the sum below, so the header amount uses the
            // adjusted entries rather than the mapped ones.
            TripReimburseServiceHelper.adjuestTripEntrys(targetTripEntrys);

            // With one trip entry the mapped header amount stays unchanged; with more, null
            // amounts are skipped. For example, 200 and 300 give 500.
            if (targetTripEntrys.size() > 1) {
                BigDecimal amount = BigDecimal.ZERO;
                for (DynamicObject targetTripEntry : targetTripEntrys) {
                    BigDecimal tripAmount = targetTripEntry.getBigDecimal("tripamount");
                    if (tripAmount != null)
                        amount = amount.add(tripAmount);
                }
                targetBill.set("amount", amount);
            }
            // The company id of the first source row decides both flags below.
            Long compayId = (Long) srcfldPro.get("company").getValue(srcRow0);
            targetBill.set("ismulwayto", SystemParamterUtil.getTripEntryMulWayTo(compayId));
            targetBill.set("ismultravelers", SystemParamterUtil.getIsMulTravelers(compayId));
        }

    }

}
