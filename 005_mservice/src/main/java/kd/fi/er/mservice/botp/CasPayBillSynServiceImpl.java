/*
 * Applies payment bill (cas_paybill) events to the upstream bills named in each row, using an
 * entity-specific write-back service from WriteBackServiceFactory. execute takes the operation
 * from the first row, logs the request and hands all rows to writeBack. writeBack groups the rows
 * by source entity and then by target payment bill. Each target group runs in its own new
 * transaction: every source bill is locked, validated and written back, and a failure in any of
 * them rolls the group back and ends the call with an exception. Travel-order statuses of written
 * reimbursements are updated only after every group has finished.
 */
package kd.fi.er.mservice.botp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.bean.ReimburseWriteTravelOrder;
import kd.fi.er.business.trip.dailybiz.TripReimWriteBackOrderUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.mservice.botp.factory.WriteBackServiceFactory;
import kd.fi.er.mservice.botp.writeback.AbstractWriteBackServcie;

import org.apache.log4j.Logger;

/**
 * 出纳反写业务单据的实现类
 */
public class CasPayBillSynServiceImpl extends AbstractPayBillSynService {

    private static Logger logger = Logger.getLogger(CasPayBillSynServiceImpl.class);

    /**
     * Key of the row field that names the upstream entity; rows are grouped by it.
     */
    private static final String SOURCEENTITY = "sourceentity";

    @Override
    public OperationResult execute(Object synParam) {

        // Each list element is one write-back row, read below for operate, sourceentity, sourcepk
        // and targetpk.
        List<Map<String, Object>> payBillList = (List<Map<String, Object>>) synParam;

        if (payBillList == null || payBillList.size() < 1) {
            logger.info("出纳集成,付款单反写接口传参为空!");
            return null;
        }
        logger.info("出纳集成,cas付款单调用反写接口传参：" + SerializationUtils.toJsonString(payBillList));

        // Only the first row's operate is read, and all rows are processed with that same
        // operation.
        Map<String, Object> firstPayBill = payBillList.get(0);

        String operate = (String) firstPayBill.get("operate");
        String operation = getCasOpration(operate);
        // The request is logged even when operate maps to no operation and the call stops just
        // below.
        saveWriteBackLog(operation, "cas_paybill", synParam);
        if (operation == null) {
            logger.info("出纳集成,出纳反写费用上游单据失败，原因是没有对用操作:-->" + operate);
            return null;
        }
        return writeBack(payBillList, operation);
    }

