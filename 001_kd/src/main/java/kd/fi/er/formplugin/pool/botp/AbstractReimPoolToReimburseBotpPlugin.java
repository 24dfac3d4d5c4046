package kd.fi.er.formplugin.pool.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 费用池转报销单的转换插件基类: the expense records become the target bill's expense rows. The target
 * bills are marked as pushed, and a subclass may name a cost department that replaces the mapped one
 * on the bill and its expense rows.
 */
public abstract class AbstractReimPoolToReimburseBotpPlugin extends AbstractConvertPlugIn {

    /**
     * 目标单据标识
     */
    protected abstract String getNumber();

    /**
     * 费用承担部门id; 0 keeps the department mapped from the records.
     */
    protected abstract long getCostDeptPkId();

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        long costDeptId = getCostDeptPkId();
        // The department is loaded once for all target bills. An id of 0 skips the load, and a
        // failed load also keeps the mapped department.
        DynamicObject costDept = costDeptId == 0L ? null : BusinessDataServiceHelper.loadSingleFromCache(costDeptId, "bos_org");
        // Only target entities with the key from getNumber are touched.
        for (ExtendedDataEntity billDataEntity : e.getTargetExtDataEntitySet().FindByEntityKey(getNumber())) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            // Every such bill has its data state flagged as push-changed, whether or not a
            // department replaces the mapped one.
            targetBill.getDataEntityState().setPushChanged(true);
            if (costDept != null) {
                targetBill.set("costdept", costDept);
                // Every expense row gets the same department object, whatever was mapped onto it.
                for (DynamicObject expenseEntry : targetBill.getDynamicObjectCollection("expenseentryentity")) {
                    expenseEntry.set("entrycostdept", costDept);
                }
            }
        }
    }
}
