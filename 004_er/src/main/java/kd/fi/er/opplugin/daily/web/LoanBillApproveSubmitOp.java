/*
 * Loads the expense, payee and payer fields of a loan bill and registers LoanBillSubmitValidator
 * for the operation this plugin is bound to. Unlike LoanBillSubmitOp it changes no bill data, and
 * it writes a log line each time validators are registered.
 */
package kd.fi.er.opplugin.daily.web;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.validator.LoanBillSubmitValidator;

/**
 * 审核提交操作
 */
public class LoanBillApproveSubmitOp extends AbstractOperationServicePlugIn {
    private static final Log logger = LogFactory.getLog(LoanBillApproveSubmitOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // These keys cover the expense entries, the payee account entries and the payer and
        // applier fields, so the validator can read them on the loaded bills.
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
        list.add("payertype");
        list.add("applier");
        list.add("company");
        list.add("accountentry");
        list.add("accountentry.payerbank");
    }

    /**
     * 增加校验器
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The only side effect besides adding the validator, which makes each registration visible
        // in the log.
        logger.info("LoanBillApproveSubmitOp.onAddValidators");
        // 单据提交校验器(进行单据的，提交操作的校验)
        e.addValidator(new LoanBillSubmitValidator());
    }

}
