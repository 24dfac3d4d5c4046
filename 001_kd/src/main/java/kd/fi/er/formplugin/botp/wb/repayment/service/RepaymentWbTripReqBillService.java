/*
 * Adds the trip request bill's balance, used-amount, exchange-rate and status fields to the
 * write-back read. In the excess check, it flags a repayment entry row when the linked trip
 * entry's remaining balance has gone negative. The loan check type configured for the repayment
 * bill's company selects whether the original-currency or base-currency balance is tested.
 */
package kd.fi.er.formplugin.botp.wb.repayment.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * @Description: 出差申请单反写服务类
 */
public class RepaymentWbTripReqBillService extends AbstractRepaymentWbService {

    public RepaymentWbTripReqBillService(String opType) {
        this.opType = opType;
    }

    @Override
    public void addKeys(List<String> fieldKeys) {
        super.addKeys(fieldKeys);
        fieldKeys.add("balanceamount");
        fieldKeys.add("oriaccusedamount");
        fieldKeys.add("accusedamount");
        // validator reads oriaccbalanceamount or accbalanceamount, so both must be loaded.
        fieldKeys.add("oriaccbalanceamount");
        fieldKeys.add("accbalanceamount");
        fieldKeys.add("tripexchangerate");
        fieldKeys.add("returnedamount");
        fieldKeys.add("billstatus");
        fieldKeys.add("triporiaccappamount");
        fieldKeys.add("experepayamount");
    }

    @Override
    public void validator(DynamicObject currObject, DynamicObject tarObject, AfterExcessCheckEventArgs e) {
        // Only a repaymententry target row paired with a tripentry source row is checked; anything
        // else returns with the event untouched. The company on the repayment bill must be set,
        // with a primary key that parses as a long.
        super.validator(currObject, tarObject, e);
        // 如果目标单据是还款单，源单是出差申请单
        if ("repaymententry".equals(tarObject.getDataEntityType().getName())  && "tripentry".equals(currObject.getDataEntityType().getName())) {
            // 当前单据
            DynamicObject repaymentbill = (DynamicObject) tarObject.getParent();
            // 当前还款单金额校验类型方案
            Object writeOffType = ErCommonUtils.getLoanCheckType(Long.parseLong(repaymentbill.getDynamicObject("company").getPkValue().toString()));

            // "1" selects the original-currency balance; any other result, null included, selects
            // the base currency. Example: accbalanceamount of -5 gives compareTo -1, so excess is
            // set with message _1; 0 or more passes.
            if("1".equals(writeOffType)){
                // 还款金额（原币）不能超出出差申请单分录的原币未还余额
                if (currObject.getBigDecimal("oriaccbalanceamount").compareTo(BigDecimal.ZERO) < 0) {
                    e.setExcess(true);
                    e.setMessage(ResManager.loadKDString("分录还款金额不能超出出差申请单(借)分录的未还余额。", "RepaymentWbTripReqBillService_0", "fi-er-formplugin", new Object[0]));
                }

            }else{
                // 还款金额（本位币）不能超出出差申请单分录的本位币未还余额
                if (currObject.getBigDecimal("accbalanceamount").compareTo(BigDecimal.ZERO) < 0) {
                    e.setExcess(true);
                    e.setMessage(ResManager.loadKDString("分录还款金额（本位币）不能超出出差申请单(借)分录的未还余额（本位币）。", "RepaymentWbTripReqBillService_1", "fi-er-formplugin", new Object[0]));
                }

            }

        }
    }



}
