/*
 * Operation plugin for daily reimbursement bills. onPreparePropertys loads a wide set of expense,
 * write-off, invoice, payee and control fields that the validators and helpers read.
 * ReimburseBillSubmitValidator is always added; the invoice, withholding-tax, over-application,
 * loan-clearance, expense-item, organisation and currency validators are added only for the
 * "submit" key; and "saveapprove" adds only the withholding loan-clearance check. Inside the
 * transaction, each bill has the unpaid amounts on payee rows with no receive amount reset to
 * zero, and on submit its invoice tax amounts are checked.
 */
package kd.fi.er.opplugin.daily.web;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.common.EntityTypeEnum;
import kd.fi.er.common.field.invoiceentry.InvoiceEntryfields;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.common.field.writeoffmoney.WithholdingWriteFields;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;
import kd.fi.er.validator.ErBillCheckExpItemCanUseValidator;
import kd.fi.er.validator.ErBillCheckOrgDisableSubmitValidator;
import kd.fi.er.validator.LoanAndAccountCurrencyUniqueValidator;
import kd.fi.er.validator.LoanClearAmountSubmitValidator;
import kd.fi.er.validator.ReimBillOverApplySubmitValidator;
import kd.fi.er.validator.ReimSubmitCheckInvoiceValidator;
import kd.fi.er.validator.ReimburseBillSubmitValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * Description: 日常报销单 提交操作
 *
 */
