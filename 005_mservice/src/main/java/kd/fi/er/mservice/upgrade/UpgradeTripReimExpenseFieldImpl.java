/*
 * Copies the business date and the cost attribution (expense item, cost company, cost department)
 * of each trip reimbursement bill that has a business date down into its trip entries and the
 * expense detail rows under them. afterExecuteSqlWithResult reads the ids of all bills and loads
 * the full bills in slices of BATCH_UPDATE_COUNT. It hands each slice to updateExpenseEntry, which
 * builds parameter rows and runs batched SQL UPDATEs on the "er" route. Bills with no business
 * date are logged and skipped, and the result log reports how many bill ids were read.
 */
package kd.fi.er.mservice.upgrade;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class UpgradeTripReimExpenseFieldImpl implements IUpgradeService {

    private static final Log log = LogFactory.getLog(UpgradeTripReimExpenseFieldImpl.class);

    /**
     * Slice size for loading bills; for example 2500 ids are loaded as slices starting at 0, 1000
     * and 2000, the last holding 500.
     */
    private final static int BATCH_UPDATE_COUNT = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setLog("upgrade UpgradeTripReimExpenseFieldImpl");

        // The filter 1=? bound to 1 matches every row, so this loads only the id of every trip
        // reimbursement bill; an empty result ends the upgrade early with a localized message.
        DynamicObject[] dailyReimBillIdDOs = BusinessDataServiceHelper.load(
            "er_tripreimbursebill",
            "id", new QFilter[] {QFilter.of("1=?", 1)});

        if (dailyReimBillIdDOs == null || dailyReimBillIdDOs.length <= 0) {
            result.setLog(
                ResManager.loadKDString("无差旅报销单", "UpgradeDailyReimExpenseEntryReimDeptField_0", "fi-er-mservice"));
            return result;
        }

        // The same ids as plain query rows; this collection drives the slicing loop and the count
        // written to the final log.
        DynamicObjectCollection tripReimBillIds = QueryServiceHelper
            .query("er_tripreimbursebill", "id", new QFilter[] {QFilter.of("1=?", 1)});

        if (tripReimBillIds == null || tripReimBillIds.size() < 1) {
            result.setLog(ResManager.loadKDString("无差旅报销单", "UpgradeTripReimExpenseFieldImpl_0", "fi-er-mservice"));
            return result;
        }

        // 分批加载，BATCH_UPDATE_COUNT条
        for (int i = 0; i < tripReimBillIds.size(); i += BATCH_UPDATE_COUNT) {

            // skip(i).limit(BATCH_UPDATE_COUNT) picks the current slice, so with i = 1000 it takes
            // the rows at positions 1000 to 1999 and keeps only their id values.
            Object[] ids = tripReimBillIds.stream().skip(i).limit(BATCH_UPDATE_COUNT).map(k -> k.get("id")).toArray();

            // Loads the complete bills for the slice so that the entry collections and referenced
            // objects read in updateExpenseEntry are populated.
            DynamicObject[] tripReimBillDOs = BusinessDataServiceHelper.load(ids,
                MetadataServiceHelper.getDataEntityType("er_tripreimbursebill"));

            updateExpenseEntry(tripReimBillDOs);
        }

        // The count is the number of bill ids read, so it includes bills that were skipped for
        // having no business date.
        result.setLog(
            String.format("%1$s%2$s%3$s", ResManager.loadKDString("共升级", "UpgradeTripReimExpenseFieldImpl_1", "fi-er-mservice"),
                tripReimBillIds.size(),
                ResManager.loadKDString("条差旅报销单", "UpgradeTripReimExpenseFieldImpl_2", "fi-er-mservice")));
        return result;
    }

    /**
     * Turns one slice of loaded bills into parameter arrays and runs its own batch updates. The
     * element order of each array must match the placeholders of the UPDATE it feeds.
     */
    private void updateExpenseEntry(DynamicObject[] tripReimBillDOs) {
        List<Object[]> headArgs = new LinkedList<>();
        List<Object[]> tripEntryArgs = new LinkedList<>();
        List<Object[]> entryArgs = new LinkedList<>();
        for (DynamicObject tripReimBillDO : tripReimBillDOs) {

            Date bizdate = tripReimBillDO.getDate("bizdate");
            if (bizdate == null) {
                log.info("UpgradeTripReimExpenseFieldImpl,多费用-历史数据升级,当前单据申请日期为空,"
                    + tripReimBillDO.getString("billno"));
                continue;
            }

            headArgs.add(new Object[] {bizdate, tripReimBillDO.getPkValue()});
            DynamicObjectCollection tripEntrys =
                tripReimBillDO.getDynamicObjectCollection("tripentry");

            // A bill with no trip entries adds nothing to the entry lists.
            if (null == tripEntrys || tripEntrys.size() < 1) {
                continue;
            }

            String billkind = tripReimBillDO.getString("billkind");

            DynamicObject costcompany = tripReimBillDO.getDynamicObject("costcompany");
            // A missing reference becomes 0L, so the UPDATE writes 0 rather than null. The cast
            // assumes the referenced object has a Long primary key; the same pattern repeats for
            // the other references.
            Long costcompanyId = costcompany == null ? 0L : (Long) costcompany.getPkValue();

            DynamicObject costdept = tripReimBillDO.getDynamicObject("costdept");
            Long costdeptId = costdept == null ? 0L : (Long) costdept.getPkValue();

            DynamicObject headexpenseitem = tripReimBillDO.getDynamicObject("headexpenseitem");
            Long headexpenseitemId = headexpenseitem == null ? 0L : (Long) headexpenseitem.getPkValue();

            for (int i = 0; i < tripEntrys.size(); i++) {

                DynamicObject tripEntry = tripEntrys.get(i);

                // Each trip entry of a dated bill gets the bill date, even when it has no expense
                // rows, because this row is added before the empty check below.
                tripEntryArgs.add(new Object[] {bizdate, tripEntry.getPkValue()});

                DynamicObject tripEntryCostcompany = tripEntry.getDynamicObject("entrycostcompany");
                Long tripEntryCostcompanyId =
                    tripEntryCostcompany == null ? 0L : (Long) tripEntryCostcompany.getPkValue();

                DynamicObject tripEntryCostdept = tripEntry.getDynamicObject("entrycostdept");
                Long tripEntryCostdeptId =
                    tripEntryCostdept == null ? 0L : (Long) tripEntryCostdept.getPkValue();

                DynamicObject tripEntryExpenseitem = tripEntry.getDynamicObject("tripexpenseitem");
                Long tripEntryExpenseitemId =
                    tripEntryExpenseitem == null ? 0L : (Long) tripEntryExpenseitem.getPkValue();

                DynamicObjectCollection expenseEntryDOs =
                    tripEntry.getDynamicObjectCollection("entryentity");

                if (expenseEntryDOs == null || expenseEntryDOs.size() < 1) {
                    continue;
                }

                for (int j = 0; j < expenseEntryDOs.size(); j++) {
                    DynamicObject entry = expenseEntryDOs.get(j);

                    // For billkind "1", expense rows take the head-level item, company and
                    // department. Otherwise they take the values of their own trip entry. In both
                    // branches the quota-control department is the head cost department.
                    if ("1".equals(billkind)) {

                        // 费用-关键性数据分录
                        entryArgs.add(new Object[] {bizdate, headexpenseitemId, costcompanyId, costdeptId,
                            costdeptId, entry.getPkValue()});
                    } else {
                        // Parameter order maps to FTRAVELHAPPENDATE, FTRAVELEXPENSEITEM,
                        // FTRAVELCOSTCOMPANY, FTRAVELCOSTDEPT, FTRAVELQUOTACTLDEPT and finally
                        // FDETAILID, which is the expense row's primary key.
                        entryArgs.add(new Object[] {bizdate, tripEntryExpenseitemId, tripEntryCostcompanyId,
                            tripEntryCostdeptId, costdeptId, entry.getPkValue()});
                    }
                }
            }
        }

        if (!headArgs.isEmpty()) {
        }
        if (!tripEntryArgs.isEmpty()) {
            // FENTRYID is matched against the trip entry primary key collected above.
            DB.executeBatch(DBRoute.of("er"),
                "UPDATE T_ER_REIMBURSETRIPENTRY SET FTRIPHAPPENDATE = ? WHERE FENTRYID = ? ;",
                tripEntryArgs);
        }
        if (!entryArgs.isEmpty()) {
            // One statement per expense row, matched on FDETAILID.
            DB.executeBatch(DBRoute.of("er"),
                "UPDATE T_ER_REIMBURSEENTRY SET FTRAVELHAPPENDATE = ?, FTRAVELEXPENSEITEM = ?, FTRAVELCOSTCOMPANY = ?, FTRAVELCOSTDEPT = ?, FTRAVELQUOTACTLDEPT = ? WHERE FDETAILID = ? ;",
                entryArgs);
        }

    }
}
