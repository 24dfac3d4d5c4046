/*
 * Fills an expense-pool record from the first merged expense entry in the context, writing
 * straight into the record's head fields. It leaves an expense item the user already chose, and it
 * allows the offset only when both the entry and the organisation allow it. At the end it calls a
 * provider hook, and a failure there is only logged, so the values already written stay.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateExpenseItemEntryService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

/**
 * 费用池: 由合并后的费用信息填写费用记录(表头即一条费用明细).
 * The amounts are summed from the invoice entries by the plug-in afterwards; this service writes the
 * source, invoice type, expense item, offset flags and invoice numbers.
 */
public class CreateExpensePoolItemEntryServiceImpl extends CreateEntryService {

    private static final Log log = LogFactory.getLog(CreateExpensePoolItemEntryServiceImpl.class);

    /**
     * isOrgOffset decides whether any deductible tax can be written at all.
     */
    public CreateExpensePoolItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, boolean isOrgOffset) {
        super(invoiceContext);
        this.dataModel = dataModel;
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // The list is used directly, so the context must hold a list; when it is empty the record
        // is left untouched.
        if (expenseEntryBOs.isEmpty()) {
            log.info("未导入任何有效发票");
            return;
        }
        // 费用记录只有一条费用信息, 取合并后的第一条
        ExpenseEntryBO expenseEntryBO = expenseEntryBOs.get(0);
        // 标记来源为发票云
        dataModel.setValue("itemfrom", ItemFrom.InvoiceCloud.getValue());
        // The invoice type is written even when it is null.
        dataModel.setValue("invoicetypeitem", expenseEntryBO.getInvoiceType());
        // 费用项目: 已选择时保留
        DynamicObject item = (DynamicObject) dataModel.getValue("expenseitem");
        // The expense item is only filled in when none is chosen yet and the merged id is neither
        // null nor 0.
        if (item == null && expenseEntryBO.getExpenseItemId() != null && expenseEntryBO.getExpenseItemId() != 0L) {
            dataModel.setValue("expenseitem", expenseEntryBO.getExpenseItemId());
        }
        dataModel.setValue("is_special_invoice", expenseEntryBO.getIsSpecialInvoice());
        // 抵扣类型，仅特殊增值税组织下才可抵扣
        boolean isOffset = Boolean.TRUE.equals(expenseEntryBO.getIsOffset()) && isOrgOffset;
        // Example: the entry is offset with an amount of 6, but the organisation is not a special
        // VAT organisation, so offset becomes false and the deductible tax becomes 0.
        dataModel.setValue("offset", isOffset);
        dataModel.setValue("deductibletax", isOffset ? expenseEntryBO.getOffsetAmount() : BigDecimal.ZERO);
        // The combined invoice codes and numbers go through the InvoiceUtils limit helpers before
        // they are written.
        dataModel.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(expenseEntryBO.getInvoiceCodeUnion()));
        dataModel.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(expenseEntryBO.getInvoiceNoUnion()));
        // A null remark keeps the remark already on the record.
        if (expenseEntryBO.getRemark() != null) {
            dataModel.setValue("remark", expenseEntryBO.getRemark());
        }
        // The hook runs after all fields are set, so it sees and can change the final values.
        try {
            IAfterCreateExpenseItemEntryService afterCreateService =
                    InvoiceServiceFactory.getSingletonService(IAfterCreateExpenseItemEntryService.class);
            afterCreateService.afterCreateExpenseItemEntryForExpensePool(dataModel, expenseEntryBO);
        } catch (Exception e) {
            log.error("third service fiald:", e);
        }
    }
}
