/*
 * Handles write-back for payment application bills by reusing the daily loan handler's amount and
 * cancel checks and adding its own fields to the select list. After the source bills are saved, it
 * triggers the wbsourcebill operation first on the application bills. It then runs the same
 * operation on any public reimbursement bills that their account entries point to. Failures in
 * either operation are only logged and are not returned to the caller.
 */
package kd.fi.er.mservice.botp.writeback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class ApplyPayBillWriteBackService extends DailyLoanBillWriteBackService {

    private static Log logger = LogFactory.getLog(ApplyPayBillWriteBackService.class);

    @Override
    public void afterSaveWriteBackResult(DynamicObject[] sourceBills) {
        Object[] pKids = Arrays.stream(sourceBills).map(v -> v.getPkValue()).toArray(Object[]::new);
        logger.info("出纳集成,付款申请单反写合同付款条目开始,付款申请单ids:" + Arrays.toString(pKids));
        OperateOption option = OperateOption.create();
        // The second step, on reimbursement bills, runs only when this operation succeeds.
        OperationResult operationResult = OperationServiceHelper.executeOperate("wbsourcebill","er_applypaybill", pKids, option);
        Set<Object> recsrcbillid = new HashSet<>();
        if(operationResult.isSuccess()) {
            Arrays.stream(sourceBills).forEach(data->{
               DynamicObjectCollection accountentry = data.getDynamicObjectCollection("accountentry");
                // Ids are gathered into a set, so a reimbursement bill referenced by several
                // account entries is processed once.
                Set<Object> collect = accountentry.stream().map(v -> v.get("recsrcbillid")).collect(Collectors.toSet());
                recsrcbillid.addAll(collect);
            });
            // Filters the collected ids down to those that exist as public reimbursement bills,
            // since recsrcbillid is not limited to that type.
            DynamicObjectCollection pubColl = QueryServiceHelper.query( "er_publicreimbursebill","id",
                    new QFilter[]{new QFilter("id", "in", recsrcbillid)});
            if(pubColl.size()>0){
                Object[] pubids = pubColl.stream().map(v -> v.get("id")).toArray(Object[]::new);
                OperateOption operateOption = OperateOption.create();
                operationResult = OperationServiceHelper.executeOperate("wbsourcebill","er_publicreimbursebill", pubids, operateOption);
                if(operationResult.isSuccess()) {
                    logger.info("出纳集成,对公报销单反写费用合同台账成功！");
                }else {
                    ValidateResultCollection validateResult = operationResult.getValidateResult();
                    logger.info("出纳集成,对公报销单反写费用合同台账失败,原因:" + validateResult.getMessage());
                }
            }
            logger.info("出纳集成,付款申请单反写合同付款条目成功!");
        }else {
            ValidateResultCollection validateResult = operationResult.getValidateResult();
            logger.info("出纳集成,付款申请单反写合同付款条目失败,原因:" + validateResult.getMessage());
        }
        logger.info("出纳集成,付款申请单反写合同付款条目结束!");
    }

    @Override
    public String getSelectFileds() {
        // The extra fields are placed ahead of the loan handler's list, which itself ends with its
        // parent's fields.
        return "balanceamount,payamount,recsrcbillid,recsrcbilltype,accapproveamount,accapprovecurramount," + super.getSelectFileds();
    }


}
