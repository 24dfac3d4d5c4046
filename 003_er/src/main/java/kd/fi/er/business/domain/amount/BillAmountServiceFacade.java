/*
 * Maps a bill entity name to the amount service for its bill type. The checks run in order: daily
 * or public reimbursement, trip reimbursement, trip request, then daily loan or prepayment, and
 * the first match wins. Unknown entities get null, which the recalculation validator treats as
 * nothing to check. Each call creates a new service instance.
 */
package kd.fi.er.business.domain.amount;

import kd.fi.er.business.domain.amount.imp.DailyLoanBillAmountServiceImp;
import kd.fi.er.business.domain.amount.imp.DailyReimBillAmountServiceImp;
import kd.fi.er.business.domain.amount.imp.TripReimBillAmountServiceImp;
import kd.fi.er.business.domain.amount.imp.TripReqBillAmountServiceImp;
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class BillAmountServiceFacade {

    public static IBillAmountService getService(String entityId){
        IBillAmountService ret = null;

        if(ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)){
            ret = getDailyReimService();
        }else if(ErEntityTypeUtils.isTripReimburseBill(entityId) ){
            ret = getTripReimService();
        }else if(ErEntityTypeUtils.isTripReqBill(entityId)){
            ret = getTripReqService();
        }else if(ErEntityTypeUtils.isDailyLoanBill(entityId) || ErEntityTypeUtils.isPrePayBill(entityId)){
            ret = getDailyLoanService();
        }

        return ret;

    }

    private static IBillAmountService getDailyLoanService(){
        return new DailyLoanBillAmountServiceImp();
    }

    private static IBillAmountService getTripReqService(){
        return new TripReqBillAmountServiceImp();
    }

    private static IBillAmountService getTripReimService(){
        return new TripReimBillAmountServiceImp();
    }

    /**
     * Unlike the other builders this one is public, so callers can get the daily reimbursement
     * service without going through the entity name lookup.
     */
    public static IBillAmountService getDailyReimService() {
        return new DailyReimBillAmountServiceImp();
    }



}
