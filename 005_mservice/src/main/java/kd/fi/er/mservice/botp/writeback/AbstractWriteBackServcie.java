/*
 * Base for write-back handlers that push payment results from cas_paybill and cas_agentpaybill
 * entries onto expense source bills. A caller sets the operation name and source entity, then
 * calls getValidateResult. That method sorts the target entries by amount, calls the subclass
 * writeBack for every pair of target entry and source bill, and collects per-target error messages
 * in a lazily created map. checkCanWriteBack and saveWriteBackRecord keep one record per target
 * entry in er_caswriteback, so an operation already applied to that entry can be detected.
 * beforeSaveWriteBackResult and afterSaveWriteBackResult are empty hooks that subclasses may
 * override.
 */
package kd.fi.er.mservice.botp.writeback;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.log4j.Logger;

public abstract class AbstractWriteBackServcie {
    private static Logger logger = Logger.getLogger(AbstractWriteBackServcie.class);
    /**
     * Read by ComparatorByAmount, so it must be set before getValidateResult sorts entries that
     * carry amounts.
     */
    private String operateName;
    private String srcEntityName;
    /**
     * Keyed by target bill id as a string; it stays null until the first error, so
     * getErrorCollection can return null.
     */
    private Map<String,Object> errorCollection;

    protected static final String SOURCEPK = "sourcepk";


    protected static final String SOURCEBILLID = "sourcebillid";

    protected static final String ISSUCCESS_AGENT ="e_issuccess";
    protected static final String ISSUCCESS  ="issuccess";

    /**
     * These operation names are compared by the comparator and by checkCanWriteBack, where the
     * validate names are treated as their pay and cancel-pay counterparts.
     */
    public static final String operate_payOrSync = "payOrSync";

    public static final String operate_cancelPay = "cancelPay";

    public static final String operate_payValidate = "payValidate";

    public static final String operate_cancelPayValidate = "cancelPayValidate";

    public static final String operate_renote = "renote";
    public static final String operate_refund = "refund";

    protected static final String IS_REFUND = "e_isrefund";


    public static final String operate_cancelRefund = "cancelRefund";
    public static final String operate_cancelRefundValidate = "cancelRefundValidate";

    public static final String operate_cancelRenote = "cancelRenote";

    public static final String operate_cancelRnoteValidate = "cancelRenoteValidate";

    protected static final String casPayBill = "cas_paybill";

    protected static final String casAgentPayBill = "cas_agentpaybill";

    public String getSrcEntityName() {
        return srcEntityName;
    }

    public void setSrcEntityName(String entryName) {
        this.srcEntityName = entryName;
    }

    /**
     * A second message for the same target id is appended after a semicolon: adding a and then b
     * for id 7 leaves 7 mapped to a;b.
     */
    protected void addErrorCode(String targetBillId,Object errorCode){
        if(errorCollection == null){
            errorCollection = new HashMap<String,Object>();
        }

        errorCode = errorCollection.get(targetBillId) == null
                ? errorCode : (errorCollection.get(targetBillId) + ";" + errorCode);

        errorCollection.put(targetBillId,errorCode);
    }

    public Map<String, Object> getErrorCollection() {
        return errorCollection;
    }

    public String getOperateName() {
        return operateName;
    }

    public void setOperateName(String operateName) {
        this.operateName = operateName;
    }

    public boolean getValidateResult(DynamicObject[] sourceBills,Collection tarBillEntryCollction,Object targetPkId){
        // If either input is empty, an error is recorded against the target id and the method
        // stops before any write-back.
        if(sourceBills.length < 1 || tarBillEntryCollction.size() < 1){
            addErrorCode(String.valueOf(targetPkId), ResManager.loadKDString("未找到源单或传递参数对应的下游分录不正确","AbstractWriteBackServcie_0", "fi-er-mservice", new Object[0]));
            return false;
        }

        // Entries are sorted ascending by amount first, so smaller payments are written back
        // before larger ones; each entry is then offered to every source bill in order.
        if(tarBillEntryCollction instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) tarBillEntryCollction).sort(new ComparatorByAmount());
            Iterator iterator = tarBillEntryCollction.iterator();

