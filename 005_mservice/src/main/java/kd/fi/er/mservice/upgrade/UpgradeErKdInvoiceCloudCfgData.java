/*
 * Fills missing firm names in the invoice cloud configuration table from the firm name of each
 * row's organization. Rows are read from the er route, and each row with an empty name loads its
 * bos_org record. Non-blank organization names are collected as (name, fid) pairs. All pairs are
 * written in one batch update inside the same result-set handler, after the last row is read.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销平台发票云配置表t_er_kdinvoicecfg
 */
public class UpgradeErKdInvoiceCloudCfgData implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("upgrade invoicecfg");

        DB.query(DBRoute.of("er"), "select fid, forgid, ffirmname from t_er_kdinvoicecfg", new ResultSetHandler() {

            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List<Object[]> args = new LinkedList<>();
                while (resultSet.next()) {
                    // 如果ffirmname为空，从bos_org拿，然后set值为查询出来的ffirmname
                    long fid = resultSet.getLong("fid");
                    long forgid = resultSet.getLong("forgid");
                    String firmname = resultSet.getString("ffirmname");
                    // isEmpty matches only null or "", so a name made of spaces is kept as it is.
                    if (StringUtils.isEmpty(firmname)) {
                        DynamicObject orgDO = BusinessDataServiceHelper.loadSingle(forgid, "bos_org");
                        String firmNameFromOrg = orgDO.getString("ffirmname");
                        // Blank organization names are skipped, which leaves those rows unchanged.
                        if (StringUtils.isNotBlank(firmNameFromOrg)) {
                            args.add(new Object[]{firmNameFromOrg, fid});
                            result.setLog("更新t_er_kdinvoicecfg: ffirmname=" + firmNameFromOrg + ", fid=" + fid);
                        }
                    }
                }
                // Skipping an empty batch avoids an update call when no row needed a name.
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("er"), "update t_er_kdinvoicecfg set ffirmname=? where fid=?", args);
                }
                return null;
            }
        });

        result.setLog("remove Er Cache");

        return result;
    }
}
