/*
 * Records when the trip standard control upgrade ran. It saves an er_stdconfig record whose key is
 * stdCtrlUpgradeDate and whose value is the current time, places the same time in the application
 * cache under that key, and reports success.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

public class UpgradeTripStdCtrlDataOfBill implements IUpgradeService {

    /**
     * The same key is used for the saved config record and for the cache entry.
     */
    private static final String stdCtrlUpgradeDate = "stdCtrlUpgradeDate1_0";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        DynamicObject upgradeConfig =
            new DynamicObject(MetadataServiceHelper.getDataEntityType("er_stdconfig"));
        // Milliseconds since the epoch. The record stores it as decimal text, while the cache
        // receives the Long value.
        Long upgradeStdDate = System.currentTimeMillis();
        upgradeConfig.set("key", stdCtrlUpgradeDate);
        upgradeConfig.set("value", String.valueOf(upgradeStdDate));
        upgradeConfig.set("desc", "trip standard control upgrade 1.0");
        SaveServiceHelper.save(new DynamicObject[] {upgradeConfig});
        ErCommonUtils.putKeyValueToAppCache(stdCtrlUpgradeDate, upgradeStdDate);
        result.setSuccess(true);
        return result;
    }

}
