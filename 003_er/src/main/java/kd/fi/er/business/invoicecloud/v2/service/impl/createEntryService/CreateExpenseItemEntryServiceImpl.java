/*
 * Writes the expense entries collected in the invoice context into the bill's expense entry grid
 * through the data model. process first drops zero-amount entries when the configuration says so.
 * It then lets the first entry take over the selected row, maps existing row ids to indexes, and
 * walks the entries in happen-date order, updating the row whose id matches or appending a new
 * one. genExpenseItemEntry fills each row field by field, copyItem then overlays values from the
 * selected row, and an after-create extension service runs for each row. dataModel,
 * curSelectedItem and isOrgOffset are inherited fields shared by these methods.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateExpenseItemEntryService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 处理费用明细的生成逻辑(PC端): writes each expense entry of the context into the bill's expense entry,
 * updating the row whose id matches and adding a row otherwise.
 */
public class CreateExpenseItemEntryServiceImpl extends CreateEntryService {
    private static final Log log = LogFactory.getLog(CreateExpenseItemEntryServiceImpl.class);
    public static final String EXPENSE_ITEM_ENTRY = "expenseentryentity";

    /**
     * Stores the data model on the inherited field; isOrgOffset keeps whatever value the base
     * class gives it.
     */
    public CreateExpenseItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
    }

    /**
     * isOrgOffset switches genExpenseItemEntry between the tax-free branch and the tax-split
     * branch, and it also gates the offset flag.
     */
    public CreateExpenseItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, boolean isOrgOffset) {
        this(invoiceContext, dataModel);
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // 金额为0的发票按配置决定是否生成明细
        if (StringUtils.equals(ErStdConfig.getInvoiceZeroAmountCreateItem(), "0")) {
            // Entries whose absolute total is at most 0.000001 are dropped: totals of 0 or
            // -0.0000005 are removed, while 0.01 or -5 are kept.
            expenseEntryBOs = expenseEntryBOs.stream()
                    .filter(s -> s.getTotalAmount().abs().compareTo(BigDecimal.valueOf(1e-6)) > 0)
                    .collect(Collectors.toList());
        }
        // Stops before setEntryIdInFirst, which reads index 0 and would fail on an empty list.
        if (expenseEntryBOs.size() <= 0) {
            log.info("未导入任何有效发票");
            return;
        }
        // 选中行时, 第一条明细写入选中行
        setEntryIdInFirst(expenseEntryBOs);

        // The map is built after setEntryIdInFirst, so the selected row's id, now on the first
        // entry, is found here and that row is updated instead of a new one being added. Entries
        // whose id matches no current row, such as ids freshly generated during merging, are
        // inserted.
        DynamicObjectCollection expenseEntrys = dataModel.getDataEntity(true).getDynamicObjectCollection(EXPENSE_ITEM_ENTRY);
        //Map<key:id,value:行索引>
        Map<Long, Integer> rowIndexByEntryId = new HashMap<>(expenseEntrys.size());
        // If two rows share an id, the later index wins, since put overwrites.
        for (int i = 0; i < expenseEntrys.size(); i++) {
            rowIndexByEntryId.put(expenseEntrys.get(i).getLong("id"), i);
        }
        // 按发生日期正序排序，日期为空时视为当天
        List<ExpenseEntryBO> sortedEntryBOs = expenseEntryBOs.stream()
                .sorted((s1, s2) -> ObjectUtils.defaultIfNull(s1.getHappenDate(), ErCommonUtils.getDateFromLocalDate(LocalDate.now()))
                        .compareTo(ObjectUtils.defaultIfNull(s2.getHappenDate(), ErCommonUtils.getDateFromLocalDate(LocalDate.now()))))
                .collect(Collectors.toList());
        // Stream.sorted is stable, so entries with equal dates, including undated ones that count
        // as today, keep their context order. The selected-row id was assigned before sorting, so
        // it goes to the first entry in context order, not to the earliest one.
        for (ExpenseEntryBO entry : sortedEntryBOs) {
            int row;
            if (rowIndexByEntryId.containsKey(entry.getEntryId())) {
                // update，则用该分录的行索引
                row = rowIndexByEntryId.get(entry.getEntryId());
            } else {
                // insert
                row = dataModel.createNewEntryRow(EXPENSE_ITEM_ENTRY);
            }
            // The row is filled before the extension runs, so the extension sees the written
            // values.
            genExpenseItemEntry(entry, row);
            try {
                // A failure in the extension service, including failing to obtain it, is logged
                // and the loop moves on to the next entry, so one bad row does not stop the
                // import.
                IAfterCreateExpenseItemEntryService afterCreateService =
                        InvoiceServiceFactory.getSingletonService(IAfterCreateExpenseItemEntryService.class);
                afterCreateService.afterCreateExpenseItemEntry(dataModel, entry, row);
            } catch (Exception e) {
                log.error("third service fiald:", e);
            }
        }
    }

    /**
     * Writes one expense entry into the given row. Without a special tax organisation, tax rate and
     * tax are zero and the base amount is the full total. With one, the rate is stored as a
     * percentage (0.13 becomes 13) and the base amount excludes tax.
     */
    private void genExpenseItemEntry(ExpenseEntryBO expenseEntryBO, int rowIndex) {
        // Writing the id straight onto the row object means an appended row takes the entry's id,
        // so the row id matches the id merging gave the entry.
        DynamicObject row = dataModel.getDataEntity(true).getDynamicObjectCollection(EXPENSE_ITEM_ENTRY).get(rowIndex);
        row.set("id", expenseEntryBO.getEntryId());
        log.info("创建费用明细分录行号是:" + rowIndex + ", id是:" + expenseEntryBO.getEntryId());
        // 标记来源为发票云
        dataModel.setValue("itemfrom", ItemFrom.InvoiceCloud.getValue(), rowIndex);
        // 发票类型
        dataModel.setValue("invoicetypeitem", expenseEntryBO.getInvoiceType(), rowIndex);
        // 发票行抵扣金额
        dataModel.setValue("deductibletax", expenseEntryBO.getOffsetAmount(), rowIndex);
        // 发生日期
        dataModel.setValue("happendate", expenseEntryBO.getHappenDate(), rowIndex);
        // 费用项目: 行上已有时保留
        DynamicObject item = (DynamicObject) dataModel.getValue("expenseitem", rowIndex);
        // Only an empty item is filled, so a value already chosen on an updated row survives,
        // though copyItem below may still replace it from the selected row.
        if (item == null) {
            dataModel.setValue("expenseitem", expenseEntryBO.getExpenseItemId(), rowIndex);
        }
        // 币别
        dataModel.setValue("entrycurrency", expenseEntryBO.getEntryCurrencyId(), rowIndex);
        Map<String, Object> exchangeRateInfo = AmountChangeUtil.getCurrentEntryExchangeRate(expenseEntryBO.getEntryCurrencyId(), dataModel);
        // When the rate lookup returns no values, the quote type defaults to "0" and the rate to
        // 1.
        String quoteType = (String) ObjectUtils.defaultIfNull(exchangeRateInfo.get("quoteType"), "0");
        BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeRateInfo.get("exchangeRate"), BigDecimal.ONE);
        // 报价方式
        if (dataModel.getProperty("expquotetype") != null) {
            // Guarded because the bill entity may lack this field; the same check protects
            // expensegoodsname and iteminoutamount.
            dataModel.setValue("expquotetype", quoteType, rowIndex);
        }
        // 汇率
        dataModel.setValue("exchangerate", exchangeRate, rowIndex);
        // 申请金额
        dataModel.setValue("expenseamount", expenseEntryBO.getTotalAmount(), rowIndex);
        // 审批金额
        dataModel.setValue("expeapproveamount", expenseEntryBO.getTotalAmount(), rowIndex);
        // 抵扣机场建设费
        dataModel.setValue("airportconstructionfee", expenseEntryBO.getAirportConstructionFee(), rowIndex);
        // 承担部门、承担公司: 行上为空时取表头
        if (dataModel.getValue("entrycostdept", rowIndex) == null) {
            dataModel.setValue("entrycostdept", ErCommonUtils.getPk(dataModel.getValue("costdept")), rowIndex);
        }
        if (dataModel.getValue("entrycostcompany", rowIndex) == null) {
            dataModel.setValue("entrycostcompany", ErCommonUtils.getPk(dataModel.getValue("costcompany")), rowIndex);
        }
        // 是否特殊增值税组织
        if (!isOrgOffset) {
            dataModel.setValue("taxrate", BigDecimal.ZERO, rowIndex);
            dataModel.setValue("taxamount", BigDecimal.ZERO, rowIndex);
            dataModel.setValue("orientryamount", expenseEntryBO.getTotalAmount(), rowIndex);
        } else {
            // Example: a rate of 0.13 gives 13.00, because valueOf(100) has scale 0. A total of
            // 113 with tax 13 stores 100 as the base amount two lines below.
            dataModel.setValue("taxrate", expenseEntryBO.getTaxRate().multiply(BigDecimal.valueOf(100)), rowIndex);
            dataModel.setValue("taxamount", expenseEntryBO.getTaxAmount(), rowIndex);
            dataModel.setValue("orientryamount", expenseEntryBO.getNotIncludeTaxAmount(), rowIndex);
        }
        dataModel.setValue("is_special_invoice", expenseEntryBO.getIsSpecialInvoice(), rowIndex);
        // 发票商品服务税收分类编码
        dataModel.setValue("taxclasscode", expenseEntryBO.getTaxClassCodeId(), rowIndex);
        // 发票代码、发票号码
        dataModel.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(expenseEntryBO.getInvoiceCodeUnion()), rowIndex);
        dataModel.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(expenseEntryBO.getInvoiceNoUnion()), rowIndex);
        if (dataModel.getProperty("expensegoodsname") != null) {
            dataModel.setValue("expensegoodsname", expenseEntryBO.getGoodName(), rowIndex);
        }
        // 抵扣类型，仅特殊增值税组织下才可抵扣
        dataModel.setValue("offset", expenseEntryBO.getIsOffset() && isOrgOffset, rowIndex);
        // 领用金额
        if (dataModel.getProperty("iteminoutamount") != null) {
            dataModel.setValue("iteminoutamount", expenseEntryBO.getItemInOutAmount(), rowIndex);
        }
        // 复制选中的分录
        if (curSelectedItem != null) {
            // Runs after the defaults above, so the selected row's expense item, cost company,
            // cost department and project overwrite them.
            copyItem(rowIndex);
        }
        // 抵扣税额
        dataModel.setValue("approvetax", expenseEntryBO.getTaxAmount(), rowIndex);
        // 摘要
        dataModel.setValue("remark", expenseEntryBO.getRemark(), rowIndex);
    }

    /**
     * Cost company, department and project are written even when the selected row's value is
     * empty, passing whatever getPk returns for it. The expense item is written only when present.
     */
    private void copyItem(int rowIndex) {
        DynamicObject oldExpenseItem = curSelectedItem.getDynamicObject("expenseitem");
        if (oldExpenseItem != null) {
            dataModel.setValue("expenseitem", ErCommonUtils.getPk(oldExpenseItem), rowIndex);
        }
        dataModel.setValue("entrycostcompany", ErCommonUtils.getPk(curSelectedItem.get("entrycostcompany")), rowIndex);
        dataModel.setValue("entrycostdept", ErCommonUtils.getPk(curSelectedItem.get("entrycostdept")), rowIndex);
        dataModel.setValue("std_project", ErCommonUtils.getPk(curSelectedItem.get("std_project")), rowIndex);
    }

    /**
     * Only the first entry takes the selected row's id, so it edits that row instead of adding one.
     */
    public void setEntryIdInFirst(List<ExpenseEntryBO> expenseEntryBOs) {
        // Without a selected row, the entries keep their merged ids and all become inserts unless
        // an id already matches a row.
        if (this.curSelectedItem != null) {
            expenseEntryBOs.get(0).setEntryId(ErCommonUtils.getPk(this.curSelectedItem));
        }
    }
}
