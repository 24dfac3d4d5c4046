/*
 * Copies every non-zero expense item reference in T_ER_REIMCTLDEPT_RELATION into
 * T_ER_REIMCTL_EXPENSEITEMS, one row per source row, each with a newly generated primary key. All
 * rows are read first, then keys are generated in one call sized by the row count and written into
 * each row. The rows are inserted as one batch, and success is always reported.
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
import kd.bos.servicehelper.DBServiceHelper;

/**
 * 历史数据迁移
 */
public class UpgradeReimctlExpenseitemsServiceImpl implements IUpgradeService {


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        String selectSql = "" +
                "SELECT FID,FEXPENSEITEMID FROM T_ER_REIMCTLDEPT_RELATION WHERE FEXPENSEITEMID !=0 " +
                "";

        DB.query(DBRoute.of("er"), selectSql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                String insertSql = "INSERT INTO T_ER_REIMCTL_EXPENSEITEMS (FPKID,FID,FBASEDATAID) VALUES (?,?,?) " +
                        "";
                List<Object[]> args = new LinkedList<>();
                while (resultSet.next()) {
                    // The 0 in the first slot is a placeholder that the loop below replaces,
                    // because the key count is known only after every row has been read.
                    args.add(new Object[]{
                            0,
                            resultSet.getLong("fid"),
                            resultSet.getLong("fexpenseitemid")
                    });
                }
                //批量id生成器
                long[] PKids = DBServiceHelper.genLongIds("t_er_entrustreimbursescop", args.size());
                for (int i = 0; i < args.size(); i++) {
                    args.get(i)[0] = PKids[i];
                }
                // When no rows match, nothing is inserted and the keys generated for a count of
                // zero go unused.
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), insertSql, args);
                }
                return null;
            }
        });
        result.setSuccess(true);
        return result;
    }
}
