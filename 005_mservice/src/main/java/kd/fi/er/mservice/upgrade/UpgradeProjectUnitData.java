/*
 * Sets FWLUNIT and FWLTYPE on every project application bill header from an entry row of the same
 * bill. Two whole-table updates do this, one for each column.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 将立项单单头的往来单位、往来类型更新为分录第一行的往来单位、往来类型
 */
public class UpgradeProjectUnitData implements IUpgradeService {
    private static Log logger = LogFactory.getLog(UpgradeProjectUnitData.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog(ResManager.loadKDString("开始升级。。。将立项单单头往来单位改为分录第一行",
                "UpgradeProjectUnitData_0", "fi-er-mservice", new Object[0]));
        // The subquery returns one entry row with the same FID. A bill with no entries gets NULL,
        // because an empty scalar subquery yields NULL.
        String updateSql = "UPDATE T_ER_APPLYPROJECTBILL B SET FWLUNIT = (SELECT TOP 1 E.FENTRYWLUNIT FROM T_ER_APPLYPROJECTENTRY E WHERE E.FID = B.FID )";
        DB.update(DBRoute.of("er"),updateSql);
        // The type column follows the same rule in its own statement, with its own TOP 1 row.
        updateSql = "UPDATE T_ER_APPLYPROJECTBILL B SET FWLTYPE = (SELECT TOP 1 E.FENTRYWLTYPE FROM T_ER_APPLYPROJECTENTRY E WHERE E.FID = B.FID )";
        DB.update(DBRoute.of("er"),updateSql);
        result.setLog(ResManager.loadKDString("历史数据升级完成",
                "UpgradeProjectUnitData_1", "fi-er-mservice", new Object[0]));
        return result;
    }

}
