/*
 * Backfills the reimbursement control department on the expense entries of every daily
 * reimbursement bill. All bill ids are loaded first. Full bills are then loaded in batches of
 * 1000, and each batch goes to updateExpenseItemEntry, which works out each entry's department and
 * writes it with one batch update.
 */
package kd.fi.er.mservice.upgrade;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * 日常费用报销单-费用分录回填报销控制部门
 */
public class UpgradeDailyReimExpenseEntryReimDeptField implements IUpgradeService {
    private static final int BATCH_UPDATE_COUNT = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setLog("upgrade UpgradeDailyReimExpenseEntryReimDeptField");
        // The filter 1=1 matches every bill; only ids are read here, and the full objects are
        // loaded per batch below.
        DynamicObject[] dailyReimBillIdDOs = BusinessDataServiceHelper.load("er_dailyreimbursebill", "id", new QFilter[]{QFilter.of("1=?", 1)});
        if (dailyReimBillIdDOs == null || dailyReimBillIdDOs.length <= 0) {
            result.setLog(ResManager.loadKDString("无费用报销单", "UpgradeDailyReimExpenseEntryReimDeptField_0", "fi-er-mservice", new Object[0]));
            return result;
        }
        for (int i = 0; i < dailyReimBillIdDOs.length; i += BATCH_UPDATE_COUNT) {
            // With 2500 bills the offsets are 0, 1000 and 2000, and the last batch holds 500.
            Object[] ids = Arrays.stream(dailyReimBillIdDOs).skip(i).limit(BATCH_UPDATE_COUNT).map(entity -> entity.getPkValue()).toArray();
            DynamicObject[] dailyReimBillDOs = BusinessDataServiceHelper.load(ids, MetadataServiceHelper.getDataEntityType("er_dailyreimbursebill"));
            updateExpenseItemEntry(dailyReimBillDOs);
        }
        // The count covers every bill loaded, including bills where no entry was updated.
        result.setLog(String.format("%1$s%2$s%3$s", ResManager.loadKDString("共升级", "UpgradeDailyReimExpenseEntryReimDeptField_1", "fi-er-mservice", new Object[0]), dailyReimBillIdDOs.length, ResManager.loadKDString("条费用报销单", "UpgradeDailyReimExpenseEntryReimDeptField_2", "fi-er-mservice", new Object[0])));
        return result;
    }

    private void updateExpenseItemEntry(DynamicObject[] dailyReimBillDOs) {
        List<Object[]> args = new LinkedList<>();
        for (DynamicObject dailyReimBillDO : dailyReimBillDOs) {
            DynamicObjectCollection expenseEntryDOs = dailyReimBillDO.getDynamicObjectCollection("expenseentryentity");
            DynamicObject companyDO = dailyReimBillDO.getDynamicObject("company");
            Long companyId = ErCommonUtils.getPk(companyDO);
            // A bill without a company is skipped entirely, because the department lookup needs
            // the company id.
            if (companyId != null) {
                for (int i = 0; i < expenseEntryDOs.size(); i++) {
                    DynamicObject deptDO = ReimburseControlUtils.getDeptReimbureControlOrg(companyId, dailyReimBillDO, expenseEntryDOs.get(i));
                    // An entry for which no department is found is left out.
                    if (deptDO != null) {
                        args.add(new Object[]{ErCommonUtils.getPk(deptDO), expenseEntryDOs.get(i).getPkValue()});
                    }
                }
            }
        }
        if (!args.isEmpty()) {
            // Only entries whose department is still null or 0 are updated, so existing values are
            // kept; the parameters are the department id and then the entry id, in placeholder
            // order.
            DB.executeBatch(DBRoute.of("er"), "UPDATE T_ER_EXPENSEDETAIL SET FREIMCTLDEPTID = ? WHERE FDETAILID = ? AND (FREIMCTLDEPTID IS NULL OR FREIMCTLDEPTID = 0);", args);
        }
    }
}
