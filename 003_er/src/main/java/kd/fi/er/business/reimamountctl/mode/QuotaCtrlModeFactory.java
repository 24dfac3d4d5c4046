/*
 * Turns the control-mode code on a quota parameter object into a new strategy object. A code of
 * "1" gives the employee strategy and "2" gives the department strategy. Any other code, null
 * included, throws a localized business exception. A null parameter object yields null.
 */
package kd.fi.er.business.reimamountctl.mode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;

/**
 * 额度管控策略工厂
 */
public class QuotaCtrlModeFactory {
    private QuotaCtrlModeFactory() {
    }

    public static QuotaCtrlMode getQuotaCtrlMode(QuotaAmountBO reimAmountBO) {
        if (reimAmountBO == null) {
            return null;
        }
        String ctrlMode = reimAmountBO.getCtrlMode();
        if ("1".equals(ctrlMode)) {
            return new EmpQuotaCtrlMode();
        } else if ("2".equals(ctrlMode)) {
            return new DeptQuotaCtrlMode();
        } else {
            throw new KDBizException(ResManager.loadKDString("费用项目的额度控制方式为“无控制”，数据有误，请修正。", "QuotaCtrlModeFactory_0", "fi-er-business"));
        }

    }
}
