/*
 * Upgrade hook with no data work: after the upgrade SQL it returns a new UpgradeResult with
 * nothing set on it and ignores its arguments.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeBizInfoDataServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        return result;
    }
}
