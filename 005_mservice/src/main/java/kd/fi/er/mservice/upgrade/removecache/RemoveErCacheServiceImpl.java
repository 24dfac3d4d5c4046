/*
 * Upgrade hook that returns a warning-level log entry after SQL runs, plus a static helper that
 * evicts given keys from the "er" application cache.
 */
package kd.fi.er.mservice.upgrade.removecache;

import java.util.List;

import kd.bos.entity.cache.AppCache;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 删除费控相关缓存数据
 *
 */
public class RemoveErCacheServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // None of the method's parameters are read; the result is fixed.
        result.setEl("warning");
        result.setLog("execute remove er cache...");

        return result;
    }

    /**
     * Looks up the "er" cache per key; a null list throws NullPointerException.
     */
    public static void removeErCache(List<String> keys) {
        keys.forEach(key -> {
            AppCache.get("er").remove(key);
        });
    }

}