    @Override
    protected OperationResult writeBack(List<?> payBillList, String operateName) {

        // String.valueOf turns a missing sourceentity into the text "null", which goes to the
        // factory like any other name. Groups whose name yields no service are skipped.
        Map<String, List<Map<String, Object>>> entryGroupOfEntityName = ((List<Map<String, Object>>) payBillList).stream()
                                                                                   .collect(Collectors.groupingBy(t -> String.valueOf(t.get(
                                                                                           SOURCEENTITY))));

        // Starts true and is only ever set to false. It is combined with the collected errors in
        // getOperationResult.
        boolean isWbSuccess = true;

        Map<String, Object> errorCodeCollection = new HashMap<>();

        // Cache key and lock key prefixes, each followed by a source bill id.
        String srcBillCacheTitle = "fi_er_cas_writeback_cache::";

        String srcBillLockTitle = "fi_er_cas_writeback_";

        // Filled across all groups but processed only after the loops, so no travel-order status
        // changes if writeBack leaves with an exception.
        List<ReimburseWriteTravelOrder> writeBackReimburseList = new ArrayList<>(10);

        for (Map.Entry<String, List<Map<String, Object>>> entry : entryGroupOfEntityName.entrySet()) {
            String entityNumber = entry.getKey();
            AbstractWriteBackServcie synBackService = WriteBackServiceFactory.getInstance(entityNumber);
            if (synBackService == null) {
                continue;
            }
            synBackService.setSrcEntityName(entityNumber);
            synBackService.setOperateName(operateName);

            Map<Long, List<Map<String, Object>>> entryGroupOfTargetBill =
                    entry.getValue().stream().filter(v -> v.get("targetpk") != null).collect(Collectors.groupingBy(t -> (Long) t.get("targetpk")));
            for (Map.Entry<Long, List<Map<String, Object>>> paramOfTargetBill : entryGroupOfTargetBill.entrySet()) {
                List<Map<String, Object>> writeBackParamList = paramOfTargetBill.getValue();

                Long targetPk = paramOfTargetBill.getKey();
                Set<Long> billIds = new HashSet<>();
                for (Map<String, Object> paramMap : writeBackParamList) {
                    Object sourceBillId = paramMap.get("sourcepk");
                    if (sourceBillId != null) {
                        billIds.add((Long) sourceBillId);
                    }
                }
                // A target with no sourcepk values has nothing to write back and opens no
                // transaction.
                if (billIds.isEmpty()) {
                    continue;
                }
                String selectFields = synBackService.getSelectFileds();

                List<String> cacheColl = new ArrayList<>();
                // TX.requiresNew gives each target group a separate transaction. A failure rolls
                // back only this group's writes, while groups finished earlier stay committed, and
                // the rethrown exception still ends writeBack.
                try (TXHandle txHandle = TX.requiresNew()) {
                    try {

                        boolean isSynWriteBack = true;
                        for (Long billId : billIds) {
                            String cacheKey = srcBillCacheTitle + billId;
                            String lockKey = srcBillLockTitle + billId;
                            // The distributed lock is per source bill and is closed at the end of
                            // that bill's iteration, not held for the whole transaction.
                            try (DLock dLock = DLock.create(lockKey)) {

                                // If the lock is not obtained, the bill number is fetched only to
                                // build the message. The error is recorded under the target id,
                                // and the exception rolls back this group.
                                boolean locked = dLock.tryLock(30000L);
                                if (!locked) {
                                    QFilter qFilter = new QFilter("id", "=", billId);
                                    DynamicObject sourceBill =
                                            QueryServiceHelper.queryOne(entityNumber, selectFields, new QFilter[]{qFilter});
                                    isWbSuccess = false;
                                    String billno = "";
                                    if (sourceBill != null) {
                                        billno = sourceBill.getString("billno");
                                    }
                                    String errorInfo = String.format(ResManager.getLocaleString("多张付款单据同时反写上游单据："
                                            + "%s"
                                            + "，网络繁忙，请稍后尝试或联系管理员。", "CasPayBillSynServiceImpl_0", "fi-er-mservice").getLocaleValue(),
                                             billno
                                                                    );
                                    errorCodeCollection.put(String.valueOf(targetPk), errorInfo);

                                    throw new KDException(new ErrorCode(




                                            "TXException",





                                            errorInfo
                                    ));
                                }
                                // 等待其他线程释放该单据的缓存
                                while (true) {
                                    // A bill written by another transaction stays in the app cache
                                    // until that transaction's finally block removes it, which
                                    // happens after its handle is closed. This loop keeps reading
                                    // the cache until the entry is gone, covering the gap between
                                    // that lock's release and the end of that transaction.
                                    DynamicObject o = ErCommonUtils.getKeyValueFromAppCache(cacheKey, DynamicObject.class);
                                    if (o == null) {
                                        break;
                                    }
                                }

                                DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(billId, entityNumber, selectFields);
                                if (sourceBill != null) {
                                    // isSynWriteBack is shared by all source bills of this target.
                                    // Once it is false, the && short-circuits, so
                                    // getValidateResult is not called for the remaining bills, and
                                    // they are reported as failed.
                                    isSynWriteBack =
                                            isSynWriteBack && synBackService.getValidateResult(new DynamicObject[]{sourceBill},
                                                    writeBackParamList, paramOfTargetBill.getKey()
                                                                                              );
                                    if (isWbSuccess) {
                                        isWbSuccess = isWbSuccess && isSynWriteBack;
                                    }
                                    saveWriteBackResult(isSynWriteBack, synBackService, new DynamicObject[]{sourceBill},
                                            errorCodeCollection, logger
                                                       );

                                    if (isSynWriteBack) {
                                        // Operations that TripReimWriteBackOrderUtil treats as
                                        // validation only do not touch the travel order.
                                        if (!TripReimWriteBackOrderUtil.onlyValidate(operateName)) {
                                            writeBackReimburseList.add(new ReimburseWriteTravelOrder(entityNumber, sourceBill.getLong(
                                                    "id")
                                                    , sourceBill.getString("billstatus")));
                                        }
                                        // Caching the loaded bill makes any other writer of this
                                        // bill wait in the loop above until this group's
                                        // transaction is over. The key is remembered so finally
                                        // can remove it.
                                        ErCommonUtils.putKeyValueToAppCache(cacheKey, sourceBill);
                                        cacheColl.add(cacheKey);

                                    }
                                }
                            } catch (Exception e) {
                                logger.error(e.getMessage(), e);
                                throw e;
                            }
                        }
                        // Any failed validation in this target group becomes an exception, so the
                        // whole group is rolled back.
                        if (!isSynWriteBack) {
                            throw new KDException(new ErrorCode(




                                    "TXException",





                                    ResManager.getLocaleString("同一事务里，存在反写失败的单据。", "CasPayBillSynServiceImpl_1", "fi" +
                                            "-er-mservice")
                                                                .getLocaleValue()
                            ));
                        }
                    } catch (Throwable t) {
                        logger.error(t.getMessage(), t);
                        // Marks the new transaction for rollback before rethrowing, so all writes
                        // of this target group are discarded.
                        txHandle.markRollback();
                        logger.info("同一事务里，存在反写失败的单据,数据进行回滚处理：", t);

                        throw t;
                    }
                } finally {
                    // Runs on success and failure alike, releasing anyone waiting on the cached
                    // bills of this group.
                    for (String cacheKey : cacheColl) {
                        ErCommonUtils.removeKeyFromAppCache(cacheKey);
                    }
                }
            }
        }
        // Reached only when no group threw. The errors collected per target are turned into the
        // returned result.
        OperationResult operationResult = getOperationResult(isWbSuccess, errorCodeCollection);
        logger.info("出纳集成,调用反写接口返回结果为:\n->" + JSONObject.toJSONString(operationResult));
        for (ReimburseWriteTravelOrder travelOrder : writeBackReimburseList) {
            TripReimWriteBackOrderUtil.reimburseStatus(travelOrder.getEntityId(), travelOrder.getId(),
                    "G".equals(travelOrder.getBillStatus()) ? "C" : "B");
        }
        return operationResult;
    }

}
