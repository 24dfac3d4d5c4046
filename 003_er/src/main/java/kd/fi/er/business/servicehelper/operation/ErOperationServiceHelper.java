/*
 * Runs a form operation through the inherited executeOperate and turns a failed result into a
 * KDBizException. The exception text is built from the result's error and validation entries: the
 * single message when there is one, or up to five joined messages otherwise.
 */
package kd.fi.er.business.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @Description: 解析失败的错误信息
 *
 */
public class ErOperationServiceHelper extends OperationServiceHelper {

    /**
     * 解析错误消息的表单操作执行
     */
    public static OperationResult execOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult operationResult = executeOperate(operationKey, entityNumber, dataEntities, option);
        // Only a failed result throws; a successful one is returned to the caller unchanged.
        if (!operationResult.isSuccess()) {
            String msg = decodeErrorMsg(operationResult);
            throw new KDBizException(msg);
        }

        return operationResult;
    }

    /**
     * 解析错误消息
     */
    public static String decodeErrorMsg(OperationResult operationResult) {
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        String errMsg;
        // Error entries and successful keys are counted together, so one error plus one success
        // gives 2 and takes the multi-message path even though only one message exists.
        if ((errorInfos.size() + operationResult.getSuccessPkIds().size()) > 1) {
            errMsg = decodeMultiErrorMsg(operationResult);
        } else {
            if (!errorInfos.isEmpty()) {
                // The cast requires the single entry to be an OperateErrorInfo.
                OperateErrorInfo errorInfo = (OperateErrorInfo) errorInfos.get(0);
                errMsg = errorInfo.getMessage();
            } else {
                // With no error entries, the message falls back to the result's overall message.
                errMsg = operationResult.getMessage();
            }
        }

        return errMsg;
    }

    /**
     * 拼接前5条错误消息
     */
    public static String decodeMultiErrorMsg(OperationResult operationResult) {
        List<IOperateInfo> errorInfos = operationResult.getAllErrorOrValidateInfo();
        StringBuilder buf = new StringBuilder();
        int len = errorInfos.size();
        // Output is capped at the first five messages, each ending in a newline; with seven errors
        // only five appear, and with none the text is empty.
        for (int i = 0; i < 5 && i < len; ++i) {
            buf.append(errorInfos.get(i).getMessage()).append("\n");
        }

        return buf.toString();
    }
}
