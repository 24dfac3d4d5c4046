/*
 * Does the reverse filtering for a push to payables, dropping bills of companies whose payable
 * parameter is off. After conversion it copies the first detail row's core bill number to every
 * detail row of each generated payable.
 */
package kd.bos.ext.fi.er.botp.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public class PubReimburseToFinApConvertPlugin  extends AbstractPubReimburseConvertPlugin {

    @Override
    protected boolean getPayable(Map.Entry<Long, List<Object>> entry) {
        // This is true when the parameter is not "1", so only companies that have the parameter on
        // keep their bills in the push.
        return Boolean.FALSE.equals(getBoolParamResult(entry.getKey(),ISPUBLICREIM_TO_PAYABLE));
    }

    @Override
    protected String getFilterDesc() {
        return ResManager.loadKDString("申请公司未启用生成应付单参数，不能下推生成应付单", "PubReimburseToFinApConvertPlugin_0", "fi-er-formplugin", new Object[0]);
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only target entities with the key ap_finapbill are processed.
        ExtendedDataEntity[] entities = entitySet.FindByEntityKey("ap_finapbill");
        for (ExtendedDataEntity entity : entities) {
            DynamicObject finApBill = entity.getDataEntity();
            DynamicObjectCollection entries = finApBill.getDynamicObjectCollection("detailentry");
            if (null == entries || entries.isEmpty()) {
                continue;
            }

            // The first row is the source. If its value is missing or blank, the rows are left as
            // they are, which avoids overwriting them with empty text.
            String corebillno = entries.get(0).getString("corebillno");
            if (null == corebillno || corebillno.trim().isEmpty()) {
                continue;
            }
            for (DynamicObject entry : entries) {
                entry.set("corebillno", corebillno);
            }
        }
    }
}
