/*
 * Runs the expense-item related-bill upgrade after the SQL scripts and returns the result as a
 * map. No work is done before the scripts.
 */
package kd.fi.er.mservice.upgrade;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.upgrade.UpgradeResult;
import kd.bos.service.upgrade.IUpgradeService;
import kd.fi.er.business.upgrade.UpgradeExpitemRelatedBill;

public class ExpenseItemRelatedBillServiceImpl implements IUpgradeService{

	@Override
    public Map<String, Object> beforeExecuteSql(String version, String packageName, String upgradeAlgoKey, String upgradeProcessCode) {
		return null;
	}

	@Override
    public Map<String, Object> afterExecuteSql(String version, String packageName, String upgradeAlgoKey, String upgradeProcessCode) {
		// The result starts at warning level and gets a start log and a finish log around the
		// upgrade call.
		UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        try{
        	result.setLog(ResManager.loadKDString("开始执行费用项目关联单据升级", "ExpenseItemRelatedBillServiceImpl_0", "fi-er-mservice", new Object[0]));
        	new UpgradeExpitemRelatedBill().excute();
        	result.setLog(ResManager.loadKDString("费用项目关联单据升级执行完毕", "ExpenseItemRelatedBillServiceImpl_1", "fi-er-mservice", new Object[0]));
        }catch(Exception e){
        	// The error is written to the result, but the KDException thrown next means that
        	// result is never returned. The caller gets the exception with the message wrapped as
        	// Error:<message>.
        	result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            throw new KDException(e, BosErrorCode.sQL, new Object[]{String.format("Error:%s", e.getMessage())});
        }
		return result.toMap();
	}

}
