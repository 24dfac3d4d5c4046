/*
 * Adds the daily loan bill's balance and repayment fields to the write-back read. In the excess
 * check, it flags a repayment entry row when the linked loan entry's remaining balance has dropped
 * below zero. The company's loan check type decides whether the original-currency or base-currency
 * balance is tested.
 */
package kd.fi.er.formplugin.botp.wb.repayment.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * @Description: 日常借款单反写服务类
 */
public class RepaymentWbDailyLoanBillService extends  AbstractRepaymentWbService{

    public RepaymentWbDailyLoanBillService(String opType) {
        this.opType = opType;
    }

    @Override
    public void addKeys(List<String> fieldKeys) {
        super.addKeys(fieldKeys);
        fieldKeys.add("balanceamount");
        fieldKeys.add("company");
        fieldKeys.add("accbalamount");
        fieldKeys.add("expenseentryentity");
        fieldKeys.add("expebalanceamount");
        fieldKeys.add("experepayamount");
        fieldKeys.add("returnedamount");
        //原币、本位币
        fieldKeys.add("expenseentryentity.orgiexpebalanceamount");
        fieldKeys.add("expenseentryentity.expebalanceamount");
    }

    @Override
    public void validator(DynamicObject currObject, DynamicObject tarObject, AfterExcessCheckEventArgs e) {
        // Only a repaymententry target row paired with an expenseentryentity source row is
        // checked; other pairings return unchanged. The repayment bill must have a company whose
        // primary key parses as a long.
        super.validator(currObject, tarObject, e);

        // 目标单据当前行如果是还款单，源单当前行如果是日常借款单
        if("repaymententry".equals(tarObject.getDataEntityType().getName())  && "expenseentryentity".equals(currObject.getDataEntityType().getName())) {

            // 当前单据
            DynamicObject repaymentbill = (DynamicObject) tarObject.getParent();
            // 当前还款单金额校验类型方案
            Object writeOffType = ErCommonUtils.getLoanCheckType(Long.parseLong(repaymentbill.getDynamicObject("company").getPkValue().toString()));

            // Check type "1" tests the original-currency balance; any other value, null included,
            // tests the base-currency one. Example: a balance of -20 gives compareTo -1, so excess
            // is set with message _0. A balance of exactly 0 passes.
            if("1".equals(writeOffType)){
                // 还款金额（原币）不能超出日常借款单分录的原币未还余额
                if (currObject.getBigDecimal("orgiexpebalanceamount").compareTo(BigDecimal.ZERO) < 0) {
                    e.setExcess(true);
                    e.setMessage(ResManager.loadKDString("分录还款金额不能超出借款单分录的未还余额。", "RepaymentWbDailyLoanBillService_0", "fi-er-formplugin", new Object[0]));
                }

            }else{
                // 还款金额（本位币）不能超出日常借款单分录的本位币未还余额
                if (currObject.getBigDecimal("expebalanceamount").compareTo(BigDecimal.ZERO) < 0) {
                    e.setExcess(true);
                    e.setMessage(ResManager.loadKDString("分录还款金额（本位币）不能超出借款单分录的未还余额（本位币）。", "RepaymentWbDailyLoanBillService_1", "fi-er-formplugin", new Object[0]));
                }

            }

        }
    }
}
