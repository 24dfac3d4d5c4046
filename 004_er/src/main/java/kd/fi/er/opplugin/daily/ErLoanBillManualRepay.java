package kd.fi.er.opplugin.daily;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 借款单手动还款功能
 */
public class ErLoanBillManualRepay extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(ErLoanBillManualRepay.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("billstatus");
        fieldKeys.add("balanceamount");
        fieldKeys.add("returnedamount");
        fieldKeys.add("appliedreimburseamount");
        fieldKeys.add("approveamount");
        fieldKeys.add("ismanualrepay");
        fieldKeys.add("expeapproveamount");
        fieldKeys.add("expeapprovecurramount");
        fieldKeys.add("orgiexpebalanceamount");
        fieldKeys.add("expebalanceamount");
        fieldKeys.add("expehasreimamount");
        fieldKeys.add("expeorihasreimamount");
        fieldKeys.add("expusedamount");
        fieldKeys.add("exporiusedamount");
        fieldKeys.add("experepayamount");
        fieldKeys.add("expeorirepayamount");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator(){

            @Override
            public void validate() {
                ExtendedDataEntity[] billEntities = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntities) {
                    // The id is passed in a Long array to BFTrackerServiceHelper to find the
                    // bill's downstream bills, grouped by entity name.
                    Long billPkId = (Long)billEntity.getBillPkId();
                    DynamicObject bill = billEntity.getDataEntity();
                    // A failed status check does not skip the downstream check, so one bill can
                    // receive both messages.
                    if( !StringUtils.equals("G", bill.getString("billstatus")) ) {
                        this.addErrorMessage(billEntity, ResManager.loadKDString("非已付款状态单据, 无需手动还款!", "ErLoanBillManualRepay_0", "fi-er-opplugin"));
                    }
                    String entityName = bill.getDataEntityType().getName();
                    Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityName, new Long[]{billPkId});
                    //付款单、代发单及其下游单据不参与在途校验
                    if (!CollectionUtils.isEmpty(targetBills) && (targetBills.containsKey("cas_paybill") || targetBills.containsKey("cas_agentpaybill"))) {
                        // Both calls drop the pay bill types and every bill that also lies
                        // downstream of them. Only the remaining bills are checked for in-transit
                        // state.
                        preDealTargetBills("cas_paybill",targetBills);
                        preDealTargetBills("cas_agentpaybill",targetBills);
                    }
                    // Each remaining entity type is queried on its own. Every type with an
                    // in-transit bill adds the message again, so one loan bill can get it more
                    // than once.
                    Iterator<Map.Entry<String, HashSet<Long>>> tBillIt = targetBills.entrySet().iterator();
                    while(tBillIt.hasNext()){
                        Map.Entry<String, HashSet<Long>> tBill = tBillIt.next();
                        String tBillEntityId = tBill.getKey();
                        logger.info("当前借款单下游在途单据标识:" + tBillEntityId);
                        Set<Long> tBillIds = tBill.getValue();
                        //判断下游单据是否为在途单据
                        QFilter statusFilter = new QFilter("billstatus", "in", new String[]{"A", "B", "C", "D"});
                        QFilter idFilter = new QFilter("id", "in", tBillIds);
                        // Only whether a matching row exists matters; queryOne returns null when
                        // none of these ids is in status A, B, C or D.
                        DynamicObject targetBillDym = QueryServiceHelper.queryOne(tBillEntityId, "id", new QFilter[]{statusFilter, idFilter});
                        if(targetBillDym != null){
                            this.addErrorMessage(billEntity, ResManager.loadKDString("下游存在在途单据, 无法手动还款", "ErLoanBillManualRepay_1", "fi-er-opplugin"));
                        }
                    }
                }
            }

            // Removes every bill id found downstream of entityName's bills, then entityName itself.
            // Removal is by id: a key is dropped only when none of its bills remain.
            private void preDealTargetBills(String entityName, Map<String, HashSet<Long>> targetBills) {
                // This is a key-set view, so removing through its iterator removes the entry from
                // targetBills itself.
                Set<String> entityNameSet = targetBills.keySet();
                HashSet<Long> payBillIds = targetBills.get(entityName);
                // There may be no key for entityName. For example, on the second call the first
                // may already have removed every agent pay bill as downstream of a pay bill; the
                // map is then left as it is.
                if (CollectionUtils.isEmpty(payBillIds)) {
                    return;
                }
                Map<String, HashSet<Long>> downCasPayBills = BFTrackerServiceHelper.findTargetBills(entityName, payBillIds.toArray(new Long[0]));
                Iterator<String> iterator = entityNameSet.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    if (downCasPayBills.containsKey(next) && !next.equals(entityName)) {
                        HashSet<Long> remainIds = targetBills.get(next);
                        // removeAll changes the set held in targetBills. Example: {1,2} minus
                        // downstream {2} leaves {1} and the key stays; {1,2} minus {1,2} leaves
                        // nothing and the key is dropped.
                        remainIds.removeAll(downCasPayBills.get(next));
                        if (remainIds.isEmpty()) {
                            iterator.remove();
                        }
                    }
                }
                // Removed last, after its ids have been used to find what lies downstream.
                targetBills.remove(entityName);
            }

        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        for (DynamicObject loanBill : e.getDataEntities()) {
            BigDecimal headRepayed = loanBill.getBigDecimal("returnedamount");
            BigDecimal headReimbursed = loanBill.getBigDecimal("appliedreimburseamount");
            BigDecimal headApproveAmount = loanBill.getBigDecimal("approveamount");
            // The starting value is always replaced. Nonzero reimbursed gives reimburse, or both
            // if something was also repaid. Zero reimbursed gives repay, or neither if nothing was
            // repaid.
            String repayCase = "both";
            loanBill.set("billstatus", "I");
            loanBill.set("ismanualrepay", Boolean.TRUE);
            if(headReimbursed.compareTo(BigDecimal.ZERO) != 0){
                repayCase = "reimburse";
                loanBill.set("balanceamount", BigDecimal.ZERO);
                // Example: approved 1000, reimbursed 300 and returned 200 give balance 0, returned
                // 700 and case both.
                loanBill.set("returnedamount", headApproveAmount.subtract(headReimbursed));
                if(headRepayed.compareTo(BigDecimal.ZERO) != 0){
                    repayCase = "both";
                }
            }else{
                repayCase = "repay";
                loanBill.set("balanceamount", BigDecimal.ZERO);
                // Nothing was reimbursed, so the whole approved amount counts as returned.
                loanBill.set("returnedamount", headApproveAmount);
                if(headRepayed.compareTo(BigDecimal.ZERO) == 0){
                    repayCase = "neither";
                }
            }
            DynamicObjectCollection loanDetailEntry = loanBill.getDynamicObjectCollection("expenseentryentity");
            for (DynamicObject loanDetail : loanDetailEntry) {
                BigDecimal detailAppOriAmount = loanDetail.getBigDecimal("expeapproveamount");
                BigDecimal detailAppAmount = loanDetail.getBigDecimal("expeapprovecurramount");
                BigDecimal detailReimburseAmount = loanDetail.getBigDecimal("expehasreimamount");
                BigDecimal detailReimburseOriAmount = loanDetail.getBigDecimal("expeorihasreimamount");
                // The entry branch depends only on whether the header had reimbursed amounts; the
                // entry's own reimbursed values are not checked.
                switch (repayCase){
                    case "both":
                    case "reimburse": {
                        // Example: approved 1000 with 300 reimbursed gives repay 700 and
                        // reimbursed 0 in that currency.
                        loanDetail.set("expeorirepayamount", detailAppOriAmount.subtract(detailReimburseOriAmount));
                        loanDetail.set("experepayamount", detailAppAmount.subtract(detailReimburseAmount));
                        loanDetail.set("expehasreimamount", BigDecimal.ZERO);
                        loanDetail.set("expeorihasreimamount", BigDecimal.ZERO);
                        loanDetail.set("expebalanceamount", BigDecimal.ZERO);
                        loanDetail.set("orgiexpebalanceamount", BigDecimal.ZERO);
                        break;
                    }
                    case "repay":
                    case "neither":{
                        // Reimbursed amounts are left as they are here; only repay and balances
                        // change.
                        loanDetail.set("expeorirepayamount", detailAppOriAmount);
                        loanDetail.set("experepayamount", detailAppAmount);
                        loanDetail.set("expebalanceamount", BigDecimal.ZERO);
                        loanDetail.set("orgiexpebalanceamount", BigDecimal.ZERO);
                        break;
                    }
                }
            }
        }
    }
}
