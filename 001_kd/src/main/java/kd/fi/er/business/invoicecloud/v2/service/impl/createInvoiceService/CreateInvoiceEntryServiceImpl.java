/*
 * Writes the invoices held in the InvoiceContext into the bill's data model. It first sorts the
 * invoice entry BOs in place and adds one invoice row per BO, giving the row the BO's entry id. It
 * then adds one row per item BO, in the order of the context's item list, and links each item row
 * to its invoice through that id. Last, it adds the invoice-expense mapping rows, but only when
 * the bill has that entry. A provider hook is called after each head row and each item row when
 * the hook can be found.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateInvoiceEntryService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.common.field.invoiceentry.InvoiceEntryfields;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 根据上下文中的发票生成单据的发票分录、发票明细分录和发票与费用明细的关联分录.
 * Invoice rows are added in invoice-date order; each row takes the entry id of its BO so the item
 * rows and the mapping rows can point at it.
 */
public class CreateInvoiceEntryServiceImpl extends CreateInvoiceServiceI {

    private static final Log log = LogFactory.getLog(CreateInvoiceEntryServiceImpl.class);

    /**
     * The bill model that receives every new row and value.
     */
    private IDataModel dataModel;

    /** 是否特殊增值税组织: 非特殊组织的发票不抵扣 */
    private boolean isOrgOffset;

