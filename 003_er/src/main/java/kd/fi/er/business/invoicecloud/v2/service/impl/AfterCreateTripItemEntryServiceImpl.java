/*
 * After invoices are imported, checks whether their currency matches the form's currency field
 * and, if not, disables the "iscurrency" control on the view. It reads the expense entries
 * collected in the InvoiceContext and touches only the view passed to the constructor.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

/**
 * 导入后调用-导入完发票后依据币别锁定是否按原币导入
 */
public class AfterCreateTripItemEntryServiceImpl extends AbstractInvoiceService {
    private static final Log log = LogFactory.getLog(AfterCreateTripItemEntryServiceImpl.class);
    private IFormView view;

    public AfterCreateTripItemEntryServiceImpl(IFormView view, InvoiceContext invoiceContext) {
        super(invoiceContext);
        this.view = view;

    }


    @Override
    public void process() {
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // A null or empty list means nothing was imported, so the check is skipped and the control
        // is left unchanged.
        if (expenseEntryBOs == null || expenseEntryBOs.isEmpty()) {
            log.info("未导入任何有效发票");
            return;
        }

        IDataModel model = view.getModel();
        // Only the first expense entry's currency is compared. For example, if that entry's
        // currency id is 2 and the header currency id is 1, "iscurrency" is disabled; if both are
        // 1, nothing changes.
        long entryid = expenseEntryBOs.get(0).getEntryCurrencyId();
        long currencyid = ErCommonUtils.getPk(model.getValue("currency"));
        if (entryid != currencyid) {
            view.setEnable(Boolean.FALSE, new String[]{"iscurrency"});
        }
    }
}
