package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.AmountCheckUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销单 超额申请校验
 * <p>
 * A bill that writes off expense applications may not reimburse more than it applied for, unless
 * the company's parameter allows reimbursing above the application. Each write-off row may use
 * at most its application's balance, and the expense amounts may not exceed the applied amounts
 * (per currency under original-currency write-off, else in total).
 */
public class ReimBillOverApplySubmitValidator extends AbstractValidator {

    /**
     * Loads the expense amounts and the application write-off rows compared in validate.
     */
    @Override
    public Set<String> preparePropertys() {
        // The currencies are loaded alongside the amounts for the per-currency comparison.
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("company");
        preparePropertys.add("writeofftype");
        preparePropertys.add("approveamount");
        preparePropertys.add("expenseentryentity");
        preparePropertys.add("entrycurrency");
        preparePropertys.add("expeapproveamount");
        preparePropertys.add("writeoffapply");
        preparePropertys.add("applycurrency");
        preparePropertys.add("reimbursedamount");
        preparePropertys.add("reimbursedcurramount");
        preparePropertys.add("orgiexpebalanceamount");
        preparePropertys.add("expebalanceamount");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObjectCollection applyEntrys = bill.getDynamicObjectCollection("writeoffapply");
            // A bill that writes off no application has nothing to exceed.
            if (applyEntrys == null || applyEntrys.isEmpty()) {
                continue;
            }
            // A bill without a company is skipped as well, since the parameter is read per
            // company.
            Long companyId = ErCommonUtils.getPk(bill.getDynamicObject("company"));
            // 公司参数允许超申请金额报销时不校验
            if (companyId == null || ReimburseControlUtils.isOverApplyControl(companyId)) {
                continue;
            }
            // The bill's write-off type decides the comparison; "1" compares per currency, "2" in
            // total. A bill without one follows the company's loan check type.
            String writeOffType = bill.getString("writeofftype");
            if (StringUtils.isBlank(writeOffType)) {
                // The loan check type is taken as text; a company without one leaves the type
                // null.
                Object loanCheckType = ErCommonUtils.getLoanCheckType(companyId);
                writeOffType = loanCheckType == null ? null : loanCheckType.toString();
            }
            // defaultString hands on "" rather than null when neither the bill nor the company
            // gives a type.
            String message = AmountCheckUtil.loanClearEntryCheck(bill, StringUtils.defaultString(writeOffType),
                    AmountCheckUtil.applyCheckType);
            // A blank message means the bill passes.
            if (StringUtils.isNotBlank(message)) {
                this.addErrorMessage(dataEntity, message);
            }
        }
    }
}
