/*
 * Fills fsourceapplybillid on the write-off entries of trip reimbursements with the internal id of
 * the application bill whose number they reference. A single query reads the id and number of each
 * application that a write-off entry points to. All pairs are collected in memory and applied in
 * one batch update matched on the bill number, and the number of pairs is logged.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 差旅报销单冲申请分录，新增上游源单ID
 */

public class UpgradeTripReimSourseBillIDServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey,
            String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setLog("差旅报销单冲申请分录新增上游源单ID的历史数据升级开始");

        DB.query(DBRoute.of("er"),
                "select fid,fbillno from t_er_reqbill a where a.fbillno in (select fapplybillno from t_er_reimbclearapplyentry b where b.fapplybillno <>' ')",
                new ResultSetHandler() {
                    @Override
                    public Object handle(final ResultSet resultSet) throws Exception {
                        int i = 1;

                        List<Object[]> updateList = new LinkedList<>();
                        String updateSql = "update t_er_reimbclearapplyentry  set fsourceapplybillid = ? where  fapplybillno = ?";
                        // The whole result is held in memory before the single batch, with no
                        // intermediate flushing.
                        while (resultSet.next()) {
                            Long billid = resultSet.getLong("fid");
                            String fbillno = resultSet.getString("fbillno");
                            updateList.add(new Object[] {billid, fbillno});
                        }
                        if (!updateList.isEmpty()) {
                            // Each pair updates every write-off row with that application number,
                            // so the logged count is the number of application bills, not the
                            // number of rows changed.
                            DB.executeBatch(DBRoute.of("er"), updateSql, updateList);
                            result.setLog("差旅报销单冲申请分录新增上游源单ID的历史数据共升级" + updateList.size() + "条");
                        } else {
                            result.setLog("差旅报销单冲申请分录新增上游源单ID的历史数据升级0条");
                        }

                        return null;
                    }
                });
        return result;
    }

}
