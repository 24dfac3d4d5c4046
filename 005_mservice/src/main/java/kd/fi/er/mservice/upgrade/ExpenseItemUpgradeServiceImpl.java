/*
 * Runs the cross-database expense-item upgrade after the SQL scripts and hands back the result
 * map. The before-SQL phase does nothing.
 */
package kd.fi.er.mservice.upgrade;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.upgrade.UpgradeResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.fi.er.business.upgrade.UpgradeExpItemByCrossDatabase;

public class ExpenseItemUpgradeServiceImpl implements IUpgradeService{

	@Override
    public Map<String, Object> beforeExecuteSql(String version, String packageName, String upgradeAlgoKey, String upgradeProcessCode) {
		return null;
	}

	@Override
    public Map<String, Object> afterExecuteSql(String version, String packageName, String upgradeAlgoKey, String upgradeProcessCode) {
		// The result is created at warning level and logs once before and once after the upgrade
		// call.
		UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try{
        	result.setLog(ResManager.loadKDString("开始执行费用项目升级", "ExpenseItemUpgradeServiceImpl_0", "fi-er-mservice", new Object[0]));
        	new UpgradeExpItemByCrossDatabase().excute();
        	result.setLog(ResManager.loadKDString("费用项目升级执行完毕", "ExpenseItemUpgradeServiceImpl_1", "fi-er-mservice", new Object[0]));
        }catch(Exception e){
        	// Recording the failure on the result has no outward effect, because the KDException
        	// below replaces the return. The original exception is kept as the cause and its
        	// message appears after Error:.
        	result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});
        }
		return result.toMap();
	}

}