            while(iterator.hasNext()) {
                Object tarBillEntry = iterator.next();
                DynamicObject[] bills = sourceBills;
                int billCount = sourceBills.length;

                for(int i = 0; i < billCount; ++i) {
                    DynamicObject sourceBill = bills[i];

                    // The first false from a subclass aborts the whole pass and returns false;
                    // changes already made to earlier bills in memory are not undone here.
                    if (!writeBack(sourceBill, tarBillEntry, targetPkId)) {
                        return false;
                    }
                }
            }
        }else if(tarBillEntryCollction instanceof List) {

            ((List) tarBillEntryCollction).sort(new ComparatorByAmount());

            Iterator iterator = tarBillEntryCollction.iterator();

            while(iterator.hasNext()) {
                Object tarBillEntry = iterator.next();
                DynamicObject[] bills = sourceBills;
                int billCount = sourceBills.length;

                for(int i = 0; i < billCount; ++i) {
                    DynamicObject sourceBill = bills[i];

                    if (!writeBack(sourceBill, tarBillEntry, targetPkId)) {
                        return false;
                    }
                }
            }

        }else{
            // Any collection that is neither a DynamicObjectCollection nor a List is rejected with
            // a parse error.
            addErrorCode(String.valueOf(targetPkId), ResManager.loadKDString("参数解析不正确","AbstractWriteBackServcie_1", "fi-er-mservice", new Object[0]));
            return false;
        }

        return true;
    }

    protected abstract boolean writeBack(DynamicObject sourceBill, Object tarBillEntry,Object targetPkId);

    public abstract String getSelectFileds();

    public void beforeSaveWriteBackResult(DynamicObject[] sourceBills){

    }

    public void afterSaveWriteBackResult(DynamicObject[] sourceBills){

    }
    /**
     * Map entries are ordered by their amount key and DynamicObject entries by e_amount; if either
     * amount is missing, the pair counts as equal.
     */
    class ComparatorByAmount implements Comparator {
        ComparatorByAmount() {
        }

        public int compare(Object o1, Object o2) {
            BigDecimal b1 = null;
            BigDecimal b2 = null;
            if(o1 instanceof Map) {
                b1 = (BigDecimal)((Map)o1).get("amount");
                b2 = (BigDecimal)((Map)o2).get("amount");
            }else if(o1 instanceof DynamicObject) {
                b1 = ((DynamicObject)o1).getBigDecimal("e_amount");
                b2 = ((DynamicObject)o2).getBigDecimal("e_amount");
            }

            if (b1 != null && b2 != null) {
                // Both branches of the condition compare ascending.
                return AbstractWriteBackServcie.this.operateName.equals("payOrSync") || AbstractWriteBackServcie.this.operateName.equals("payValidate") ? b1.compareTo(b2) : b1.compareTo(b2);
            } else {
                return 0;
            }
        }
    }

    /**
     * Upserts the record for a target bill type, bill id and entry id. A new record gets a
     * creation time; an existing one only has its operation type and modify time replaced, so the
     * record holds the latest operation.
     */
    void saveWriteBackRecord(String operatetype, String targetBillType, Long targetBillId, Long entryId) {
        DynamicObject object = getWriteBackStatus( targetBillType, targetBillId, entryId);
        if (object == null) {
            DynamicObjectType dynamicObjectType = EntityMetadataCache.getDataEntityType("er_caswriteback");
            object = new DynamicObject(dynamicObjectType);
            object.set("operatetype", operatetype);
            object.set("billtype", targetBillType);
            object.set("targetbillid", targetBillId);
            object.set("targetentryid", entryId);
            object.set("createtime", new Date());
        } else {
            object.set("operatetype", operatetype);
            object.set("modifytime", new Date());
        }

        SaveServiceHelper.save(new DynamicObject[]{object});
    }

    boolean checkCanWriteBack(String operatetype, String targetBillType, Long targetBillId, Long entryId) {
        // Validate operations are folded into the real operation names, so validating a pay that
        // was already written back is refused too. With a stored payOrSync, a payValidate call
        // becomes payOrSync and returns false, while cancelPay returns true.
        if ("payValidate".equals(operatetype)) {
            operatetype = "payOrSync";
        } else if ("cancelPayValidate".equals(operatetype)) {
            operatetype = "cancelPay";
        }

        DynamicObject dynamicObject = getWriteBackStatus(targetBillType, targetBillId, entryId);
        // No record means the entry was never written back, so any operation is allowed.
        if (dynamicObject == null) {
            return true;
        } else {
            if (operatetype.equals(dynamicObject.getString("operatetype"))) {
                logger.error(String.format("operatetype: %s, targetbillid: %s, targetentryid: %s ,已反写", operatetype, targetBillId, entryId));
                return false;
            } else {
                return true;
            }
        }
    }

    private DynamicObject getWriteBackStatus(String targetBillType, Long targetBillId, Long entryId) {
        QFilter[] qFilters = new QFilter[]{new QFilter("targetbillid", "=", targetBillId), new QFilter("targetentryid", "=", entryId), new QFilter("billtype", "=", targetBillType)};
        String select = "operatetype, targetbillid, modifytime";
        // saveWriteBackRecord updates an existing record rather than adding one, which keeps a
        // single record per bill type, bill id and entry id for this lookup.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("er_caswriteback", select, qFilters);
        return dynamicObject;
    }

    String getBillType(Object tarBillEntryInfo) {
        // Agent pay entries arrive as DynamicObject and pay bill entries as maps, so the entry's
        // Java type decides the bill type.
        return tarBillEntryInfo instanceof DynamicObject ? "cas_agentpaybill" : "cas_paybill";
    }

    Long getEntryId(Object tarBillEntryInfo) {
        // Map entries must carry a Long under targetentrypk for the cast to hold.
        return (Long)(tarBillEntryInfo instanceof DynamicObject ? ((DynamicObject)tarBillEntryInfo).getPkValue() : ((Map)tarBillEntryInfo).get("targetentrypk"));
    }
}
