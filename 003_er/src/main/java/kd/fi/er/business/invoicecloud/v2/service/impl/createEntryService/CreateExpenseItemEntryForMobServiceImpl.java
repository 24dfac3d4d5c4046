/*
 * Writes the expense entries held in the invoice context into the expense-detail rows of a mobile
 * form model. process drops near-zero amounts, sorts what remains by happen date and maps existing
 * row ids to their indexes. It then updates the matching row or appends a new one for each entry.
 * genExpenseItemEntry fills each row's source, currency, rate, amounts, tax and invoice fields,
 * using the parent model for default cost department and company. When a selected entry is set,
 * copyItem runs last and overrides some of those values.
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
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 处理费用明细的生成逻辑
 */
public class CreateExpenseItemEntryForMobServiceImpl extends CreateEntryService {
    private static final Log log = LogFactory.getLog(CreateExpenseItemEntryServiceImpl.class);
    public static final String EXPENSE_ITEM_ENTRY = "expenseentryentity";
    private IDataModel dataModel;
    /**
     * Parent bill model; it supplies costdept and costcompany when a row has no cost department or
     * company of its own.
     */
    private IDataModel pDataModel;

    public CreateExpenseItemEntryForMobServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, IDataModel pDataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
        this.pDataModel = pDataModel;
    }

    /**
     * Use this overload to copy fields from a selected entry and to set whether the organisation
     * allows tax offset; the other overload leaves isOrgOffset false and curSelectedItem null.
     */
    public CreateExpenseItemEntryForMobServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, IDataModel pDataModel,
                                                   DynamicObject curSelectedItem, boolean isOrgOffset) {
        this(invoiceContext, dataModel, pDataModel);
        this.curSelectedItem = curSelectedItem;
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // With no entries the method logs and returns before touching the model.
        if (expenseEntryBOs.size() <= 0) {
            log.info("未导入任何有效发票");
            return;
        }
        // 过滤掉金额为0的行
        List<ExpenseEntryBO> expenseEntryExcludeZeroBOs = expenseEntryBOs.stream().filter(s -> s.getTotalAmount().abs().compareTo(BigDecimal.valueOf(1e-6)) > 0).collect(Collectors.toList());
        // The index map is built once from the rows present before any insert, and it is not
        // updated inside the loop. So two entries with the same new entry id each get their own
        // appended row.
        DynamicObjectCollection expenseEntrys = dataModel.getDataEntity(true).getDynamicObjectCollection(EXPENSE_ITEM_ENTRY);
        //Map<key:id,value:行索引>
        Map<Long, Integer> rowIndexByEntryId = new HashMap<>(expenseEntrys.size());
        for (int i = 0; i < expenseEntrys.size(); i++) {
            rowIndexByEntryId.put(expenseEntrys.get(i).getLong("id"), i);
        }
        // 按发生日期正序排序，日期为空时视为当天
        expenseEntryExcludeZeroBOs.sort((s1, s2) -> org.apache.commons.lang3.ObjectUtils.defaultIfNull(s1.getHappenDate(), ErCommonUtils.getDateFromLocalDate(LocalDate.now()))
                .compareTo(org.apache.commons.lang3.ObjectUtils.defaultIfNull(s2.getHappenDate(), ErCommonUtils.getDateFromLocalDate(LocalDate.now()))));
        // Entries were sorted ascending by happen date, with null dates counted as today, so new
        // rows are appended in date order.
        int row;
        for (ExpenseEntryBO entry : expenseEntryExcludeZeroBOs) {
            // An entry whose id is already on a row updates that row in place and keeps its
            // position; any other entry gets a new row.
            if (rowIndexByEntryId.containsKey(entry.getEntryId())) {
                // update，则用该分录的行索引
                row = rowIndexByEntryId.get(entry.getEntryId());
            } else {
                // insert
                row = dataModel.createNewEntryRow(EXPENSE_ITEM_ENTRY);
            }
            genExpenseItemEntry(entry, row);
        }
    }

    /**
     * Fills a single row at rowIndex from the entry. The order matters: defaults are set first,
     * and copyItem at the end can overwrite the expense item, cost company and cost department.
     */
    private void genExpenseItemEntry(ExpenseEntryBO expenseEntryBO, int rowIndex) {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(EXPENSE_ITEM_ENTRY);
        DynamicObject row = rows.get(rowIndex);
        // Overwrite the row id with the entry id, which is the key process uses to find this row
        // on a later import.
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
        // 费用项目
        DynamicObject item = (DynamicObject) dataModel.getValue("expenseitem", rowIndex);
        // The expense item is filled only when the row has none, so an existing choice on an
        // updated row is kept.
        if (item == null) {
            dataModel.setValue("expenseitem", expenseEntryBO.getExpenseItemId(), rowIndex);
        }
        // 币别
        dataModel.setValue("entrycurrency", expenseEntryBO.getEntryCurrencyId(), rowIndex);
        // If the rate lookup returns no quote type it defaults to "0", and a missing exchange rate
        // defaults to 1.
        Map<String, Object> exchangeRateInfo = AmountChangeUtil.getCurrentEntryExchangeRate(expenseEntryBO.getEntryCurrencyId(), dataModel);
        String quoteType = (String) ObjectUtils.defaultIfNull(exchangeRateInfo.get("quoteType"), "0");
        BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeRateInfo.get("exchangeRate"), BigDecimal.ONE);
        // 报价方式
        if (dataModel.getProperty("expquotetype") != null) {
            // Only written when the form defines expquotetype.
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
        // 承担部门
        DynamicObject entryCostDept = (DynamicObject) dataModel.getValue("entrycostdept", rowIndex);
        // Only empty cost department and cost company fields take the parent bill's values, given
        // as primary keys.
        if (entryCostDept == null) {
            dataModel.setValue("entrycostdept", ErCommonUtils.getPk(pDataModel.getValue("costdept")), rowIndex);
        }
        // 承担公司
        DynamicObject entryCostCompany = (DynamicObject) dataModel.getValue("entrycostcompany", rowIndex);
        if (entryCostCompany == null) {
            dataModel.setValue("entrycostcompany", ErCommonUtils.getPk(pDataModel.getValue("costcompany")), rowIndex);
        }
        // 是否特殊增值税组织
        if (!isOrgOffset) {
            // 税率
            dataModel.setValue("taxrate", BigDecimal.ZERO, rowIndex);
            // 税额
            dataModel.setValue("taxamount", BigDecimal.ZERO, rowIndex);
            // 本位币申请金额
            dataModel.setValue("orientryamount", expenseEntryBO.getTotalAmount(), rowIndex);
        } else {
            // 税率
            dataModel.setValue("taxrate", expenseEntryBO.getTaxRate().multiply(BigDecimal.valueOf(100)), rowIndex);
            // 税额
            dataModel.setValue("taxamount", expenseEntryBO.getTaxAmount(), rowIndex);
            // 本位币申请金额
            dataModel.setValue("orientryamount", expenseEntryBO.getNotIncludeTaxAmount(), rowIndex);
        }
        dataModel.setValue("is_special_invoice", expenseEntryBO.getIsSpecialInvoice(), rowIndex);
        // 发票商品服务税收分类编码
        dataModel.setValue("taxclasscode", expenseEntryBO.getTaxClassCodeId(), rowIndex);
        // 发票链接
        dataModel.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(expenseEntryBO.getInvoiceCodeUnion()), rowIndex);
        dataModel.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(expenseEntryBO.getInvoiceNoUnion()), rowIndex);
        IDataEntityProperty goodPro = dataModel.getProperty("expensegoodsname");
        // The goods name is set only when the form has an expensegoodsname field.
        if (goodPro != null) {
            dataModel.setValue("expensegoodsname", expenseEntryBO.getGoodName(), rowIndex);
        }
        // 抵扣类型，仅特殊增值税组织下才可抵扣
        boolean isOffset = expenseEntryBO.getIsOffset() && isOrgOffset;
        // Offset needs both the entry flag and the organisation flag. For example, an entry marked
        // offset in an organisation without offset stores false.
        dataModel.setValue("offset", isOffset, rowIndex);
        // 复制分录
        if (curSelectedItem != null) {
            // This runs after the defaults above, so the copied values win over them.
            copyItem(rowIndex, expenseEntryBO);
        }
        // 抵扣税额
        dataModel.setValue("approvetax", expenseEntryBO.getTaxAmount(), rowIndex);

        // 摘要
        dataModel.setValue("remark", expenseEntryBO.getRemark(), rowIndex);
    }

    /**
     * Copies the selected entry's cost company, cost department and project onto the row, plus its
     * expense item when it has one. Any expense item set earlier is replaced only in that case.
     */
    private void copyItem(int rowIndex, ExpenseEntryBO expenseEntryBO) {
        DynamicObject oldExpenseItem = curSelectedItem.getDynamicObject("expenseitem");
        if (oldExpenseItem != null) {
            dataModel.setValue("expenseitem", ErCommonUtils.getPk(oldExpenseItem), rowIndex);
        }
        dataModel.setValue("entrycostcompany", ErCommonUtils.getPk(curSelectedItem.get("entrycostcompany")), rowIndex);
        dataModel.setValue("entrycostdept", ErCommonUtils.getPk(curSelectedItem.get("entrycostdept")), rowIndex);
        dataModel.setValue("std_project", ErCommonUtils.getPk(curSelectedItem.get("std_project")), rowIndex);
    }

}
