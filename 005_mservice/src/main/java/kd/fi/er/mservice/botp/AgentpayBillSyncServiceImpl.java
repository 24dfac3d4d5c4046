/*
 * Handles cashier agent-pay bill write-backs. execute logs the request, converts its operate
 * value, and passes the agent-pay bills found under "info" to writeBack. writeBack finds each
 * agent bill's upstream source bills through BFTrackerServiceHelper and picks a write-back service
 * per source entity. It then processes each source bill under a distributed lock, collecting
 * per-bill errors and one overall success flag. It builds one OperationResult and only then
 * updates reimbursement travel-order status for each source bill that was actually written back.
 */
package kd.fi.er.mservice.botp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.bean.ReimburseWriteTravelOrder;
import kd.fi.er.business.trip.dailybiz.TripReimWriteBackOrderUtil;
import kd.fi.er.mservice.botp.factory.WriteBackServiceFactory;
import kd.fi.er.mservice.botp.writeback.AbstractWriteBackServcie;

import org.apache.log4j.Logger;

/**
 * 出纳集成代发单反写上游业务单据
 *
 */
public class AgentpayBillSyncServiceImpl extends AbstractPayBillSynService {

    /**
     * Key under which the request carries the agent-pay bills, cast to an Object array of
     * DynamicObject.
     */
    protected static final String TARGET_BILL_LIST = "info";
    private static Logger logger = Logger.getLogger(AgentpayBillSyncServiceImpl.class);

    @Override
    public OperationResult execute(final Object synParam) {
        // Unchecked cast: synParam must be a Map, otherwise a ClassCastException is thrown.
        Map<String, Object> agentPayWbParam = (Map<String, Object>) synParam;
        // A null or empty request returns null rather than an OperationResult.
        if (agentPayWbParam == null || agentPayWbParam.size() < 1) {
            logger.info("出纳集成,代发单反写接口传参为空!");
            return null;
        }
        logger.info("出纳集成,cas代发单调用反写接口传参：" + SerializationUtils.toJsonString(agentPayWbParam));
        String operate = (String) agentPayWbParam.get(OPERATE);
        // 转换为出纳集成的操作类型
        String operation = getCasOpration(operate);
        // The request is logged before the operation check, so an unsupported operate is still
        // recorded, with a null operation type.
        saveWriteBackLog(operation, "cas_agentpaybill", synParam);
        // Runs before the null check below, so the "info" entry must already be an Object array; a
        // missing entry makes Arrays.asList throw.
        List agentBillList = new ArrayList<>(Arrays.asList((Object[]) agentPayWbParam.get(TARGET_BILL_LIST)));
        if (operation == null) {
            logger.info("出纳集成,出纳反写费用上游单据失败，原因是没有对用操作:-->" + operate);
            return null;
        }
        return writeBack(agentBillList, operation);
    }

