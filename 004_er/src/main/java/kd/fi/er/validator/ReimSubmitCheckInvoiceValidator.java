package kd.fi.er.validator;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;

/**
 * 报销单提交 发票校验
 * <p>
 * Every invoice of the bill must be linked to an expense, and the deductible tax of the linked
 * expenses may not exceed the tax of their invoices. All messages of a bill are reported.
 */
public class ReimSubmitCheckInvoiceValidator extends AbstractValidator {

    /**
     * Loads the invoices, their links to the expenses and the amounts compared.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("invoiceentry");
        preparePropertys.add("invoiceitementry");
        preparePropertys.add("invoiceandexpense");
        preparePropertys.add("automapinvoice");
        preparePropertys.add("deductibletax");
        preparePropertys.add("taxamount_invoice");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            // 校验未关联费用的发票
            List<String> messages = InvoiceUtils.checkUnbindInvoice(bill, dataEntity);
            // 校验可抵扣税额不能大于发票税额
            messages.addAll(InvoiceUtils.checkOffsetTaxAmount(bill, getBillEntityType(bill)));
            for (String message : messages) {
                this.addErrorMessage(dataEntity, message);
            }
        }
    }

    /**
     * Public reimbursement bills share the daily bill's expense entry but are mapped on their own.
     */
    private InvoiceUtils.BillEntityType getBillEntityType(DynamicObject bill) {
        // Any bill not recognised as a public reimbursement is treated as daily.
        if (ErEntityTypeUtils.isPublicReimburseBill(bill.getDataEntityType().getName())) {
            return InvoiceUtils.BillEntityType.PublicReimburse;
        }
        return InvoiceUtils.BillEntityType.DailyReimburse;
    }
}
