/*
 * Initializes the reimbursement expense statistics by running SyncReimburseExpense.syncAll() and
 * then reporting success. An exception from that call is not caught here, so no result is returned
 * in that case.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.task.report.SyncReimburseExpense;

/**
 * 报销平台统计表T_ER_ERExpenseDatail数据初始化
 */
public class UpgradeErExpenseDatailData implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        SyncReimburseExpense.syncAll();
        result.setLog("UpgradeErExpenseDatailData success");
        result.setSuccess(true);
        return result;
    }
}
