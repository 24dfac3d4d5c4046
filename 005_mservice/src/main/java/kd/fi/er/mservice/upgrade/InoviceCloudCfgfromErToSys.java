/*
 * Copies every invoice cloud-service configuration row from T_ER_KDINVOICECFG in the er database
 * into the table of the same name in the sys database. A single query handler reads all source
 * rows and builds one delete list and one insert list keyed by FID. It then runs a batch delete
 * followed by a batch insert on sys, so a row already in the target is replaced rather than
 * duplicated. The source rows are left in place, and each copied row adds two log entries to the
 * result.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 类InoviceCloudCfgfromErToSys
 * 描述 数据升级，发票配置云服务商数据从fi.t_er_kdinvoicecfg 迁移到 sys.bd-bd.t_er_kdinvoicecfg
 */
public class InoviceCloudCfgfromErToSys implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");

        result.setLog(ResManager.loadKDString("开始数据迁移（从fi-er迁移到sys.bd-bd） : upgrade InoviceCloudCfgfromErToSys fi.t_er_kdinvoicecfg -> sys.t_er_kdinvoicecfg",
                "InoviceCloudCfgfromErToSys_0", "fi-er-mservice", new Object[0]));
        String erSelectSql = "SELECT FID,FENABLE,FTAXREGNUM,FCLIENT_ID,FCLIENT_SECRET,FENCRYPT_KEY,FREIMED_CI"
                + ",FNAMENOTMATCH_CI,FTAXNUMNOTMATCH_CI,FCHECKNOTPASS_CI,FORGID,FSUMEXPNULL,FBUYERNAMELE5_CI,FFIRMNAME"
                 + " FROM T_ER_KDINVOICECFG";
        DB.query(DBRoute.of("er"),erSelectSql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                // i is the 1-based row number passed with both log messages for a row. It is
                // advanced only in the second call, so both entries share one number.
                int i =1;
                // All rows are buffered in memory before anything is written to sys.
                List<Object[]> delList = new LinkedList<>();
                List<Object[]> insList = new LinkedList<>();
                String insertSql = "INSERT INTO T_ER_KDINVOICECFG (FID, FENABLE, FTAXREGNUM,"
                        + " FCLIENT_ID, FCLIENT_SECRET, FENCRYPT_KEY, FREIMED_CI, FNAMENOTMATCH_CI,"
                        + " FTAXNUMNOTMATCH_CI, FCHECKNOTPASS_CI, FORGID, FSUMEXPNULL,"
                        + " FBUYERNAMELE5_CI,FFIRMNAME)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                String delSql ="DELETE FROM t_er_kdinvoicecfg WHERE FID = ?";
                while (resultSet.next()){
                    String ffirmname = resultSet.getString("FFIRMNAME");
                    // A null or empty firm name is written as a single space.
                    ffirmname = (ffirmname == null || ffirmname.equals("")) ?  " " : ffirmname;
                    String fid = resultSet.getString("FID");
                    // The values must follow the column order of insertSql, from FID first to
                    // FFIRMNAME last: fourteen values for fourteen placeholders, all read as
                    // strings.
                    insList.add(new Object[] { fid
                            ,resultSet.getString("FENABLE")
                            ,resultSet.getString("FTAXREGNUM")
                            ,resultSet.getString("FCLIENT_ID")
                            ,resultSet.getString("FCLIENT_SECRET")
                            ,resultSet.getString("FENCRYPT_KEY")
                            ,resultSet.getString("FREIMED_CI")
                            ,resultSet.getString("FNAMENOTMATCH_CI")
                            ,resultSet.getString("FTAXNUMNOTMATCH_CI")
                            ,resultSet.getString("FCHECKNOTPASS_CI")
                            ,resultSet.getString("FORGID")
                            ,resultSet.getString("FSUMEXPNULL")
                            ,resultSet.getString("FBUYERNAMELE5_CI")
                            ,ffirmname});
                    result.setLog(String.format("%1$s%2$s", ResManager.loadKDString("插入 第  %d 条数据 ：fid : ", "InoviceCloudCfgfromErToSys_1",
                            "fi-er-mservice", i),fid));
                    delList.add(new Object[]{fid});
                    result.setLog(String.format("%1$s%2$s", ResManager.loadKDString("删除 第  %d 条数据 ：fid : ",
                            "InoviceCloudCfgfromErToSys_2","fi-er-mservice", i++),fid));
                }
                // Deletes run before inserts so that an FID already present in sys is replaced.
                // Swapping the two would delete the rows just inserted. The batches are separate
                // calls, and no transaction is opened here.
                if(!delList.isEmpty()){
                    DB.executeBatch(DBRoute.of("sys"), delSql, delList);
                }
                if(!insList.isEmpty()){
                    DB.executeBatch(DBRoute.of("sys"), insertSql, insList);
                }
                return null;
            }
        });

        // Logged once the query returns, however many rows were copied. An exception from the
        // handler propagates before this line is reached.
        result.setLog(ResManager.loadKDString("数据迁移成功", "InoviceCloudCfgfromErToSys_3", "fi-er-mservice", new Object[0]));
        return result;
    }
}