public class ReimburseBillSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The list may hold the same key more than once, as with "currency", "expenseitem",
        // "writeoffmoney" and "accountentry", since each block adds the keys its own checks need.
        List<String> list = e.getFieldKeys();
        //费用分摊信息字段
        list.add("expenseentryentity");
        list.add("expenseamount");
        list.add("entrycostdept");
        list.add("entrycostcompany");
        list.add("projecttype");
        list.add("currexpenseamount");
        list.add("expeapproveamount");
        list.add("taxamount");
        list.add("expenseitem");
        list.add("expeapprovecurramount");
        list.add("happendate");
        list.add("entrycurrency");
        list.add("reimburser");
        // proxytax, writeofftype, expquotetype, exchangerate, proxyamt and curproxyamt are read by
        // ReimSubmitCheckProxyTaxValidator, so dropping any of them would break that check.
        list.add("proxytax");
        list.add("writeofftype");
        list.add("expquotetype");//是否汇总
        list.add("exchangerate");//汇率
        list.add("billstatus");
        list.add("currency");
        list.add("abovequota");//是否允许提交超额
        list.add("org");
        //--------------冲销字段
        list.add("reimburseamount");
        list.add("writeoffmoney");
        list.add("accloanamount");// 本次抵冲金额
        list.add("currloanamount");
        list.add("payamount");
        list.add("loanamount");//本币借款核销总额（流水）
        list.add("totalaccloanamount");//可核销金额
        list.add("curraccloanamount");//核销总额
        list.add("approveamount");//报销金额

        list.add("costcompany");
        list.add("applier");
        list.add("ismultireimburser");//多报销人
        list.add("reimctldept");//报销控制人部门
        list.add("company");

        list.add("noinvoice");
        list.add("deductibletax");//可抵扣进项税额（原币）
        list.add("invoiceno_entry");//重复发票号

        list.add("proxyamt");
        list.add("curproxyamt");
        list.add("accountentry");
        //核销汇总字段
        list.add("orireceiveamount");
        list.add("receiveamount");
        list.add("oriaccnotpayamount");
        list.add("accnotpayamount");

        list.add("payer");
        list.add("reimbursecontrolcomany");
        list.add("writeoffapply");

        list.add("applycurrency");
        list.add("reimbursedamount");
        list.add("reimbursedcurramount");

        list.add("orgiexpebalanceamount");
        list.add("expebalanceamount");
        //项目明细
        list.add("invoiceitementry");
        list.add("itementryid");
        list.add("excludeamount");

        list.add("invoiceitemtaxamout");
        list.add("excludeamount");

        list.add("itemfrom");

        // 影像工作台用到的字段
        list.add("invoiceandexpense.expenseentryid");
        list.add("invoiceandexpense.invoiceentryid");
        //关联费用、关联发票字段
        list.add("invoiceandexpense");
        list.add("automapinvoice");
        list.add("ismapexpense");
        list.add("taxamount_invoice");
        //个人报销控制
        list.add("personalinvoice");
        list.add("passverifybuyername");
        list.add("passverifybuyertaxno");

        //影像上传相关字段
        InvoiceEntryfields inv = InvoiceEntryfields.getInstance();
        // Adds every field name the InvoiceEntryfields singleton reports, so invoice fields listed
        // there need no separate key here.
        list.addAll(inv.getAllFiedName());

        WriteOffFields daily = DailyReimburseWriteOffFields.getInstance();
        // In the same way, this loads the write-off field names that DailyReimburseWriteOffFields
        // defines.
        list.addAll(daily.getAllFiedName());

        //获取个人报销控制字段
        list.add(ReimburseControlUtils.getPersonReimCtlCompanyField());
        //单据校验用到
        list.add("currency");
        list.add("needsuppleinvoice");
        list.add("expenseitem");
        list.add("writeoffapply");
        list.add("expenseitemfield");
        list.add("writeoffmoney");
        list.add("sourceexpenseitem");
        list.add("sourceapplyentryid");

        // 是否生成对公付款单相关
        list.add("accountentry");
        list.add("accountentry.payerbank");

    }
    /**
     * 日常报销单数据校验
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // 提交校验
        e.addValidator(new ReimburseBillSubmitValidator());

        // The operation key is compared case-insensitively, so this plugin can be bound to several
        // operations and add the submit-only checks just once. LoanClearAmountSubmitValidator is
        // added twice, once with the daily write-off field set and once with the withholding
        // write-off field set, so both write-off entries are checked.
        if (StringUtils.equalsIgnoreCase((String) operateMeta.get("key"), "submit")) {
            // 发票校验
            e.addValidator(new ReimSubmitCheckInvoiceValidator());
            // 提交时校验冲销的代扣代缴金额是否满足
            e.addValidator(new ReimSubmitCheckProxyTaxValidator());

            // 超额申请校验
            e.addValidator(new ReimBillOverApplySubmitValidator());

            //冲销关联枚举 校验清流金额
            e.addValidator(new LoanClearAmountSubmitValidator(DailyReimburseWriteOffFields.getInstance()));
            //冲销关联枚举 校验清流金额
            e.addValidator(new LoanClearAmountSubmitValidator(WithholdingWriteFields.getInstance()));

            // 选了费用项目的费用项目是否禁用校验
            e.addValidator(new ErBillCheckExpItemCanUseValidator());
            // The organisation check is given the daily reimbursement entity type so it knows
            // which bill type it is checking.
            e.addValidator(new ErBillCheckOrgDisableSubmitValidator(EntityTypeEnum.DAILYREIMBURSEBILL));

            // 借款币种与核销币种需要相同校验
            e.addValidator(new LoanAndAccountCurrencyUniqueValidator());

        }

        // For "saveapprove" only the withholding loan-clearance check runs, besides the base
        // validator. Any other key gets only ReimburseBillSubmitValidator.
        if (StringUtils.equalsIgnoreCase((String) operateMeta.get("key"), "saveapprove")) {

            //冲销关联枚举 校验清流金额 暂存
            e.addValidator(new LoanClearAmountSubmitValidator(WithholdingWriteFields.getInstance()));
        }


    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // For each bill, payee rows are cleaned first and then the tax check runs.
        for (DynamicObject dataEntity : e.getDataEntities()) {
            dealAccountEntry(dataEntity);
            dealTaxAmountDiffenrence(dataEntity);
        }
    }

    // 将收款信息中收款金额为0，剩余未付金额置为0
    private void dealAccountEntry(DynamicObject dataEntity) {
        // Only payee rows are touched here. Rows are changed in place and none are removed.
        DynamicObjectCollection accpEntrys = dataEntity.getDynamicObjectCollection("accountentry");
        Iterator<DynamicObject> accIterator = accpEntrys.iterator();
        while (accIterator.hasNext()) {
            DynamicObject accEntry = accIterator.next();
            BigDecimal accEntryAmount = accEntry.getBigDecimal("receiveamount");
            // A row with a non-zero receiveamount, including a negative one, is left alone. A null
            // or zero amount falls through, so a row receiving 0 ends with both unpaid amounts at
            // 0 whatever they held before.
            if (null != accEntryAmount && accEntryAmount.compareTo(BigDecimal.ZERO) != 0){
                continue;
            }

            accEntry.set("oriaccnotpayamount", BigDecimal.ZERO);
            accEntry.set("accnotpayamount", BigDecimal.ZERO);

        }
    }

    /**
     * 日常报销单-提交操作时，校验发票税额和可抵扣税额差异
     */
    private void dealTaxAmountDiffenrence(DynamicObject dataEntity) {


        // The tax difference check runs only on "submit". For any other key bound to this plugin
        // the method does nothing.
        if (StringUtils.equalsIgnoreCase((String) operateMeta.get("key"), "submit")) {

            InvoiceUtils.checkTaxAmount(dataEntity, InvoiceUtils.BillEntityType.DailyReimburse);
        }
    }


}
