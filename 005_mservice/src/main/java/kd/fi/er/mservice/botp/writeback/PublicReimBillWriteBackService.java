/*
 * Builds on the daily reimbursement write-back. It adds payamount to the loaded source fields and,
 * once results are saved, runs the "wbsourcebill" operation on the er_publicreimbursebill records
 * by primary key. The outcome is only logged: on failure, the summary validation message and then
 * every individual error or validation message are written.
 */
package kd.fi.er.mservice.botp.writeback;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PublicReimBillWriteBackService extends DailyReimBillWriteBackService {

    private static Log logger = LogFactory.getLog(PublicReimBillWriteBackService.class);

    /**
     * 查询源单字段集合
     */
    @Override
    public String getSelectFileds() {
        return "payamount," + super.getSelectFileds();
    }

    @Override
    public void afterSaveWriteBackResult(DynamicObject[] sourceBills) {
        logger.info("出纳集成,对公开始反写合同付款条目");
        // Keys are taken in array order from the bills just saved, so the operation targets
        // exactly those records.
        Object[] pkIds = Arrays.stream(sourceBills).map(DataEntityBase::getPkValue).toArray();
        OperateOption operateOption = OperateOption.create();
        OperationResult operationResult = OperationServiceHelper.executeOperate("wbsourcebill", "er_publicreimbursebill", pkIds, operateOption);

        if (operationResult.isSuccess()){
            logger.info("出纳集成,对公开始反写合同付款条目已完成");

        }else {
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            logger.info("出纳集成,对公报销单反写合同付款条目失败,原因:" + validateResult.getMessage());

            // Joins each error or validation message with a newline, so the log shows the detail
            // behind the summary message above.
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            StringBuilder stringBuffer = new StringBuilder();
            allErrorOrValidateInfo.forEach(error-> stringBuffer.append(error.getMessage()).append("\n"));
            logger.info("出纳集成,对公报销单反写合同付款条目失败,详细原因:" + stringBuffer);
        }
    }
}
