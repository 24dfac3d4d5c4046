/*
 * After write-back results are saved, runs the "wbsourcebill" operation on the er_prepaybill
 * records with the saved bills' primary keys, which its log messages describe as writing back
 * contract payment entries, and logs start, outcome and end.
 */
package kd.fi.er.mservice.botp.writeback;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PrePayBillWriteBackService extends DailyLoanBillWriteBackService {

    private static Log logger = LogFactory.getLog(ApplyPayBillWriteBackService.class);

    @Override
    public void afterSaveWriteBackResult(DynamicObject[] sourceBills) {

        Object[] pKids = Arrays.stream(sourceBills).map(v -> v.getPkValue()).toArray();
        logger.info("出纳集成,预付单反写合同付款条目开始,预付单ids:" + Arrays.toString(pKids));
        OperateOption option = OperateOption.create();

        OperationResult operationResult =
            OperationServiceHelper.executeOperate("wbsourcebill", "er_prepaybill", pKids, option);

        // A failed operation is only logged with its validation message; no exception is raised,
        // so the write-back results saved earlier stand.
        if (operationResult.isSuccess()) {
            logger.info("出纳集成,预付单反写合同付款条目成功!");
        } else {
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            logger.info("出纳集成,预付单反写合同付款条目失败,原因:" + validateResult.getMessage());
        }
        logger.info("出纳集成,预付单反写合同付款条目结束!");
    }

}
