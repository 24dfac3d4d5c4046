/*
 * Runs three amount checks from CommonAmountCheckCondition on each bill through
 * ErDataCheckUtil.assertCondition. Any non-blank message a check returns is added as an error on
 * that bill. preparePropertys loads the header fields of every supported bill kind, plus the
 * payee, loan and expense entry fields those conditions read. validate narrows trip request bills
 * to loan ones, then doValidate applies three kinds of skip: the configured cancel list, the
 * operation type, and the bill status on save.
 */
package kd.fi.er.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.datacheck.validator.CommonAmountCheckCondition;
import kd.fi.er.business.task.datacheck.util.ErDataCheckUtil;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.field.head.ApplyPayBillHeadFields;
import kd.fi.er.common.field.head.DailyLoanBillHeadFields;
import kd.fi.er.common.field.head.DailyReimBillHeadFields;
import kd.fi.er.common.field.head.PrePayBillHeadFields;
import kd.fi.er.common.field.head.PublicReimBillHeadFields;
import kd.fi.er.common.field.head.TripReimBillHeadFields;
import kd.fi.er.common.field.head.TripReqBillHeadFields;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.TripReimburseWriteOffFields;

import org.apache.commons.lang3.StringUtils;

/**
 * 相关单据金额校验
 */
public class BillAmountCheckValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // The header field sets of the different bill kinds overlap. Since the target is a set,
        // repeated names, and the exchangerate added twice below, have no effect.
        preparePropertys.addAll(TripReimBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(TripReqBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(DailyReimBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(PublicReimBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(DailyLoanBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(PrePayBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(ApplyPayBillHeadFields.getInstance().getAllFiedName());
        preparePropertys.addAll(TripReimburseWriteOffFields.getInstance().getAllFiedName());
        preparePropertys.addAll(DailyReimburseWriteOffFields.getInstance().getAllFiedName());

        preparePropertys.add("accountcurrency");
        preparePropertys.add("accexchangerate");
        preparePropertys.add("accquotetype");
        preparePropertys.add("receiveamount");
        preparePropertys.add("orireceiveamount");
        preparePropertys.add("accountentry");
        preparePropertys.add("tripaccappamount");
        preparePropertys.add("currexpenseamount");
        preparePropertys.add("monthsettleamount");
        preparePropertys.add("proxytax");
        preparePropertys.add("proxyamt");
        preparePropertys.add("curproxyamt");
        preparePropertys.add("detailquotetype");
        preparePropertys.add("expquotetype");
        preparePropertys.add("expeapproveamount");
        preparePropertys.add("expeapprovecurramount");

        preparePropertys.add("entrycurrency");
        preparePropertys.add("exchangerate");
        preparePropertys.add("loancurrency");
        preparePropertys.add("accloanamount");
        preparePropertys.add("curraccloanamount");

        preparePropertys.add("currency");
        preparePropertys.add("orientryappamount");
        preparePropertys.add("entryappamount");
        preparePropertys.add("exchangerate");
        preparePropertys.add("approveamount");

        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String entryId = this.getEntityKey();
        // For a trip request entity only bills with isloan true are checked. For example, three
        // trip requests with one marked as a loan leave one bill to validate.
        if (ErEntityTypeUtils.isTripReqBill(entryId)) {
            dataEntities = Arrays.stream(dataEntities)
                    .filter(dataEntity -> dataEntity.getDataEntity().getBoolean("isloan"))
                    .toArray(ExtendedDataEntity[]::new);
        }
        doValidate(dataEntities);
    }

    /**
     * 按配置执行各项金额校验，配置 datacheck.cancel 中列出的校验项跳过
     * @param dataEntities
     */
    private void doValidate(ExtendedDataEntity[] dataEntities) {
        // 获取配置不需要检查的项
        if (dataEntities.length == 0) {
            // Returning here, before the configuration is read, covers a batch that the isloan
            // filter has emptied.
            return;
        }
        // datacheck.cancel is a semicolon-separated list of check names. For example,
        // "encashedAmtValidator;accountEntryAmtValidator" leaves only reCalcEncashedAmtValidator
        // running. A blank value keeps the empty set, so all three checks run.
        String cancelValidatorStr = ErStdConfig.get("datacheck.cancel");
        Set<String> cancelValidators = Sets.newHashSetWithExpectedSize(2);
        if (StringUtils.isNotBlank(cancelValidatorStr)) {
            cancelValidators = Stream.of(StringUtils.split(cancelValidatorStr, ";")).collect(Collectors.toSet());
        }
        String operateType = this.getOperateType();
        String operateKey = this.getOperateKey();
        // Delete, unaudit and unsubmit operation types skip every check, no matter what the
        // configuration says.
        if (StringUtils.equalsAny(operateType,"delete", "unaudit", "unsubmit")) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // The status skip applies only to the operation key "save". Other operations on bills
            // in status A or D are still checked.
            if (StringUtils.equals(operateKey,"save") && isSkipStatus(bill)) {
                continue;
            }
            // 未解除占用金额校验
            if (!cancelValidators.contains("reCalcEncashedAmtValidator")){
                // The three checks are independent, so a single bill can collect up to three error
                // messages.
                String reCalcEncashedAmtValidator = ErDataCheckUtil.assertCondition(bill, CommonAmountCheckCondition.reCalcEncashedAmtValidator);
                if (StringUtils.isNotBlank(reCalcEncashedAmtValidator)) {
                    this.addErrorMessage(dataEntity,reCalcEncashedAmtValidator);
                }
            }
            // 报销单可用金额校验
            if (!cancelValidators.contains("encashedAmtValidator")){
                String encashedAmtValidator = ErDataCheckUtil.assertCondition(bill, CommonAmountCheckCondition.encashedAmtValidator);
                if (StringUtils.isNotBlank(encashedAmtValidator)) {
                    this.addErrorMessage(dataEntity,encashedAmtValidator);
                }
            }
            // 报销单核销金额校验
            if (!cancelValidators.contains("accountEntryAmtValidator")){
                String accountEntyryAmtValidator = ErDataCheckUtil.assertCondition(bill, CommonAmountCheckCondition.accountEntryAmtValidator);
                if (StringUtils.isNotBlank(accountEntyryAmtValidator)) {
                    this.addErrorMessage(dataEntity,accountEntyryAmtValidator);
                }
            }
        }
    }

    /**
     * 单据状态为 A 或 D 时保存操作不继续校验
     * @param bill
     * @return
     */
    private boolean isSkipStatus(DynamicObject bill) {
        // The codes must match exactly; any other status, including an empty one, returns false
        // and the bill is checked.
        String billStatus = bill.getString("billstatus");
        return StringUtils.equalsAny(billStatus,"A", "D");
    }
}
