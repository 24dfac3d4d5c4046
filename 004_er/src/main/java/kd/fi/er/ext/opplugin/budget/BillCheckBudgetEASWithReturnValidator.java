/*
 * Runs the same per-bill external budget check as the plain validator, but calls the facade method
 * checkEASBillBudgetReturn and copies the over-budget flag it returns onto the bill. For each bill
 * it resolves the node number, builds the JSON payload, and calls the facade. It parses any
 * non-null response and writes isOverBudget into the bill's isoverbudget field. Failures become
 * error messages on the bill concerned, while errors outside the per-bill try are logged and
 * rethrown.
 */
package kd.fi.er.ext.opplugin.budget;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.isc.IscHelper;
import kd.fi.er.business.servicehelper.ErExceptionServiceHelper;

/**
 * 集成eas 支持返回超预算信息
 */
public class BillCheckBudgetEASWithReturnValidator extends AbstractValidator {
    /**
     * 预算集成 日志
     */
    private static final Log logger = LogFactory.getLog(BillCheckBudgetEASWithReturnValidator.class);

    /**
     * eas集成 预算检查实现，并且返回是否超预算给超预算标识
     */
    @Override
    public void validate() {
        try {
            ExtendedDataEntity[] billEntitys = this.getDataEntities();
            for (ExtendedDataEntity billEntity : billEntitys) {
                DynamicObject srcBill = billEntity.getDataEntity();
                //获取节点配置信息
                String number = IscHelper.getEasBgIscNumber(srcBill);
                try {
                    //构建传送数据JSON
                    String targetJson = IscHelper.buildTargetBillJson(srcBill, number);
                    //集成接口调用
                    Object response = IscHelper.doEASFacade("checkEASBillBudgetReturn", targetJson);
                    // A null response leaves isoverbudget unchanged and the bill passes without an
                    // error. Only a non-null response is parsed.
                    if (response != null){
                        // The response is parsed from its toString form. If that text is not a
                        // JSON object, the exception falls to the generic catch below, and the
                        // bill gets the budget-shortfall message.
                        JSONObject responseJson = SerializationUtils.fromJsonString(response.toString(),JSONObject.class);
                    //将是否超预算标记写入单据上
                    srcBill.set("isoverbudget",responseJson.getBoolean("isOverBudget"));
                    }
                } catch (KDBizException kdBizExcepetion) {
                    //记录日志
                    logger.info("EAS集成,苍穹单据进行EAS费用预算检查失败1:" + kdBizExcepetion.getMessage());
                    // The message of a business exception from payload building or the facade call
                    // is shown unchanged, and the bill's flag is not written.
                    addErrorMessage(billEntity, kdBizExcepetion.getMessage());
                    // Records the failure for this bill and goes on to check the next one.
                    continue;
                } catch (Exception exception) {
                    //记录日志
                    logger.info("EAS集成,苍穹单据进行EAS费用预算检查失败2:" + exception.getMessage());
                    // The stack trace is reduced by IscHelper.getExceptionDescription and appended
                    // to the localized prefix, using the same resource key as the plain EAS
                    // validator.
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
            // Errors raised outside the per-bill try, such as in the node-number lookup, abort the
            // remaining bills after logging.
            throw e;
        }
    }
}
