/*
 * Conversion plugin base for pushing trip bills down into reimbursement bills. It adds the source
 * fields that later steps read through the field-property map. After field mapping, it gives every
 * write-off apply row a generated id and walks each target bill. For each bill it sets header
 * flags from company parameters and reloaded source bills, and prepares mobile display data for
 * the write-off rows. Last, it hands entry filling to the subclass hook
 * initDefaultTargetEntryData, passing the generated ids through a shared map.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.botp.up.TripReqToTripReimburseSelectBillPlugin;

/**
 * Description:   下推报销单插件
 */
public abstract class AbstractTripBillToReimburseBotpPlugin extends AbstractConvertPlugIn  {


    private static final Log logger = LogFactory.getLog(AbstractTripBillToReimburseBotpPlugin.class);


    /**
     * Later steps read "id" and "tripentry.id" through the field-property map, so a field removed
     * here is no longer available to them.
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        e.addSrcField("applier");
        e.addSrcField("id");
        e.addSrcField("company");
        e.addSrcField("vehicles");
        e.addSrcField("tripcurrency");
        e.addSrcField("tripday");
        e.addSrcField("currency");
        e.addSrcField("mulwayto");
        e.addSrcField("tripentry.id");
        e.addSrcField("tripquotetype");
    }

    @Override
    public void afterFieldMapping(final AfterFieldMappingEventArgs e) {
        Long time = System.currentTimeMillis();
        String targetEntityNumber = this.getTgtMainType().getName();
        // 核销申请单ID
        ExtendedDataEntity[] writeOffEntry = e.getTargetExtDataEntitySet().FindByEntityKey("writeoffapply");
        // One id is drawn per write-off apply row across all target bills in the batch, so three
        // bills with two rows each draw six ids in a single call; the loop assigns them in the
        // order FindByEntityKey returned the rows.
        long[] PKs = DBServiceHelper.genLongIds("t_er_reimbclearapplyentry", writeOffEntry.length);
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();
        for (int index = 0; index < PKs.length; index++) {
            writeOffEntry[index].setValue("id", PKs[index]);
        }
        // The map is created once and reused for every bill, and each pass stores the whole id
        // array under "writeOffEntryId", not just this bill's ids.
        Map<String, Object> targetBillIdMap = new HashMap<>(2);

        for(ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            targetBill.getDataEntityState().setPushChanged(true);
            // ConvertSource holds the source rows merged into this target bill; both the header
            // step and the subclass hook read them through srcfldPro.
            List<DynamicObject> convertSourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            initTargetHeaderFieldMappingInfo(targetBill, srcfldPro, convertSourceBillRows);
            DynamicObjectCollection writeOffApplyEntity = targetBill.getDynamicObjectCollection("writeoffapply");
            // 主页显示
            List<String> billNumbers = writeOffApplyEntity.stream().map(v -> v.getString("applybillno")).collect(Collectors.toList());
            TripReqToTripReimburseSelectBillPlugin.setMobShowData(writeOffApplyEntity,billNumbers);
            targetBillIdMap.put("writeOffEntryId", PKs);
            // Runs after the header step, so entry filling sees the header as already set for this
            // bill.
            initDefaultTargetEntryData(targetBill, srcfldPro, convertSourceBillRows, targetBillIdMap);
        }
        logger.info("AbstractTripBillToReimburseBotpPlugin.afterFieldMapping 出差申请单下推耗费 {}", System.currentTimeMillis() - time);

    }

    /**
     * Each source row triggers its own loadSingle query by its source id, so a bill contributing
     * two rows is loaded twice. istravelers and iscurrency are only ever switched on here. If no
     * source bill has a flag set, the mapped value stays.
     */
    protected void initTargetHeaderFieldMappingInfo(DynamicObject targetBill, Map<String, DynamicProperty> srcfldPro, List<DynamicObject> convertSourceBillRows) {
        Long compayId = ErCommonUtils.getPk(targetBill.getDynamicObject("company"));
        targetBill.set("ismulwayto", SystemParamterUtil.getTripEntryMulWayTo(compayId));
        targetBill.set("ismultravelers", SystemParamterUtil.getIsMulTravelers(compayId));
        // Source bills whose istravelers values are false and true give a count of 1, which turns
        // the header flag on.
        long count = convertSourceBillRows.stream()
                .map(l -> BusinessDataServiceHelper.loadSingle(this.getSrcMainType().getName(), "istravelers", new QFilter[]{new QFilter("id", "=", srcfldPro.get("id").getValue(l))})
                        .get("istravelers")).collect(Collectors.toList()).stream().filter(e -> e.equals(true)).count();
        if (count > 0) {
            targetBill.set("istravelers", true);
        }
        // anyMatch stops querying at the first source bill whose iscurrency is true.
        if (convertSourceBillRows.stream().anyMatch(l -> BusinessDataServiceHelper.loadSingle(this.getSrcMainType().getName(), "iscurrency", new QFilter[]{new QFilter("id", "=", srcfldPro.get("id").getValue(l))})
                .getBoolean("iscurrency"))) {
            targetBill.set("iscurrency", true);
        }
    }

    protected abstract void initDefaultTargetEntryData(DynamicObject targetBill, final Map<String, DynamicProperty> srcfldPro, List<DynamicObject> convertSourceBillRows, Map<String, Object> targetBillIdMap);

    /**
     * Looks up the applier's id and lets BillRelateUtils set the default payment account on the
     * target bill.
     */
    protected void initDefaultPayAccount(DynamicObject targetBill, ExtendedDataEntity billDataEntity) {
        Long userId = ErCommonUtils.getPk(targetBill.getDynamicObject("applier"));
        BillRelateUtils.setDefaultAccount(userId, targetBill, billDataEntity);
    }
}
