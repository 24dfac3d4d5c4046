/*
 * Turns invoices picked in the import dialog into expense detail rows (expenseentryentity) of a
 * daily reimbursement bill, and keeps those rows in step when invoices are deleted. The inherited
 * import flow uses this class as its bill-specific part: it names the entry, returns its rows and
 * bill type, and supplies the pre-import and row-creation services, both built on the current data
 * model. After invoices are deleted, the base class is expected to call the adjust method for rows
 * that keep some invoices and the delete method for rows that keep none. In a development setup
 * with the simulator hidden, the import button loads simulated invoice data instead of opening the
 * selection page.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用报销单-PC端-导入发票: imported invoices are merged into expense entries of the bill.
 */
public class ImportInvoiceForDailyReimPCPlugin extends AbstractImportInvoiceForReimPCPlugin {

    private static final Log log = LogFactory.getLog(ImportInvoiceForDailyReimPCPlugin.class);

    /** 费用明细分录 */
    private static final String EXPENSE_ENTRY = "expenseentryentity";

    /**
     * The base handler runs first; this class then handles only the item whose key matches the
     * close-callback key, either by importing simulated data or by opening the invoice selection
     * page.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // 开发环境且不显示模拟器时, 直接用模拟数据导入发票
        if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC()
                && StringUtils.equals(itemKey, this.getCloseCallBackKey())) {
            // Development-only path: the query action returns invoice JSON, which is parsed and
            // fed straight into the normal invoice processing, skipping the selection page.
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                this.processInvoiceVO(invoiceVOs);
            } catch (Exception e) {
                // Parse or processing failures are logged and shown to the user; the early return
                // keeps the selection page from opening as well.
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }
            return;
        }
        if (StringUtils.equalsIgnoreCase(itemKey, this.getCloseCallBackKey())) {
            showSelectedInvoicePage();
        }
    }

    @Override
    protected String getItemEntryEntityKey() {
        return EXPENSE_ENTRY;
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        // Wraps the live entry rows in a new list, so callers can add to or remove from the list
        // without changing the entry itself.
        return new ArrayList<>(this.getModel().getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY));
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, getModel());
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // Row creation follows the same org offset setting as the adjustment below: whether tax is
        // split out of the row amount.
        return new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    /**
     * 删除发票后, 费用明细减去已删除发票明细的金额、税额, 税率和发票号码取剩余发票的
     */
    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjustItemEntryBOMap) {
        IDataModel model = this.getModel();
        boolean isOrgOffset = this.isOrgOffset();
        DynamicObjectCollection expenseEntryDOs = model.getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY);
        // Rows are matched to adjustments by primary key; rows with no adjustment are left as they
        // are.
        for (int index = expenseEntryDOs.size() - 1; index >= 0; index--) {
            AdjusetItemEntryBO adjustBO = adjustItemEntryBOMap.get(expenseEntryDOs.get(index).getPkValue());
            if (adjustBO == null) {
                continue;
            }
            // The adjustment carries the amounts of the deleted invoice items; the row keeps the rest.
            BigDecimal totalAmount = remaining(model, "expenseamount", adjustBO.getTotalAmount(), index);
            // Example: a row of 300 whose deleted invoice items total 100 keeps 200, and the
            // approved amount is set to that same figure.
            model.setValue("expenseamount", totalAmount, index);
            model.setValue("expeapproveamount", totalAmount, index);
            model.setValue("airportconstructionfee", adjustBO.getAirportConstructionFee(), index);
            if (isOrgOffset) {
                BigDecimal taxRate = ObjectUtils.defaultIfNull(adjustBO.getTaxRate(), BigDecimal.ZERO);
                // The adjustment holds the rate as a fraction and the field holds a percentage,
                // e.g. 0.13 becomes 13; a missing rate is stored as 0.
                model.setValue("taxrate", taxRate.multiply(BigDecimal.valueOf(100)), index);
                model.setValue("taxamount", remaining(model, "taxamount", adjustBO.getTaxAmount(), index), index);
                model.setValue("orientryamount", remaining(model, "orientryamount", adjustBO.getExcludeTaxAmount(), index), index);
            } else {
                // Without the org offset setting the whole remaining amount, tax included, counts
                // as the row's original amount.
                model.setValue("orientryamount", totalAmount, index);
            }
            //根据发票代码和号码更新分录数据
            model.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(adjustBO.getUnionInvoiceCode()), index);
            model.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(adjustBO.getUnionInvoiceNo()), index);
        }
    }

    /** The row's amount less the deleted invoice items' part of it. */
    private static BigDecimal remaining(IDataModel model, String field, BigDecimal deleted, int index) {
        // A null field value or a null deleted part counts as zero, so the subtraction never meets
        // a null.
        BigDecimal amount = (BigDecimal) ObjectUtils.defaultIfNull(model.getValue(field, index), BigDecimal.ZERO);
        return amount.subtract(ObjectUtils.defaultIfNull(deleted, BigDecimal.ZERO));
    }

    /**
     * 发票全部删除的费用明细随之删除
     */
    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> entryIds) {
        // A null or empty id set means no row needs to go.
        if (entryIds == null || entryIds.isEmpty()) {
            return;
        }
        DynamicObjectCollection expenseEntryDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY);
        List<Integer> rowIndexs = new ArrayList<>();
        // 从后往前收集, 删除时前面的行号不变
        for (int index = expenseEntryDOs.size() - 1; index >= 0; index--) {
            if (entryIds.contains(expenseEntryDOs.get(index).getPkValue())) {
                rowIndexs.add(index);
            }
        }
        if (!rowIndexs.isEmpty()) {
            // Descending indexes, e.g. rows 1 and 3 match and are passed as [3, 1], all removed in
            // one call.
            this.getModel().deleteEntryRows(EXPENSE_ENTRY, rowIndexs.stream().mapToInt(Integer::intValue).toArray());
        }
    }
}
