/*
 * Shared base for cashier-integration write-back services that push payment results back to source
 * bills. A subclass turns the incoming operate value into an operation name through getCasOpration
 * and implements writeBack to run per-bill write-back services. It then calls saveWriteBackResult
 * to persist passing bills or collect their errors, and getOperationResult to fold the collected
 * errors into one OperationResult. saveWriteBackLog records an incoming request in
 * er_caswriteback_log.
 */
package kd.fi.er.mservice.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.integrationenum.CasWriteBackOperateEnum;
import kd.fi.er.mservice.bill.BusinessBillSynService;
import kd.fi.er.mservice.botp.writeback.AbstractWriteBackServcie;
import kd.fi.er.mservice.botp.writeback.result.ErWriteBackErrorInfo;

import org.apache.log4j.Logger;

public abstract class AbstractPayBillSynService implements BusinessBillSynService {

    /**
     * Keys of the incoming parameter map; OPERATE holds the raw operate value that is passed to
     * getCasOpration(String).
     */
    protected static final String OPERATE = "operate";
    protected static final String SOURCEPK = "sourcepk";
    protected static final String TARGETPK = "targetpk";

    /**
     * Maps each listed write-back enum constant to the operation name used downstream, e.g. PAY
     * becomes "payOrSync". A null enum or an unlisted constant returns null, which the subclass
     * treats as an unsupported operation.
     */
    protected String getCasOpration(CasWriteBackOperateEnum operateEnum) {
        String result = null;
        if (operateEnum != null) {
            switch (operateEnum) {
                case PAY:
                    result = "payOrSync";
                    break;
                case CANCELPAY:
                    result = "cancelPay";
                    break;
                case REFUND:
                    result = "refund";
                    break;
                case RENOTE:
                    result = "renote";
                    break;
                case PAYVALIDATE:
                    result = "payValidate";
                    break;
                case CANCELPAYVALIDATE:
                    result = "cancelPayValidate";
                    break;
                case CANCELREFUND:
                    result = "cancelRefund";
                    break;
                case CANCELREFUNDVALIDATE:
                    result = "cancelRefundValidate";
                    break;
                case CANCELRENOTE:
                    result = "cancelRenote";
                    break;
                case CANCELRENOTEVALIDATE:
                    result = "cancelRenoteValidate";
                    break;
                default:
                    break;

            }
        }
        return result;
    }

    /**
     * 转换为出纳集成的操作类型
     */
    protected String getCasOpration(String operate) {
        String result = null;
        // The raw value is resolved by getWriteOperateEnumByValue and then mapped by the enum
        // overload, so a null enum gives a null result.
        CasWriteBackOperateEnum operateEnum = CasWriteBackOperateEnum.getWriteOperateEnumByValue(operate);
        result = getCasOpration(operateEnum);
        return result;
    }

    /**
     * 反写主方法
     */
    protected abstract OperationResult writeBack(List<?> payBillList, String operateName);

    /**
     * 组装成功或者错误信息
     */
    protected OperationResult getOperationResult(boolean isSuccess, Map<String, Object> errCollection) {
        // Errors are reported only when the call failed and the map is non-empty. A failure with
        // an empty map gives an unsuccessful result with no error entries, and a success ignores
        // the map. errCollection must not be null when isSuccess is false.
        ValidateResultCollection validateResults = new ValidateResultCollection();
        if (!isSuccess && errCollection.size() > 0) {
            Iterator<Map.Entry<String, Object>> iterator = errCollection.entrySet().iterator();
            ValidateResult validateResult = new ValidateResult();
            List<OperateErrorInfo> operateErrors = new ArrayList<>(2);
            // The map's iteration order decides which value becomes the summary message; an empty
            // first value lets the next one be used.
            String firstError = "";
            while (iterator.hasNext()) {
                Map.Entry<String, Object> errEntry = iterator.next();
                if (StringUtils.isEmpty(firstError)) {
                    firstError = String.valueOf(errEntry.getValue());
                }
                OperateErrorInfo operateErrorInfo = new ErWriteBackErrorInfo();
                // Each key must be a decimal bill id, e.g. "1001" becomes pk 1001L; a non-numeric
                // key throws NumberFormatException.
                operateErrorInfo.setPkValue(Long.valueOf(errEntry.getKey()));
                operateErrorInfo.setTitle(ResManager.loadKDString("失败", "AbstractPayBillSynService_0", "fi-er-mservice", new Object[0]));
                operateErrorInfo.setLevel(ErrorLevel.Error);
                operateErrorInfo.setMessage(String.valueOf(errEntry.getValue()));
                operateErrors.add(operateErrorInfo);
            }
            validateResult.setAllErrorInfo(operateErrors);
            validateResult.setSuccess(isSuccess);
            validateResult.setMessage(firstError);
            // All errors go into one ValidateResult registered under an empty key.
            validateResults.addValidateError("", validateResult);
        }
        OperationResult operationResult = new OperationResult();
        operationResult.setValidateResult(validateResults);
        operationResult.setSuccess(isSuccess);
        return operationResult;
    }

