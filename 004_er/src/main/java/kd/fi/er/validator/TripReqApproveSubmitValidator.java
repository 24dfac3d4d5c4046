/*
 * Checks loan-style trip requests when they are submitted for approval; bills whose isloan flag is
 * off pass untouched. For each loan bill it checks the expected repayment date against the
 * application date, requires payee rows that each name a payer, and requires the row amounts to
 * add up to the cash amount. Only when the amounts match does it ask LoanBalanceServiceHelper for
 * an outstanding-loan message on the company, applier and expense items, and any non-blank answer
 * becomes a fatal error. Date and payer errors are recorded but do not stop the later checks for
 * the same bill.
 */
package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.LoanBalanceServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 出差申请单审批提交校验器
 */
public class TripReqApproveSubmitValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            boolean isLoan = dynamicObject.getBoolean("isloan");
            if (isLoan) {
                // 预计还款日期必填，必须大于申请日期
                Date repaydate = dynamicObject.getDate("repaymentdate");
                Date bizdate = dynamicObject.getDate("bizdate");
                // Date.before is strict, so a repayment date equal to the application date passes;
                // only a missing or earlier date adds the error.
                if (repaydate == null || repaydate.before(bizdate)) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("预计还款日期必须大于申请日期",
                                    "TripReqApproveSubmitValidator_0", "fi-er-opplugin", new Object[0]));
                }
                DynamicObjectCollection accountEntrys = dynamicObject.getDynamicObjectCollection("accountentry");
                if (accountEntrys == null || accountEntrys.size() ==  0) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写收款人。",
                                    "TripReqApproveSubmitValidator_1", "fi-er-opplugin", new Object[0]));
                }
                BigDecimal totalReceiveAmount = BigDecimal.ZERO;
                // One message is added for each row without a payer, so two such rows give the
                // same message twice.
                for (DynamicObject accountEntry : accountEntrys) {
                    BigDecimal receiveAmount = accountEntry.getBigDecimal("receiveamount");
                    totalReceiveAmount = totalReceiveAmount.add(receiveAmount);
                    if (accountEntry.get("payer") == null) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("请填写收款人。",
                                        "TripReqApproveSubmitValidator_1", "fi-er-opplugin", new Object[0]));
                    }
                }
                BigDecimal encashamount = dynamicObject.getBigDecimal("encashamount");
                // compareTo ignores scale, so 100.00 against 100 counts as equal; a mismatch skips
                // the loan-balance lookup below for this bill.
                if (totalReceiveAmount.compareTo(encashamount) != 0) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("收款金额本位币之和必须等于付现金额。",
                                    "TripReqApproveSubmitValidator_2", "fi-er-opplugin", new Object[0]));
                    continue;
                }

                // 按费用项目校验借款信息
                Set<Long> itemSet = dynamicObject.getDynamicObjectCollection("tripentry").stream()
                        .map(row -> ErCommonUtils.getPk(row.getDynamicObject("tripexpenseitem")))
                        .filter(pk -> pk != null).collect(Collectors.toSet());
                String msg = LoanBalanceServiceHelper.getloanBillMsg(dynamicObject.getDynamicObject("company"),
                        dynamicObject.getDynamicObject("applier"), itemSet);
                if (StringUtils.isNotBlank(msg)) {
                    addFatalErrorMessage(dataEntity, msg);
                }
            }
        }
    }
}
