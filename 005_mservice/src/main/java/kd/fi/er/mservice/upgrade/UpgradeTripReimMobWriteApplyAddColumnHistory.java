/*
 * Back-fills travel fields and traveler rows for trip reimbursement entries that write off a
 * travel application. The first query joins each write-off row, by application bill number, to the
 * first trip entry (lowest fseq) of that application and copies its from/to place, dates and
 * vehicle into the row. The second query copies the travelers of that same first trip entry into
 * t_er_tripapplytravelers, but only for write-off rows that have no traveler rows yet. Both
 * handlers stream the result set and flush it in batches of MAX_SIZE.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 差旅报销单冲申请分录移动端填写申请新增字段 历史数据的升级
 */
public class UpgradeTripReimMobWriteApplyAddColumnHistory implements IUpgradeService {

    /**
     * Flush threshold shared by both result handlers.
     */
    private static final int MAX_SIZE = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        DBRoute er = DBRoute.of("er");

        // 将上游申请字段的数据填写到下游对应字段
        DB.query(er,
                "select bill.fbillno , FFromPlaceID,  FToPlaceID,  FStartDate,  Fenddate, FVehicle"
                        + " from  T_ER_ReqTripEntry entry inner join  t_er_reqbill bill  on entry.fid  = bill.fid "
                        + "inner join  t_er_reimbclearapplyentry apply on  bill.fbillno = apply.fapplybillno "
                        + "where  entry.fseq = (select min(fseq) fseq_min from T_ER_ReqTripEntry where fid=entry.fid group by fid )"
                        + " ;",
                new ResultSetHandler<Object>() {

                    @Override
                    public Object handle(ResultSet resultSet) throws Exception {
                        List<Object[]> updateObjs = new ArrayList<>(1000);
                        while (resultSet.next()) {
                            Object[] updateObj = new Object[6];
                            // Place ids are stored as the decimal text of the id. getLong returns
                            // 0 for SQL NULL, so a missing place becomes "0".
                            updateObj[0] = String.valueOf(resultSet.getLong("FFromPlaceID"));
                            updateObj[1] = String.valueOf(resultSet.getLong("FToPlaceID"));
                            updateObj[2] = resultSet.getTimestamp("FStartDate");
                            updateObj[3] = resultSet.getTimestamp("Fenddate");
                            updateObj[4] = resultSet.getString("FVehicle");
                            // The bill number is the last parameter because it feeds the WHERE
                            // clause. Every write-off row carrying that application number
                            // receives the same values.
                            updateObj[5] = resultSet.getString("fbillno");

                            updateObjs.add(updateObj);
                            // For example, 2300 result rows flush twice inside the loop, at 1000
                            // rows each, and the remaining 300 are flushed after the loop.
                            if (updateObjs.size() >= MAX_SIZE) {
                                // 分批更新
                                DB.executeBatch(er,
                                        "update t_er_reimbclearapplyentry  set fapplyfromcity  = ?, fapplytocity = ?, fapplystartdate = ?, fapplyenddate = ?, fapplyrvehicle  = ? where fapplybillno  = ?",
                                        updateObjs);
                                result.setLog("update 1000 record...");
                                updateObjs.clear();
                            }
                        }
                        // Writes the remainder that did not fill a whole batch.
                        if (!updateObjs.isEmpty()) {
                            DB.executeBatch(er,
                                    "update t_er_reimbclearapplyentry  set fapplyfromcity  = ?, fapplytocity = ?,fapplystartdate = ?, fapplyenddate = ?, fapplyrvehicle  = ? where fapplybillno  = ?",
                                    updateObjs);
                            result.setLog("update " + updateObjs.size() + " record...");
                        }
                        return null;
                    }
                });

        // 同行人新增时，默认与上游申请单同行人一致
        DB.query(er, "select bill.fbillno, writeapply.fentryid, base.fbasedataid " +
                        " from t_er_reqbillpartner base " +
                        " inner join  T_ER_ReqTripEntry entry on base.fentryid  = entry.fentryid" +
                        "   inner join  t_er_reqbill  bill on entry.fid = bill.fid " +
                        " inner join  t_er_reimbclearapplyentry writeapply on bill.fbillno  = writeapply.fapplybillno " +
                        "where  entry.fseq  = " +
                        "(select min(fseq) fseq_min from T_ER_ReqTripEntry where fid=entry.fid group by fid )" +
                        " and writeapply.fentryid not in (select fentryid from t_er_tripapplytravelers);"
                , new ResultSetHandler<Object>() {

                    @Override
                    public Object handle(ResultSet resultSet) throws Exception {
                        List<Object[]> insertObjs = new ArrayList<>(1000);
                        while (resultSet.next()) {
                            Object[] insertObj = new Object[3];
                            // Slot 0 is left empty here and filled with a generated primary key
                            // just before the insert.
                            insertObj[1] = resultSet.getLong("fentryid");
                            insertObj[2] = resultSet.getLong("fbasedataid");

                            insertObjs.add(insertObj);
                            if (insertObjs.size() >= MAX_SIZE) {
                                // 分批插入
                                long[] insPk = DBServiceHelper
                                        .genLongIds("t_er_tripapplytravelers", 1000);
                                // A full batch holds exactly MAX_SIZE rows, since the flush fires
                                // as soon as the list reaches 1000. The 1000 generated ids
                                // therefore cover every row.
                                for (int i = 0; i < insPk.length; i++) {
                                    insertObjs.get(i)[0] = insPk[i];
                                }
                                DB.executeBatch(er,
                                        "insert into t_er_tripapplytravelers (fpkid, fentryid, fbasedataid) VALUES(?, ?, ?)",
                                        insertObjs);
                                result.setLog("update 1000 record...");
                                insertObjs.clear();
                            }
                        }
                        if (!insertObjs.isEmpty()) {
                            // Generates exactly one id for each leftover row.
                            long[] insPk = DBServiceHelper
                                    .genLongIds("t_er_tripapplytravelers", insertObjs.size());
                            for (int i = 0; i < insertObjs.size(); i++) {
                                insertObjs.get(i)[0] = insPk[i];
                            }
                            DB.executeBatch(er,
                                    "insert into t_er_tripapplytravelers (fpkid, fentryid, fbasedataid) VALUES(?, ?, ?)",
                                    insertObjs);
                            result.setLog("update " + insertObjs.size() + " record...");
                        }
                        return null;
                    }
                });
        return result;
    }
}