    /**
     * 保存反写结果
     */
    protected final void saveWriteBackResult(boolean isSynWriteBack, AbstractWriteBackServcie synBackService, DynamicObject[] sourceBills, Map<String, Object> errorCodeCollection, Logger logger) {
        // A passing validation is persisted only when the operation is not validate-only. The
        // before hook runs, every bill gets a fresh modifytime, and the after hook runs once the
        // save is done. A failed validation copies the service's error map into
        // errorCodeCollection, and a same key overwrites the earlier entry. A passing
        // validate-only call saves nothing and records no error.
        if (isSynWriteBack && !isOnlyValidate(synBackService.getOperateName())) {
            logger.info("出纳集成,符合反写条件，保存反写结果->条件:" + isSynWriteBack + "\n内容" + "" + ":" + SerializationUtils.toJsonString(sourceBills));
            synBackService.beforeSaveWriteBackResult(sourceBills);
            Arrays.stream(sourceBills).forEach(e -> e.set("modifytime", new Date()));
            saveWriteBackResult(sourceBills, synBackService.getSrcEntityName());
            synBackService.afterSaveWriteBackResult(sourceBills);
        } else if (!isSynWriteBack && synBackService.getErrorCollection() != null) {
            errorCodeCollection.putAll(synBackService.getErrorCollection());
        }
    }

    /**
     * 判断是否仅仅是验证接口
     */
    private boolean isOnlyValidate(String operateName) {
        // Only PAYVALIDATE and CANCELPAYVALIDATE count as validate-only here, so the other
        // validate constants still lead to a save.
        CasWriteBackOperateEnum operateEnum = CasWriteBackOperateEnum.getWriteOperateEnumByValue(operateName);
        return CasWriteBackOperateEnum.CANCELPAYVALIDATE == operateEnum || CasWriteBackOperateEnum.PAYVALIDATE == operateEnum;
    }

    /**
     * 保存单据数据
     */
    private void saveWriteBackResult(DynamicObject[] sourceBills, String entityNumber) {
        // All bills are saved in one call before any message goes out. Afterwards, each bill whose
        // billstatus equals ErBillStatusEnum.G, ignoring case, triggers a message to its applier
        // under "er_cas_pay". Bills whose type has no billstatus property are skipped.
        SaveServiceHelper.save(sourceBills);
        for (DynamicObject sourceBill : sourceBills) {
            DynamicProperty property = sourceBill.getDynamicObjectType().getProperty("billstatus");
            if (null != property && (sourceBill.getString("billstatus")).equalsIgnoreCase(ErBillStatusEnum.G.toString())) {
                ErMessageServiceHelper.sendMessage(new DynamicObject[]{sourceBill}, entityNumber, "applier", "er_cas_pay");
            }

        }
    }

    /**
     * 出纳集成记录日志
     */
    void saveWriteBackLog(String operatetype, String targetBillType, Object param) {
        // Builds a new log row and saves it at once, whether or not the write-back later succeeds.
        DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType("er_caswriteback_log");
        DynamicObject object = new DynamicObject(dynamicObjectType);
        object.set("operatetype", operatetype);
        object.set("billtype", targetBillType);
        object.set("createtime", new Date());
        String paramJson = SerializationUtils.toJsonString(param);
        // requestparam keeps only the first 20 characters of the JSON, e.g. a 150-character
        // request stores characters 0 to 19, while requestparam_tag holds the full text.
        object.set("requestparam", paramJson.substring(0, Math.min(20, paramJson.length())));
        object.set("requestparam_tag", paramJson);
        SaveServiceHelper.save(new DynamicObject[]{object});
    }
}