    /**
     * isOrgOffset is applied to both head rows and item rows, so one flag governs every offset
     * written here.
     */
    public CreateInvoiceEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, boolean isOrgOffset) {
        super(invoiceContext);
        this.dataModel = dataModel;
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        List<InvoiceEntryBO> invoiceEntryBOs = invoiceContext.getInvoiceEntryBOs();
        // An empty invoice list stops everything, so no item rows or mapping rows are created
        // either.
        if (invoiceEntryBOs.isEmpty()) {
            log.info("未导入任何发票");
            return;
        }
        // The entry keys come from the context's InvoiceConfig, so the same code serves bills
        // whose invoice entries have different names.
        InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
        String headKey = invoiceConfig.getInvoiceHeadKey();
        String itemKey = invoiceConfig.getInvoiceItemKey();
        // The hook is looked up once; when it is null the rows are still created, just without the
        // hook.
        IAfterCreateInvoiceEntryService afterCreateService = getAfterCreateService();

        // 按开票日期排序
        invoiceEntryBOs.sort(Comparator.comparing(InvoiceEntryBO::getInvoiceDateForSort));
        // The sort changes the context's own list, so any later reader sees the invoices in date
        // order.
        for (InvoiceEntryBO invoiceEntryBO : invoiceEntryBOs) {
            // The row index returned here is passed to every setValue for this row.
            int rowIndex = dataModel.createNewEntryRow(headKey);
            // The hook runs after the row is filled, so it sees the final values.
            createInvoiceHeadEntry(headKey, invoiceEntryBO, rowIndex);
            if (afterCreateService != null) {
                afterCreateService.afterInvoiceHeadEntry(dataModel, invoiceEntryBO);
            }
        }

        // Item rows follow the context's item list and are not re-sorted; their link to the head
        // is by id, not by row position.
        for (InvoiceItemEntryBO invoiceItemEntryBO : invoiceContext.getInvoiceItemEntryBOs()) {
            int rowIndex = dataModel.createNewEntryRow(itemKey);
            // 发票明细行也要有id: 删除发票时按id删除其明细
            dataModel.getEntryRowEntity(itemKey, rowIndex).set("id", ORM.create().genLongId(dataModel.getDataEntityType().getName()));
            // Each row id is set before the values, matching the order used for head rows.
            createInvoiceItemEntry(invoiceItemEntryBO, rowIndex);
            if (afterCreateService != null) {
                afterCreateService.afterInvoiceItemEntry(dataModel, invoiceItemEntryBO);
            }
        }

        // The mapping runs last, after the invoice rows that it refers to exist.
        createInvoiceAndExpenseEntry();
    }

    /**
     * 创建发票分录后的钩子(发票云服务商的实现); a provider that cannot be found is only logged, so the
     * rows are still created.
     */
    private IAfterCreateInvoiceEntryService getAfterCreateService() {
        try {
            // A lookup that throws is logged and turned into null, so the caller skips the hook
            // instead of failing.
            return InvoiceServiceFactory.getSingletonService(IAfterCreateInvoiceEntryService.class);
        } catch (Exception e) {
            log.error("third service fiald:", e);
            return null;
        }
    }

    private void createInvoiceHeadEntry(String headKey, InvoiceEntryBO invoiceEntryBO, int rowIndex) {
        DynamicObject row = dataModel.getEntryRowEntity(headKey, rowIndex);
        // The row id is set directly to the BO's entry id; item rows and mapping rows refer to the
        // invoice through this value.
        row.set("id", invoiceEntryBO.getEntryId());
        InvoiceEntryfields fields = InvoiceEntryfields.getInstance();
        dataModel.setValue("serialno", invoiceEntryBO.getSerialNo(), rowIndex);
        dataModel.setValue(fields.getInvoiceType(), invoiceEntryBO.getInvoiceType(), rowIndex);
        dataModel.setValue(fields.getInvoice_invoicecode(), invoiceEntryBO.getInvoiceCode(), rowIndex);
        dataModel.setValue(fields.getInvoice_invoiceno(), invoiceEntryBO.getInvoiceNo(), rowIndex);
        dataModel.setValue("invoicedate", invoiceEntryBO.getInvoiceDate(), rowIndex);
        dataModel.setValue(fields.getInvoice_totalamount(), invoiceEntryBO.getTotalAmount(), rowIndex);
        dataModel.setValue(fields.getInvoice_taxamount_invoice(), invoiceEntryBO.getTaxAmount(), rowIndex);
        dataModel.setValue("invoicecurrency", invoiceEntryBO.getInvoiceCurrencyId(), rowIndex);
        dataModel.setValue(fields.getInvoice_invoiceairportconstfee(),
                ObjectUtils.defaultIfNull(invoiceEntryBO.getAirportConstructionFee(), BigDecimal.ZERO), rowIndex);
        // 非特殊增值税组织不抵扣
        boolean isOffset = invoiceEntryBO.getIsOffset() && isOrgOffset;
        // Example: an invoice marked offset with an amount of 9 on a special organisation writes
        // offset true and 9; on any other organisation it writes false and 0, whatever the BO
        // holds.
        BigDecimal offsetAmount = isOffset ? ObjectUtils.defaultIfNull(invoiceEntryBO.getOffsetAmount(), BigDecimal.ZERO) : BigDecimal.ZERO;
        dataModel.setValue(fields.getInvoice_offset_invoice(), isOffset, rowIndex);
        dataModel.setValue(fields.getInvoice_offsetamount(), offsetAmount, rowIndex);
        // A missing in/out amount is written as 0.
        dataModel.setValue("inoutamount", ObjectUtils.defaultIfNull(invoiceEntryBO.getInOutAmount(), BigDecimal.ZERO), rowIndex);
        dataModel.setValue(fields.getInvoice_invoicefrom(), InvoiceFrom.InvoiceCloud.getValue(), rowIndex);
        // Each invoice row counts as one invoice.
        dataModel.setValue("count", 1, rowIndex);
        dataModel.setValue("buyerorgname", invoiceEntryBO.getBuyerOrgName(), rowIndex);
        dataModel.setValue("buyertaxno", invoiceEntryBO.getBuyerTaxNo(), rowIndex);
        dataModel.setValue("makeoutcompname", invoiceEntryBO.getMakeOutCompanyName(), rowIndex);
        dataModel.setValue("passengername", invoiceEntryBO.getPassengerName(), rowIndex);
        dataModel.setValue("invoicefromcity", invoiceEntryBO.getFrom(), rowIndex);
        dataModel.setValue("invoicetocity", invoiceEntryBO.getTo(), rowIndex);
        dataModel.setValue("istartcity", invoiceEntryBO.getStartCity(), rowIndex);
        dataModel.setValue("idestcity", invoiceEntryBO.getDestCity(), rowIndex);
        dataModel.setValue("seatgrade", invoiceEntryBO.getSeatGrade(), rowIndex);
    }

    private void createInvoiceItemEntry(InvoiceItemEntryBO invoiceItemEntryBO, int rowIndex) {
        InvoiceEntryfields fields = InvoiceEntryfields.getInstance();
        // This is the entry id from the linked head BO, which is the same value written as that
        // head row's id.
        dataModel.setValue(fields.getInvoice_item_invoiceentryid(), invoiceItemEntryBO.getInvoiceEntryBO().getEntryId(), rowIndex);
        ExpenseEntryBO expenseEntryBO = invoiceItemEntryBO.getExpenseEntryBO();
        // 未关联费用明细的发票明细, 费用明细id为0
        dataModel.setValue(fields.getInvoice_item_expenseentryid(), expenseEntryBO == null ? 0L : expenseEntryBO.getEntryId(), rowIndex);
        dataModel.setValue("goodscode", invoiceItemEntryBO.getGoodsCode(), rowIndex);
        dataModel.setValue("goodsname", invoiceItemEntryBO.getGootsName(), rowIndex);
        dataModel.setValue(fields.getInvoice_item_invoiceitemtaxrate(), invoiceItemEntryBO.getTaxRate(), rowIndex);
        dataModel.setValue(fields.getInvoice_item_invoiceitemtaxamout(), invoiceItemEntryBO.getTaxAmount(), rowIndex);
        // Item offset follows the same organisation rule as the head row.
        dataModel.setValue("invoiceitemoffset", invoiceItemEntryBO.getIsOffset() && isOrgOffset, rowIndex);
        // 不含税金额: 删除发票后按它调整费用明细 (the head entry holds the invoice total)
        dataModel.setValue("excludeamount", invoiceItemEntryBO.getExcludedTaxAmount(), rowIndex);
    }

    /**
     * 发票与费用明细关联分录: one row per distinct pair of expense entry and invoice.
     */
    private void createInvoiceAndExpenseEntry() {
        InvoiceEntryfields fields = InvoiceEntryfields.getInstance();
        // The mapping entry key comes from InvoiceEntryfields and not from the InvoiceConfig.
        String mapKey = fields.getMapEntryKey();
        // A bill without the mapping entry gets no mapping rows.
        if (dataModel.getProperty(mapKey) == null) {
            return;
        }
        // The pairs are lists of expense entry id and invoice entry id; lists compare by their
        // elements, so duplicates are found by value.
        Set<List<Long>> pairs = new HashSet<>();
        for (InvoiceItemEntryBO invoiceItemEntryBO : invoiceContext.getInvoiceItemEntryBOs()) {
            ExpenseEntryBO expenseEntryBO = invoiceItemEntryBO.getExpenseEntryBO();
            // Items with no expense entry, or with an expense entry id of 0, get no mapping row.
            if (expenseEntryBO == null || Objects.equals(expenseEntryBO.getEntryId(), 0L)) {
                continue;
            }
            Long invoiceEntryId = invoiceItemEntryBO.getInvoiceEntryBO().getEntryId();
            // Example: two items of invoice 9 that both link to expense entry 5 make only one row
            // (5, 9); an item of invoice 9 that links to expense entry 6 adds a row (6, 9).
            if (!pairs.add(java.util.Arrays.asList(expenseEntryBO.getEntryId(), invoiceEntryId))) {
                continue;
            }
            int rowIndex = dataModel.createNewEntryRow(mapKey);
            dataModel.setValue(fields.getInvoice_expense_expenseentryid(), expenseEntryBO.getEntryId(), rowIndex);
            dataModel.setValue(fields.getInvoice_expense_invoiceentryid(), invoiceEntryId, rowIndex);
        }
    }
}
