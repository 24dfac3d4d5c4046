/*
 * Checks each bill in the operation against an external budget service and blocks any bill whose
 * check fails. For each bill it resolves an integration node number, builds a JSON payload from
 * the bill with IscHelper, and calls the facade method checkEASBillBudget. A failure is attached
 * as an error message to that bill only, and the loop moves on. Errors raised outside the per-bill
 * try are logged and rethrown, which ends validation of the whole batch.
 */
package kd.fi.er.ext.opplugin.budget;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.isc.IscHelper;
import kd.fi.er.business.servicehelper.ErExceptionServiceHelper;

public class BillCheckBudgetEASValidator extends AbstractValidator {
    /**
     * 预算集成 日志
     */
    private static final Log logger = LogFactory.getLog(BillCheckBudgetEASValidator.class);

    /**
     * eas集成 预算检查实现
     */
    @Override
    public void validate() {
        try {
            ExtendedDataEntity[] billEntitys = this.getDataEntities();
            for (ExtendedDataEntity billEntity : billEntitys) {
                DynamicObject srcBill = billEntity.getDataEntity();
                //获取节点配置信息
                String number = IscHelper.getEasBgIscNumber(srcBill);
                // The inner try covers only payload building and the remote call, so a failure at
                // either step is reported against this bill alone.
                try {
                    //构建传送数据JSON
                    String targetJson = IscHelper.buildTargetBillJson(srcBill, number);
                    //集成接口调用
                    IscHelper.doEASFacade("checkEASBillBudget", targetJson);
                } catch (KDBizException kdBizExcepetion) {
                    //记录日志
                    logger.info("EAS集成,苍穹单据进行EAS费用预算检查失败1:" + kdBizExcepetion.getMessage());
                    // A business exception already carries a user-facing reason, so its message is
                    // used unchanged, with no prefix.
                    addErrorMessage(billEntity, kdBizExcepetion.getMessage());
                    // Moves on to the next bill, so every bill in the same batch is checked.
                    continue;
                } catch (Exception exception) {
                    //记录日志
                    logger.info("EAS集成,苍穹单据进行EAS费用预算检查失败2:" + exception.getMessage());
                    // Any other exception is reported as the localized budget-shortfall prefix
                    // followed, through %1$s%2$s, by a description that IscHelper derives from the
                    // full stack trace.
                    String detail = ErExceptionServiceHelper.getStackTrace(exception);
                    //返回给前端，阻断提交
                    addErrorMessage(billEntity, String.format("%1$s%2$s",
                            ResManager.loadKDString("预算不足,请联系管理员!详细信息为:",
                                    "BillCheckBudgetEASValidator_0", "fi-er-ext",
                                    new Object[]{}), IscHelper.getExceptionDescription(detail)));
                }
            }
        } catch (Exception e) {
            logger.error("EAS集成,苍穹单据进行EAS费用预算检查失败3:"
                    , e);
            // Rethrowing after logging means a failed node-number lookup stops validation of every
            // later bill instead of being attached to one bill.
            throw e;
        }
    }
}
