/*
 * Prepares a daily reimbursement bill for invoice import by deleting empty expense-detail rows
 * from the form model. A row is deleted only when its source is not invoice cloud and its amount
 * is null or effectively zero. Invoice-cloud rows are kept even when their amount is zero.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService;

import java.math.BigDecimal;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;

/**
 * 日常报销单 的 本次导入接口的前置动作
 */
public class DailyReimburseBeforeImportInvoiceServiceImpl extends BeforeImportInvoiceService {

    private String EXPENSE_ITEM_ENTRY = "expenseentryentity";
    private IDataModel dataModel;

    public DailyReimburseBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext, IDataModel model) {
        super(invoiceContext);
        this.dataModel = model;
    }

    /**
     * 删除费用明细分录中来源方式不是发票云且金额为0的行
     */
    @Override
    public void process() {
        int rowCount = dataModel.getEntryRowCount(EXPENSE_ITEM_ENTRY);
        // Walk from the last row to the first, so that deleting a row never shifts the index of a
        // row not yet visited.
        for (int index = rowCount - 1; index >= 0; index--) {
            String itemFrom = "";
            // Read each row's source only when the form defines an itemfrom field, since the
            // property may be absent on this form.
            if (dataModel.getProperty("itemfrom") != null) {
                itemFrom = (String) dataModel.getValue("itemfrom", index);
            }
            BigDecimal expAmount = (BigDecimal) dataModel.getValue("expenseamount", index);
            // An amount counts as zero when it is null or its absolute value is below 1e-8. For
            // example, 0.000000005 is deleted and 0.01 is kept.
            if (!StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())
                    && (expAmount == null || expAmount.abs().compareTo(BigDecimal.valueOf(0.00000001)) < 0)) {
                dataModel.deleteEntryRow(EXPENSE_ITEM_ENTRY, index);
            }
        }
    }
}
