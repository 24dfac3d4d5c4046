/*
 * Hands travel-related bills to TripCommonUtil push methods after selected operations, choosing
 * what to send by entity number and operation key. initialize records both keys;
 * onPreparePropertys loads the fields that later steps read; onAddValidators attaches order-check
 * validators to some operations. afterExecuteOperationTransaction then routes each bill to one of
 * three handlers. Travel requests send an approve type and a sync status, reimbursements send only
 * a sync status, and vehicle bills send a sync status with the operation key.
 */
package kd.fi.er.opplugin.trip.dailybiz;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.validator.trip.dailybiz.TripReimburseCheckOrderValidator;
import kd.fi.er.validator.trip.dailybiz.TripReqCheckOrderValidator;

/**
 * 商旅集成的单据同步操作插件
 *
 */
public class SyncReqBillToTripOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(SyncReqBillToTripOp.class);
    /**
     * The name of the bill entity type, set in initialize. It stays null when billEntityType is
     * not a BillEntityType. The switches in the later hooks need it to be non-null, because a
     * switch on a null String throws NullPointerException.
     */
    private String entityNumber;
    /**
     * Read from the operation metadata in initialize. The nested switches on it need it to be
     * non-null for the same reason as entityNumber.
     */
    private String operateKey;

    @Override
    public void initialize(InitOperationArgs e) {
        super.initialize(e);
        IDataEntityType entityType = this.billEntityType;
        BillEntityType mainType = null;
        if (entityType instanceof BillEntityType) {
            mainType = (BillEntityType) entityType;
        }
        if (mainType != null) {
            this.entityNumber = mainType.getName();
        }
        Map<String, Object> opParameter = operateMeta;
        if (opParameter != null && opParameter.get("key") != null) {
            operateKey = (String) opParameter.get("key");
        }
        logger.info("商旅集成,申请单同步,业务单据是:" + entityNumber + ",业务操作是:" + operateKey);
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Travel requests need isloan and applier because handleReqBillSync reads them. Entities
        // not listed here add no extra fields.
        switch (entityNumber) {
            case "er_tripreqbill":
                fieldKeys.add("applier");
                fieldKeys.add("billno");
                fieldKeys.add("isloan");
                fieldKeys.add("ischange");
                break;
            case "er_tripreimbursebill":
                fieldKeys.add("tripentry");
                fieldKeys.add("entryentity");
                fieldKeys.add("ordernum");
                break;
            case "er_dailyvehiclebill":
                fieldKeys.add("applier");
                fieldKeys.add("billno");
                break;
            default:
                break;
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        List<AbstractValidator> validators = e.getValidators();
        // Travel requests get TripReqCheckOrderValidator on unaudit, closebill, invalidbtn and
        // unsubmit. Reimbursements get TripReimburseCheckOrderValidator on submit. Every other
        // entity and operation pair adds no validator.
        switch (this.entityNumber) {
            case "er_tripreqbill":
                switch (operateKey) {
                    case "unaudit":
                    case "closebill":
                    case "invalidbtn":
                    case "unsubmit":
                        validators.add(new TripReqCheckOrderValidator());
                        break;
                }
                break;
            case "er_tripreimbursebill":
                switch (operateKey) {
                    case "submit":
                        validators.add(new TripReimburseCheckOrderValidator());
                        break;
                }
                break;
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // For a travel request, submit sends checkIsVip with status 1, and audit sends
        // alreadyApproved with status 1. The reversing operations and tripchange send
        // alreadyApproved with status 2. Reimbursement submit sends status 2, while unsubmit and
        // invalidbtn send status 3. Vehicle audit sends status 1. Any other pair sends nothing.
        switch (this.entityNumber) {
            case "er_tripreqbill":
                switch (operateKey) {
                    case "submit":
                        handleReqBillSync(e, "checkIsVip", "1", operateKey);
                        break;
                    case "audit":
                        handleReqBillSync(e, "alreadyApproved", "1", operateKey);
                        break;
                    case "unaudit":
                    case "closebill":
                    case "invalidbtn":
                    case "unsubmit":
                    case "tripchange":
                        handleReqBillSync(e, "alreadyApproved", "2", operateKey);
                        break;
                    default:
                        break;
                }
                break;
            case "er_tripreimbursebill":
                switch (operateKey) {
                    case "submit":
                        handleReburseBillSync(e, "2");
                        break;
                    case "unsubmit":
                    case "invalidbtn":
                        handleReburseBillSync(e, "3");
                        break;
                }
                break;
            case "er_dailyvehiclebill":
                switch (operateKey) {
                    case "audit":
                        handleDailyVehicleBillSync(e, "1", operateKey);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void handleReqBillSync(AfterOperationArgs e, String approveType, String syncStatus, String operateKey) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Bills flagged isloan are skipped and never pushed.
            boolean isLoan = dynamicObject.getBoolean("isloan");
            if (isLoan) {
                logger.info("商旅集成,出差申请单同步,同步的单据为出差借款单");
                continue;
            }
            //校验申请人是否在免审批白名单中
            if ("er_tripreqbill".equalsIgnoreCase(entityNumber)
                    && "audit".equalsIgnoreCase(this.operateKey)) {
                // Only on audit of a travel request, the applier is checked against the
                // no-approval whitelist using type 1, and whitelisted appliers are skipped. This
                // requires applier to be set, because its key is read directly and cast to Long.
                DynamicObject userObject = dynamicObject.getDynamicObject("applier");
                Long userId = (Long) userObject.getPkValue();
                Boolean isNoApprova = CommonServiceHelper.noApprovaWhiteList(userId, "1");
                if (isNoApprova) {
                    continue;
                }
            }
            // The entity name passed is always er_tripreqbill, whatever entityNumber holds.
            TripCommonUtil.pushReqbillToMQ("er_tripreqbill", (Long) dynamicObject.getPkValue(), operateKey, approveType, syncStatus);
        }
    }

    private void handleDailyVehicleBillSync(AfterOperationArgs e, String syncStatus, String operateKey) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Every bill is pushed with the same status and operation key. There is no filtering
            // for vehicle bills.
            TripCommonUtil.pushDailyVehicleBillToMQ("er_dailyvehiclebill", (Long) dynamicObject.getPkValue(), operateKey, syncStatus);
        }
    }

    private void handleReburseBillSync(AfterOperationArgs e, String syncStatus) {
        DynamicObject[] dynamicObjects = e.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Reimbursements pass a null operation key and always use alreadyApproved as the
            // approve type. Only the sync status varies.
            TripCommonUtil.pushReqbillToMQ("er_tripreimbursebill", (Long) dynamicObject.getPkValue(), null,
                    "alreadyApproved", syncStatus);
        }
    }
}
