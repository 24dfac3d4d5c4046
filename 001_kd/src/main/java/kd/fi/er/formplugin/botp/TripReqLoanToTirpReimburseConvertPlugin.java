/*
 * Adjusts the trip reimbursement bills produced when a loan-type trip application is pushed down,
 * after the platform has mapped fields. afterBuildQueryParemeter asks for extra source fields to
 * be loaded. afterFieldMapping then works on each target bill, using the first source row it came
 * from. For each bill it sets default accounts from the applicant and recomputes the header amount
 * from the trip entries when there are several. It also sets the multi-destination flag from the
 * source company's parameter.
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
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 出差申请单(借)下推出差报销单:(借)的标识
 */
public class TripReqLoanToTirpReimburseConvertPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(TripReqLoanToTirpReimburseConvertPlugin.class);

    /**
     * The body is empty and super is not called, so this plugin adds no row condition of its own.
     */
    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    	// 默认不进行分录过滤
    }

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // Registering these source fields makes them load with the source rows, so later mapping
        // steps can read them.
        e.addSrcField("from");
        e.addSrcField("to");
        e.addSrcField("vehicle");
        e.addSrcField("tripcurrency");
        e.addSrcField("tripday");
        e.addSrcField("currency");
        e.addSrcField("company");
        e.addSrcField("mulwayto");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        BillEntityType targetEntityType = getTgtMainType();
        String targetEntityNumber = targetEntityType.getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            // Each target bill records the source rows it was built from; the code reads only the
            // first and needs at least one to be present.
            List<DynamicObject> sourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

            //获取申请人
            DynamicObject srcRow0 = sourceBillRows.get(0);
            // The applicant is read through the mapped field properties and cast to Long before it
            // is passed to the account rule helper.
            Long userId = (Long) srcfldPro.get("applier").getValue(srcRow0);
            //----------------------根据规则设置会计科目---------------
            BillRelateUtils.setDefaultAccount(userId, targetBill, billDataEntity);

            DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");
            // The header amount is replaced only when there are two or more trip entries; with one
            // entry, the amount from field mapping is kept. Example: entries of 100, null and 50
            // give an amount of 150.
            if (targetTripEntrys.size() > 1) {
                BigDecimal amount = BigDecimal.ZERO;
                for (DynamicObject targetTripEntry : targetTripEntrys) {
                    BigDecimal tripAmount = targetTripEntry.getBigDecimal("tripamount");
                    if (tripAmount != null)
                        amount = amount.add(tripAmount);
                }
                targetBill.set("amount", amount);
            }

            // The first source row's company selects which system parameter value sets the
            // multi-destination flag on the target bill.
            Long compayId = (Long) srcfldPro.get("company").getValue(srcRow0);
            targetBill.set("ismulwayto", SystemParamterUtil.getTripEntryMulWayTo(compayId));

        }
    }

}
