// Stand-in for the platform's IUpgradeService: a step the upgrade runner calls before and after it runs an
// application's SQL scripts of a version. Each hook does nothing unless the step overrides it.
package kd.bos.service.upgrade;

import java.util.Map;

public interface IUpgradeService {

    default Map<String, Object> beforeExecuteSql(String version, String packageName, String upgradeAlgoKey,
            String upgradeProcessCode) {
        return null;
    }

    default Map<String, Object> afterExecuteSql(String version, String packageName, String upgradeAlgoKey,
            String upgradeProcessCode) {
        return null;
    }

    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }
}
