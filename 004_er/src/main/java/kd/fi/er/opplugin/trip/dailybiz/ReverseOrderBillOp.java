/*
 * Publishes one message per bill to the fi queue on the reverse.orderbill topic. Each message
 * carries the bill key, the operation key and two flags, isReimburse and isAudit. The operation
 * key is read once in initialize and looked up in two static tables to get the flags. The delete
 * operation publishes only from beforeExecuteOperationTransaction, with both flags false. Every
 * other key publishes after the transaction. For those, save and converttoh force both flags to
 * false, while converttoi and closebill force both to true.
 */
package kd.fi.er.opplugin.trip.dailybiz;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.messagepublish.ErMessagePublisher;

/**
 * 差旅报销单反写苍穹系统关联的订单
 *
 */
public class ReverseOrderBillOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(ReverseOrderBillOp.class);
    /**
     * Set in initialize from the operation metadata. It stays null when the metadata has no key.
     */
    private String operateKey;
    private static final String SUBMIT_OPERATE = "submit";
    private static final String UNSUBMIT_OPERATE = "unsubmit";
    private static final String INVALIDBTN_OPERATE = "invalidbtn";
    private static final String AUDIT_OPERATE = "audit";
    private static final String NOAPPROVAL_OPERATE = "noapproval";
    private static final String UNAUDIT_OPERATE = "unaudit";
    private static final String DISAUDIT_OPERATE = "unaudit";
    private static final String RE_OPERATE = "cashierrepulse";
    private static final Map<String, Boolean> isReimburseMap = new HashMap<>();
    private static final Map<String, Boolean> isAuditMap = new HashMap<>();

    static {
        //是否报销申请
        isReimburseMap.put(SUBMIT_OPERATE, Boolean.TRUE);
        // The tables are filled once here and only read afterwards. For example, submit maps to
        // isReimburse true and isAudit false, audit maps to both true, and cashierrepulse maps to
        // isReimburse true and isAudit false. Keys absent from the tables yield null flags unless
        // they are overridden later.
        isReimburseMap.put(UNSUBMIT_OPERATE, Boolean.FALSE);
        isReimburseMap.put(INVALIDBTN_OPERATE, Boolean.FALSE);
        isReimburseMap.put(AUDIT_OPERATE, Boolean.TRUE);
        isReimburseMap.put(NOAPPROVAL_OPERATE, Boolean.FALSE);
        isReimburseMap.put(UNAUDIT_OPERATE, Boolean.FALSE);
        isReimburseMap.put(DISAUDIT_OPERATE, Boolean.FALSE);
        isReimburseMap.put(RE_OPERATE, Boolean.TRUE);

        //是否已审核
        isAuditMap.put(SUBMIT_OPERATE, Boolean.FALSE);
        isAuditMap.put(UNSUBMIT_OPERATE, Boolean.FALSE);
        isAuditMap.put(INVALIDBTN_OPERATE, Boolean.FALSE);
        isAuditMap.put(AUDIT_OPERATE, Boolean.TRUE);
        isAuditMap.put(NOAPPROVAL_OPERATE, Boolean.FALSE);
        isAuditMap.put(UNAUDIT_OPERATE, Boolean.FALSE);
        isAuditMap.put(DISAUDIT_OPERATE, Boolean.FALSE);
        isAuditMap.put(RE_OPERATE, Boolean.FALSE);
    }

    @Override
    public void initialize(InitOperationArgs e) {
        super.initialize(e);
        // operateMeta is the operation metadata map supplied by the base plugin. If it is missing
        // or has no key, operateKey stays null, and every table lookup then returns null.
        Map<String, Object> opParameter = operateMeta;
        if (opParameter != null && opParameter.get("key") != null) {
            operateKey = (String) opParameter.get("key");
        }
        logger.info("差旅报销单反写苍穹系统关联的订单,业务操作是:" + operateKey);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject tripReimburseBill : dynamicObjects) {
            Map<String, Object> sendMsg = new HashMap<>();
            sendMsg.put("billId", tripReimburseBill.getPkValue());
            sendMsg.put("isReimburse", isReimburseMap.get(operateKey));
            sendMsg.put("isAudit", isAuditMap.get(operateKey));
            sendMsg.put("operateKey", operateKey);
            // These lists override the table values. For save there is no table entry, so without
            // this override both flags would be sent as null.
            if (Arrays.asList(new String[] {"converttoh", "save"}).contains(operateKey)) {
                sendMsg.put("isReimburse", false);
                sendMsg.put("isAudit", false);
            } else if (Arrays.asList(new String[] {"converttoi", "closebill"}).contains(operateKey)) {
                sendMsg.put("isReimburse", true);
                sendMsg.put("isAudit", true);
            }
            // Delete is skipped here because it was already published before the transaction.
            if (!"delete".equals(operateKey)) {
                ErMessagePublisher.publishMessageToMq("fi",
                    "fi.er.tripsync.tripReimburseBill.reverse.orderbill", sendMsg);
            }
        }


    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject tripReimburseBill : dynamicObjects) {
            Map<String, Object> sendMsg = new HashMap<>();
            sendMsg.put("billId", tripReimburseBill.getPkValue());
            sendMsg.put("isReimburse", isReimburseMap.get(operateKey));
            sendMsg.put("isAudit", isAuditMap.get(operateKey));
            sendMsg.put("operateKey", operateKey);
            // Only the delete operation publishes at this stage, always with both flags false.
            if ("delete".equals(operateKey)) {
                sendMsg.put("isReimburse", false);
                sendMsg.put("isAudit", false);
                ErMessagePublisher.publishMessageToMq("fi",
                    "fi.er.tripsync.tripReimburseBill.reverse.orderbill", sendMsg);
            }

        }

    }

}
