/*
 * After the upgrade SQL, removes two further groups of old write-back rules through
 * DeleteBotpRuleUtil. Each group is gated on its own replacement rules being enabled, and the
 * default result is returned.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class DeleteDeprecatedBotpRules0909 implements IUpgradeService {
    private static final String[] newRules = new String[]{"586078620628323329", "586082873744854017", "586084440527113217", "586086339439528961"};
    private static final String[] deleteRules = new String[]{"382409695140319232", "382410713232117760", "382411885363924992"};
    /**
     * With one id here, the enablement of that single rule alone decides whether deleteRules_pub
     * is removed.
     */
    private static final String[] newRules_pub = new String[]{"718715423654459392"};
    private static final String[] deleteRules_pub = new String[]{"1422339713364259840"};

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        DeleteBotpRuleUtil.deleteRules(newRules, deleteRules);
        DeleteBotpRuleUtil.deleteRules(newRules_pub, deleteRules_pub);
        return IUpgradeService.super.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFileName);
    }
}
