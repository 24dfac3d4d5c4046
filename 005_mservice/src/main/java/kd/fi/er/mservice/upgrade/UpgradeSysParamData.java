/*
 * Runs after the upgrade SQL and rewrites stored system parameters of the er_loancheckparam form.
 * It selects rows whose FDATA text holds the ISMAPINVOICECLOUDIMAGE value "1". In each selected
 * row, the text "ISPAPERLESSREPORT":"0" is replaced by the same key with "1". The rewritten texts
 * are collected inside the result handler and written back in one batch keyed by FID.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeSysParamData implements IUpgradeService {
    private static Log logger= LogFactory.getLog(UpgradeSysParamData.class);
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        String selectSql = "SELECT S.FID, S.FDATA FROM T_BAS_SYSPARAMETER S ";
        // The LIKE pattern has wildcards, so it matches when FDATA contains that text.
        selectSql += "WHERE  S.FDATA LIKE '%\"ISMAPINVOICECLOUDIMAGE\":\"1\"%' AND S.FPARAMID =  ";
        selectSql += "(SELECT C.FID FROM T_BAS_SYSPARACONSOLE C WHERE C.FFORMID  = 'er_loancheckparam' )";
        // The console subquery limits both the read and the write to parameters owned by
        // er_loancheckparam.
        DB.query(DBRoute.of("sys"), selectSql,
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet resultSet) throws Exception {
                        // The update is keyed by the row id, so each
                        // batch entry writes its value only to its own row.
                        String updateSql = "UPDATE T_BAS_SYSPARAMETER S SET FDATA = ?  ";
                        updateSql += "WHERE  S.FID = ? AND S.FPARAMID =  ";
                        updateSql += "(SELECT C.FID FROM T_BAS_SYSPARACONSOLE C WHERE C.FFORMID  = 'er_loancheckparam' )";
                        List<Object[]> args = new LinkedList<>();
                        while (resultSet.next()) {
                            String data = resultSet.getString("FDATA");
                            // Only that exact quoted key and value pair is replaced. A row whose
                            // FDATA lacks it is still written back, unchanged.
                            data = StringUtils.replace(data, "\"ISPAPERLESSREPORT\":\"0\"","\"ISPAPERLESSREPORT\":\"1\"");
                            args.add(new Object[]{data, resultSet.getObject("FID")});
                        }
                        // No update is issued when no row matched.
                        if (!args.isEmpty()){
                            DB.executeBatch(DBRoute.of("sys"), updateSql, args);
                        }
                        return null;
                    }
                });
        // The method returns null rather than an UpgradeResult, so it reports no log text.
        return null;
    }

}