    @Override
    protected OperationResult writeBack(List<?> payBillList, String operateName) {
        // One-element array so the lambda below can clear the flag; it starts true and only ever
        // moves to false.
        boolean[] isWbSuccess = {true};
        Map<String, Object> errorCodeCollection = new HashMap();
        List<ReimburseWriteTravelOrder> writeBackReimburseList = new ArrayList<>(10);
        payBillList.stream().forEach((v) -> {
            DynamicObject agentBill = (DynamicObject) v;
            String entityNumber = agentBill.getString("sourcebilltype");
            // Finds the upstream bills of this agent bill and keeps only the ids of the entity
            // named in its sourcebilltype.
            Map<String, HashSet<Long>> sourceBillMap = BFTrackerServiceHelper.findSourceBills("cas_agentpaybill", new Long[]{Long.valueOf(agentBill.getPkValue().toString())});
            Set<Long> sourceBillIds = (Set) sourceBillMap.get(entityNumber);
            // An agent bill with no such source bills, or with no write-back service for that
            // entity, is skipped with no error and leaves the success flag as it is.
            if (sourceBillIds == null || sourceBillIds.size() <= 0) {
                return;
            }

            AbstractWriteBackServcie synBackService = WriteBackServiceFactory.getInstance(entityNumber);
            if (synBackService == null) {
                return;
            }
            // The service is set up once with the operation and entity, then reused for every
            // source bill of this agent bill.
            synBackService.setOperateName(operateName);
            synBackService.setSrcEntityName(entityNumber);

            for (Long id : sourceBillIds) {
                QFilter filter = new QFilter("id", "=", id);
                // The lock is keyed by source bill id, so write-backs to the same bill run one at
                // a time; try-with-resources closes it.
                try (DLock lock = DLock.create("fi_er_cas_wb_" + id)) {
                    // Waits up to 10000 ms, that is 10 seconds, for the lock.
                    boolean lockFlag = lock.tryLock(10000L);
                    if (lockFlag) {
                        // Each bill is reloaded inside the lock with only the fields the service
                        // declares, so validation works on current data.
                        DynamicObject[] sourceBills = BusinessDataServiceHelper.load(entityNumber, synBackService.getSelectFileds(), filter.toArray());
                        DynamicObjectCollection entryCollection = agentBill.getDynamicObjectCollection("entry");
                        // The agent bill's entry rows and id are handed to the service to validate
                        // and apply the write-back to the loaded bills.
                        boolean isSynWriteBack = synBackService.getValidateResult(sourceBills, entryCollection, agentBill.getPkValue());
                        saveWriteBackResult(isSynWriteBack, synBackService, sourceBills, errorCodeCollection, logger);
                        // Bills queued here drive the travel-order status update after the loop;
                        // validate-only operations add nothing.
                        if (isSynWriteBack && !TripReimWriteBackOrderUtil.onlyValidate(operateName)) {
                            for (DynamicObject d : sourceBills) {
                                writeBackReimburseList.add(new ReimburseWriteTravelOrder(entityNumber, Long.valueOf(d.getLong("id")), d.getString("billstatus")));
                            }
                        }
                        // Once any bill fails, the flag stays false for the rest of the run.
                        if (isWbSuccess[0]) {
                            isWbSuccess[0] = isWbSuccess[0] && isSynWriteBack;
                        }
                    } else {
                        // A lock timeout records an error under the agent pay bill id, joined with
                        // ";" to earlier ones, and clears the success flag.
                        String errorCode = ResManager.loadKDString("获取锁失败", "AgentpayBillSyncServiceImpl_1", "fi-er-mservice", new Object[0]);
                        String errorKey = String.valueOf(agentBill.getPkValue());
                        errorCode = errorCodeCollection.get(errorKey) == null ? errorCode : errorCodeCollection.get(errorKey) + ";" + errorCode;
                        errorCodeCollection.put(errorKey, errorCode);
                        isWbSuccess[0] = false;
                    }
                } catch (Exception e) {
                    // Exceptions are logged, record an error under the agent pay bill id and
                    // clear the success flag.
                    logger.error(e.getMessage(), e);
                    String errorCode = String.valueOf(e.getMessage());
                    String errorKey = String.valueOf(agentBill.getPkValue());
                    errorCode = errorCodeCollection.get(errorKey) == null ? errorCode : errorCodeCollection.get(errorKey) + ";" + errorCode;
                    errorCodeCollection.put(errorKey, errorCode);
                    isWbSuccess[0] = false;
                }
            }
        });
        // The result is built from the collected errors before the travel-order updates run.
        OperationResult operationResult = getOperationResult(isWbSuccess[0], errorCodeCollection);
        for (ReimburseWriteTravelOrder travelOrder : writeBackReimburseList) {
            // A bill whose status is "G" after write-back sets its travel orders to "C"; any other
            // status sets "B".
            TripReimWriteBackOrderUtil.reimburseStatus(travelOrder.getEntityId(), travelOrder.getId(), ("G".equals(travelOrder.getBillStatus())) ? "C" : "B");
        }
        logger.info("出纳集成,调用反写接口返回结果为:\n->" + JSONObject.toJSONString(operationResult));
        return operationResult;
    }
}
