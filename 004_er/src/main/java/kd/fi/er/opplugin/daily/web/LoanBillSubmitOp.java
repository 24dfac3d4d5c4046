/*
 * Prepares loan bills for submission. It loads the expense, payee, payer, advance and expense-type
 * fields, registers LoanBillSubmitValidator, and then, before the operation transaction opens,
 * passes each bill to CommonServiceHelper.handlePayerDeptAndCompInfo to fill in payer department
 * and company data. The bill objects changed by that helper are the same data entities the
 * operation goes on to process.
 */
package kd.fi.er.opplugin.daily.web;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.validator.LoanBillSubmitValidator;

public class LoanBillSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // Compared with LoanBillApproveSubmitOp, this list also loads expensetypenum and
        // isadvance.
        List<String> list = e.getFieldKeys();
        list.add("expenseentryentity");
        list.add("expenseamount");
        list.add("expenseitem");
        list.add("entrycurrency");
        list.add("expeapprovecurramount");
        list.add("approveamount");

        list.add("accountentry");
        list.add("payer");
        list.add("orireceiveamount");
        list.add("receiveamount");
        list.add("accountcurrency");
        list.add("paymode");
        list.add("payerdeptid");
        list.add("payercompid");
        list.add("expensetypenum");
        list.add("applier");
        list.add("company");

        list.add("isadvance");
        list.add("payertype");
        list.add("accountentry");
        list.add("accountentry.payerbank");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        // 单据提交校验器
        e.addValidator(new LoanBillSubmitValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Runs once per operation, before the transaction opens.
        super.beforeExecuteOperationTransaction(e);

        // 获取相关数据
        DynamicObject[] objects = e.getDataEntities();
        // 处理付款部门和公司信息
        for (DynamicObject d : objects) {
            // The helper changes the bill in place, and nothing is returned or collected, for
            // every bill in the batch including single-bill submits.
            CommonServiceHelper.handlePayerDeptAndCompInfo(d);
        }
    }
}
