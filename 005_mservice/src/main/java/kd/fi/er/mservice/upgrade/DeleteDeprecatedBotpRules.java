/*
 * Runs after the upgrade SQL and asks DeleteBotpRuleUtil to remove two groups of old write-back
 * rules. Each group is removed only if its own list of replacement rules is enabled. The
 * interface's default result is returned.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class DeleteDeprecatedBotpRules implements IUpgradeService {
    /**
     * Each new/delete pair is checked on its own, so the _pub pair is still handled when the first
     * pair is skipped.
     */
    private static final String[] newRules = new String[]{"586056808133594112", "586060989493971968", "599711623963228160", "599715282411337728"};
    private static final String[] deleteRules = new String[]{"285889123116402688", "312120158321758208", "348390632496070656"};
    private static final String[] newRules_pub = new String[]{"718662984444012544", "718675837620369408", "718682340838389760", "718689609290397696"};
    private static final String[] deleteRules_pub = new String[]{"1250575062386385920"};

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        DeleteBotpRuleUtil.deleteRules(newRules, deleteRules);
        DeleteBotpRuleUtil.deleteRules(newRules_pub, deleteRules_pub);
        return IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
    }
}
