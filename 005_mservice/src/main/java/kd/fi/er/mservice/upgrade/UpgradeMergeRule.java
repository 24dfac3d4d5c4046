/*
 * Sets fisinvoice to 0 on every merge rule configuration row when
 * SystemParamterUtil.isAllowMergeSpanInvoice returns true for the root organization. The root
 * organization is the first view-01 structure node with parent id 0, ordered by long number.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.utils.SystemParamterUtil;

public class UpgradeMergeRule implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("start upgrade t_er_mergerulecfg");
        try {
            DB.query(DBRoute.of("sys"),
                     "select forgid  from T_ORG_Structure t where fparentid = 0  and fviewid = '01' order by flongnumber",
                     (resultSet) -> {
                // Only the first row is used; with no rows nothing is updated and the result still
                // reports success.
                if (resultSet.next()) {
                    Long forgid = resultSet.getLong("forgid");
                    boolean allowMergeSpanInvoice = SystemParamterUtil.isAllowMergeSpanInvoice(forgid);
                    if (allowMergeSpanInvoice) {
                        // The statement has no where clause, so it updates every rule row.
                        DB.update(DBRoute.of("er"), "update t_er_mergerulecfg set fisinvoice  = 0");
                    }
                }
                return null;
            });
            result.setLog("success");
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo("error:" + e);
        }
        return result;
    }
}
