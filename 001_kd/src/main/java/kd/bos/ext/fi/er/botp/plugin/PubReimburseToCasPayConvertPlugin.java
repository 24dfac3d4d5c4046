/*
 * Drops bills from a push to a payment bill when their company has the payable parameter on, and
 * explains that such bills cannot be paid directly.
 */
package kd.bos.ext.fi.er.botp.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class PubReimburseToCasPayConvertPlugin extends AbstractPubReimburseConvertPlugin {

    @Override
    protected boolean getPayable(Map.Entry<Long, List<Object>> entry) {
        return getBoolParamResult(entry.getKey(), ISPUBLICREIM_TO_PAYABLE);
    }

    @Override
    protected String getFilterDesc() {
        return ResManager.loadKDString("申请公司已启用生成应付单参数，不能直接付款", "PubReimburseToCasPayConvertPlugin_0", "fi-er-formplugin", new Object[0]);
    }
}
