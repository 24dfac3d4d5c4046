/*
 * Before the upgrade SQL runs, finds the metadata table id of an entity whose key contains
 * er_loanbill_ds. It then deletes, in its own transaction, the bill-tracker rows in the sys
 * database that point at that table. When no entity matches or the table id is 0, nothing is
 * deleted.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class DeleteLoanBillDsRelationUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("开始删除借款报表关联配置相应数据");
        // The LIKE has wildcards on both sides, so it can match several entities. Only the first
        // row returned is used, in whatever order the database yields.
        String getTableIdSQL = "select ftableid from T_META_ENTITYINFO where fentitykey like '%er_loanbill_ds%'";
        // The handler returns null when there are no rows, which the tableId check below depends
        // on.
        Long tableId = DB.query(DBRoute.meta, getTableIdSQL, resultSet -> {
            if (resultSet.next()) {
               return resultSet.getLong("ftableid") ;
            }
            return null;
        });
        // 更新botp数据
        if (tableId != null && tableId != 0) {
            try {
                // The delete runs in a new transaction that the finally block closes. A failure on
                // close is kept as a suppressed error on the original one.
                TXHandle txHandle = TX.requiresNew();
                Throwable primaryError = null;
                try {
                    // 删除tracker
                    String deleteSQL = "delete from t_botp_billtracker where fttableid =" + tableId;
                    DB.execute(DBRoute.of("sys"), deleteSQL);
                } catch (Throwable error) {
                    primaryError = error;
                    throw error;
                } finally {
                    if (txHandle != null) {
                        if (primaryError != null) {
                            try {
                                txHandle.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            txHandle.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures are rethrown unchecked, so the upgrade step stops here.
                throw new RuntimeException(e);
            }
        }
        return IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
    }
}
