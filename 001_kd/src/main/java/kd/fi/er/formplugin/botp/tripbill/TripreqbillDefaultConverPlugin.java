/*
 * Extends the request-to-reimbursement conversion for each target bill. After the parent's field
 * mapping, the bill gets order entries from genOrderEntrys. The distinct source bills are then
 * reloaded with only their trip entries' travelers and mulwayto values, and BillRelateUtils copies
 * both multi-value fields onto the target trip entries. The load time and the total time are
 * logged.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.BillRelateUtils;

/**
 * 出差申请单下推报销单默认转换插件：
 * 生成订单分录，并从源单带出行程人员与多程目的地
 */
public class TripreqbillDefaultConverPlugin extends TripreqbillToTripreimbursebillConverPlugin {

    private static final Log logger = LogFactory.getLog(TripreqbillDefaultConverPlugin.class);

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        // Start time for the total duration logged at the end of the method.
        Long time = System.currentTimeMillis();
        super.afterFieldMapping(e);

        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();

            List<DynamicObject> convertSourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

            // This runs before travelers are copied from the source, so the traveler ids it reads
            // from the target trip entries are the ones left by the field mapping.
            genOrderEntrys(billDataEntity, e.getFldProperties(), targetBill);

            // Several ConvertSource rows can come from one bill, so the ids are deduplicated; rows
            // from bills 10, 10 and 11 give [10, 11].
            Object[] sourceBills = convertSourceBillRows.stream().map(l ->
                            srcfldPro.get("id").getValue(l))
                    .distinct().collect(Collectors.toList()).toArray();

            Long time2 = System.currentTimeMillis();
            // The select list is limited to id and the three trip entry fields that the two copy
            // calls below need.
            DynamicObject[] sourceBillCollection = BusinessDataServiceHelper.load(getSrcMainType().getName(), (new StringBuilder()).append("id,").append("tripentry,").append("tripentry.travelers,").append("tripentry.mulwayto").toString(), new QFilter[]{new QFilter("id", "in", Arrays.stream(sourceBills).collect(Collectors.toList()))});

            logger.info("TripreqbillDefaultConverPlugin.afterFieldMapping 出差申请单下推 load 耗费 {}", System.currentTimeMillis() - time2);

            BillRelateUtils.getTargetTripentryMulFieldKeyInfoMutiBOTP("travelers", sourceBillCollection, getSrcMainType(), getTgtMainType(), targetBill);
            BillRelateUtils.getTargetTripentryMulFieldKeyInfoMutiBOTP("mulwayto", sourceBillCollection, getSrcMainType(), getTgtMainType(), targetBill);

        }

        logger.info("TripreqbillDefaultConverPlugin.afterFieldMapping 出差申请单下推耗费 {}", System.currentTimeMillis() - time);
    }

}
