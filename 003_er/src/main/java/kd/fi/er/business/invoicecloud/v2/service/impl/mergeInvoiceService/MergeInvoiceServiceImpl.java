/*
 * Turns the invoice items held in the invoice context into expense entries and appends them to the
 * context's expense entry list. process either merges everything into one entry for the selected
 * row, or groups items by a GroupKey. When the configuration disables merging for special VAT or
 * air-ticket invoices, it splits those groups further by invoice serial number. expenseEntryBO
 * then sums amounts and resolves tax, offset, type, trip and seat data for one group, and links
 * each item back to its entry. setCurSelectedItem must be called before process for the single-row
 * mode to apply.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 按分组键合并发票明细, 生成费用明细(或行程明细).
 * Items with the same goods code, invoice type, expense item and tax rate become one expense entry.
 * Special VAT invoices and air tickets are kept one entry per invoice when the configuration says
 * they are not merged. With a selected row, all items are merged into that row instead.
 */
public class MergeInvoiceServiceImpl extends MergeInvoiceService {

    /** 费用明细所在实体, 用于生成分录id */
    protected String entityName;

    /** 合并到的选中分录, 为空时按分组生成新分录 */
    protected DynamicObject curSelectedItem;

    /**
     * entityName is passed to genLongId whenever an entry needs a new id.
     */
    public MergeInvoiceServiceImpl(InvoiceContext invoiceContext, String entityName) {
        super(invoiceContext);
        this.entityName = entityName;
    }

    public DynamicObject getCurSelectedItem() {
        return curSelectedItem;
    }

    public void setCurSelectedItem(DynamicObject curSelectedItem) {
        this.curSelectedItem = curSelectedItem;
    }

    @Override
    public void process() {
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();
        // No entry is added at all, not even an empty one.
        if (invoiceItemEntryBOs.isEmpty()) {
            return;
        }
        // 选中了分录: 所有发票明细合并到该分录
        if (curSelectedItem != null) {
            // In this mode the special-invoice and air-ticket settings are not consulted, and
            // items with different rates, types or expense items share one entry.
            invoiceContext.getExpenseEntryBOs().add(expenseEntryBO(invoiceItemEntryBOs));
            return;
        }

        Set<String> specialInvoiceTypes = InvoiceTypeComboBoxUtil.loadSpecialInvoiceTypes();
        boolean isMergeSpecial = ErStdConfig.isMergedWhenSpecialInvoice();
        boolean isMergeAirplane = ErStdConfig.isMergedWhenAirplaneInvoice();
        // Insertion order keeps the entries in the order of the invoices.
        Map<Object, List<InvoiceItemEntryBO>> groups = new LinkedHashMap<>();
        for (InvoiceItemEntryBO invoiceItemBO : invoiceItemEntryBOs) {
            InvoiceEntryBO invoiceHeadBO = invoiceItemBO.getInvoiceEntryBO();
            GroupKey groupKey = genGroupKey(invoiceItemBO);
            String invoiceType = invoiceHeadBO.getInvoiceType();
            boolean merge = true;
            if (!isMergeSpecial && specialInvoiceTypes.contains(invoiceType)) {
                merge = false;
            }
            // key_10 is the invoice type that seatGrades files under the air grades ("2").
            if (!isMergeAirplane && StringUtils.equals(invoiceType, InvoiceTypeEnum.key_10.getValue())) {
                merge = false;
            }
            // 不合并的发票: 每张发票单独成组
            Object key = merge ? groupKey : Arrays.asList(groupKey, invoiceHeadBO.getSerialNo());
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(invoiceItemBO);
        }
        groups.values().forEach(groupedItems -> invoiceContext.getExpenseEntryBOs().add(expenseEntryBO(groupedItems)));
    }

    /**
     * Nulls become "", 0 or a zero rate, so items missing a value group together. For item and
     * rate, they also group with items holding 0.
     */
    protected GroupKey genGroupKey(InvoiceItemEntryBO invoiceItemBO) {
        GroupKey groupKey = new GroupKey();
        groupKey.setGoodCode(StringUtils.defaultString(invoiceItemBO.getGoodsCode()));
        groupKey.setInvoiceType(StringUtils.defaultString(invoiceItemBO.getInvoiceEntryBO().getInvoiceType()));
        // 费用项目可能为空，设置为0
        groupKey.setItemId(ObjectUtils.defaultIfNull(invoiceItemBO.getExpenseItemId(), 0L));
        groupKey.setTaxRate(ObjectUtils.defaultIfNull(invoiceItemBO.getTaxRate(), BigDecimal.ZERO));
        return groupKey;
    }

    /**
     * 由一组发票明细生成一条费用明细, 并把明细关联到它.
     * The entry takes the selected row's id when there is one, otherwise a new id.
     */
    protected ExpenseEntryBO expenseEntryBO(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs) {
        ExpenseEntryBO expenseEntryBO = new ExpenseEntryBO();
        // A selected row whose key value is 0 gets a generated id as well.
        long entryId = curSelectedItem != null ? (Long) curSelectedItem.getPkValue() : 0L;
        if (entryId == 0L) {
            entryId = ORM.create().genLongId(entityName);
        }
        expenseEntryBO.setEntryId(entryId);

        // 费用项目取第一个映射到费用项目的明细, 没有时为0
        Long itemId = groupedInvoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getExpenseItemId)
                .filter(Objects::nonNull).findFirst().orElse(0L);
        expenseEntryBO.setExpenseItemId(itemId);
        // 发生日期取最早的开票日期
        expenseEntryBO.setHappenDate(getEarliestDate(groupedInvoiceItemEntryBOs));

        // 机建费按发票累计, 一张发票只计一次
        List<InvoiceEntryBO> invoiceEntryBOs = groupedInvoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getInvoiceEntryBO)
                .distinct().collect(Collectors.toList());
        List<InvoiceItemEntryBO> allInvoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();
        // An invoice's fee counts only in the group holding that invoice's first item in the whole
        // context; an invoice absent from the context list counts anyway. Example: an invoice with
        // fee 50 whose items fall in groups G1 (first item) and G2 adds 50 to G1 and 0 to G2.
        BigDecimal airportConstructionFee = invoiceEntryBOs.stream()
                .filter(invoice -> allInvoiceItemEntryBOs.stream().filter(item -> Objects.equals(item.getInvoiceEntryBO(), invoice))
                        .findFirst().map(groupedInvoiceItemEntryBOs::contains).orElse(true))
                .map(invoice -> ObjectUtils.defaultIfNull(invoice.getAirportConstructionFee(), BigDecimal.ZERO))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setAirportConstructionFee(airportConstructionFee);

        expenseEntryBO.setIsPriceAndTaxSeperated(true);
        expenseEntryBO.setInvoiceItemEntryVOs(groupedInvoiceItemEntryBOs);

        // 税收分类编码和货物名称取第一条有值的明细
        String goodsCode = groupedInvoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getGoodsCode)
                .filter(StringUtils::isNotBlank).findFirst().orElse("");
        Long taxClassCodeId = 0L;
        if (StringUtils.isNotBlank(goodsCode)) {
            // The goods code is matched against mergecode of er_taxclasscode through the cache; no
            // match leaves the id at 0.
            DynamicObject taxClassCodeDO = BusinessDataServiceHelper.loadSingleFromCache("er_taxclasscode", "id",
                    new QFilter[]{new QFilter("mergecode", "=", goodsCode)});
            if (taxClassCodeDO != null) {
                taxClassCodeId = (Long) taxClassCodeDO.getPkValue();
            }
        }
        expenseEntryBO.setTaxClassCodeId(taxClassCodeId);
        expenseEntryBO.setGoodName(groupedInvoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getGootsName)
                .filter(StringUtils::isNotBlank).findFirst().orElse(""));

        // 全部是专票时才是专票
        Set<String> specialInvoiceTypes = InvoiceTypeComboBoxUtil.loadSpecialInvoiceTypes();
        // The group is never empty, so allMatch is decided by real invoices rather than being
        // vacuously true.
        expenseEntryBO.setIsSpecialInvoice(invoiceEntryBOs.stream()
                .allMatch(invoice -> specialInvoiceTypes.contains(invoice.getInvoiceType())));

        // 发票号和发票代码取并集
        expenseEntryBO.setInvoiceNoUnion(invoiceEntryBOs.stream().map(InvoiceEntryBO::getInvoiceNo)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.joining(",")));
        expenseEntryBO.setInvoiceCodeUnion(invoiceEntryBOs.stream().map(InvoiceEntryBO::getInvoiceCode)
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.joining(",")));

        // 税率不唯一时为0
        Set<BigDecimal> taxRates = groupedInvoiceItemEntryBOs.stream()
                .map(item -> ObjectUtils.defaultIfNull(item.getTaxRate(), BigDecimal.ZERO).stripTrailingZeros())
                .collect(Collectors.toSet());
        // Rates are scale-stripped first, so 0.13 and 0.130 count once. Rates 0.13 and 0.06
        // together, which can occur in selected-row mode, give 0.
        expenseEntryBO.setTaxRate(taxRates.size() == 1 ? taxRates.iterator().next() : BigDecimal.ZERO);

        BigDecimal taxAmount = groupedInvoiceItemEntryBOs.stream()
                .map(item -> ObjectUtils.defaultIfNull(item.getTaxAmount(), BigDecimal.ZERO))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // 不导入不可抵扣税额时, 只取可抵扣明细的税额
        if (!isImportNonDeductionTaxAmount()) {
            BigDecimal offsetTaxAmount = groupedInvoiceItemEntryBOs.stream().filter(InvoiceItemEntryBO::getIsOffset)
                    .map(item -> ObjectUtils.defaultIfNull(item.getTaxAmount(), BigDecimal.ZERO))
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            // Example: items taxed 13 (offset) and 6 (not offset) sum to 19 against 13, so the
            // rate is cleared and the tax becomes 13. When no item is offset, the offset sum is 0
            // and the rate is also cleared.
            if (taxAmount.compareTo(offsetTaxAmount) != 0 || offsetTaxAmount.compareTo(BigDecimal.ZERO) == 0) {
                expenseEntryBO.setTaxRate(BigDecimal.ZERO);
            }
            taxAmount = offsetTaxAmount;
        }
        expenseEntryBO.setTaxAmount(taxAmount);
        // Must follow setTaxAmount, because setOffset derives the offset and in-out amounts from
        // it.
        setOffset(groupedInvoiceItemEntryBOs, expenseEntryBO);

        BigDecimal totalAmount = groupedInvoiceItemEntryBOs.stream()
                .map(item -> ObjectUtils.defaultIfNull(item.getTotalAmount(), BigDecimal.ZERO))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setTotalAmount(totalAmount);
        // Excluded tax stays in the base amount: with a total of 119 and kept tax of 13, the base
        // is 106.
        expenseEntryBO.setNotIncludeTaxAmount(totalAmount.subtract(taxAmount));

        // 发票类型不唯一时为无
        Set<String> invoiceTypes = invoiceEntryBOs.stream().map(InvoiceEntryBO::getInvoiceType).collect(Collectors.toSet());
        // Mixed invoice types give InvoiceTypeEnum.NULL rather than the first type.
        expenseEntryBO.setInvoiceType(invoiceTypes.size() == 1 ? invoiceTypes.iterator().next() : InvoiceTypeEnum.NULL.getValue());

        // 乘车人和出行城市、日期
        List<InvoiceEntryBO> tripInvoices = invoiceEntryBOs.stream()
                .filter(invoice -> StringUtils.isNotBlank(invoice.getStartCity()) && StringUtils.isNotBlank(invoice.getDestCity())
                        && invoice.getInvoiceDate() != null)
                .sorted((a, b) -> a.getInvoiceDateForSort().compareTo(b.getInvoiceDateForSort()))
                .collect(Collectors.toList());
        if (!tripInvoices.isEmpty()) {
            InvoiceEntryBO firstInvoice = tripInvoices.get(0);
            InvoiceEntryBO lastInvoice = tripInvoices.get(tripInvoices.size() - 1);
            expenseEntryBO.setStartCity(firstInvoice.getStartCity());
            expenseEntryBO.setEndCity(lastInvoice.getDestCity());
            expenseEntryBO.setStartDate(firstInvoice.getInvoiceDate());
            expenseEntryBO.setEndDate(lastInvoice.getInvoiceDate());
            expenseEntryBO.setPassengers(invoiceEntryBOs.stream().map(InvoiceEntryBO::getPassengerName)
                    .filter(StringUtils::isNotBlank).distinct().collect(Collectors.toList()));
        }
        // All three keys are always present, with empty sets for absent types.
        expenseEntryBO.setSeatGrades(seatGrades(invoiceEntryBOs));

        // 币别取第一张发票的币别
        expenseEntryBO.setEntryCurrencyId(invoiceEntryBOs.get(0).getInvoiceCurrencyId());

        // Links each item to the entry it was merged into.
        groupedInvoiceItemEntryBOs.forEach(item -> item.setExpenseEntryBO(expenseEntryBO));
        return expenseEntryBO;
    }

    /**
     * 抵扣标记、抵扣金额和领用金额: the entry is offset when an invoice item is offset and the expense
     * item allows it; the offset amount is then the whole tax amount.
     */
    private void setOffset(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs, ExpenseEntryBO expenseEntryBO) {
        // The expense item's setting is read from the entity and field named by the first item's
        // ItemEnum; with no item id or no enum, the item side counts as offsettable. Example: an
        // offset tax of 13 gives an offset amount of 13 and an in-out amount of 0; a tax of 13
        // that is not offset gives 0 and 13.
        boolean isInvoiceOffset = groupedInvoiceItemEntryBOs.stream().anyMatch(InvoiceItemEntryBO::getIsOffset);
        boolean isItemOffset = true;
        ItemEnum item = groupedInvoiceItemEntryBOs.get(0).getItemEnum();
        if (expenseEntryBO.getExpenseItemId() != null && expenseEntryBO.getExpenseItemId() != 0L && item != null) {
            DynamicObject itemDO = BusinessDataServiceHelper.loadSingle(expenseEntryBO.getExpenseItemId(), item.getEntityName());
            isItemOffset = itemDO != null && itemDO.getBoolean(item.getOffsetName());
        }
        expenseEntryBO.setInvoiceIsOffset(isInvoiceOffset);
        expenseEntryBO.setIsOffset(isInvoiceOffset && isItemOffset);
        expenseEntryBO.setOffsetAmount(expenseEntryBO.getIsOffset() ? expenseEntryBO.getTaxAmount() : BigDecimal.ZERO);
        expenseEntryBO.setItemInOutAmount(expenseEntryBO.getTaxAmount().subtract(expenseEntryBO.getOffsetAmount()));
    }

    /**
     * 舱位等级: air ("2"), train ("4") and ship ("7") seat grades of the grouped invoices.
     */
    private Map<String, Set<String>> seatGrades(List<InvoiceEntryBO> invoiceEntryBOs) {
        Map<String, Set<String>> seatGrades = Maps.newHashMapWithExpectedSize(3);
        seatGrades.put("2", seatGradeOf(invoiceEntryBOs, InvoiceTypeEnum.key_10.getValue()));
        seatGrades.put("4", seatGradeOf(invoiceEntryBOs, InvoiceTypeEnum.key_9.getValue()));
        seatGrades.put("7", seatGradeOf(invoiceEntryBOs, InvoiceTypeEnum.key_20.getValue()));
        return seatGrades;
    }

    private Set<String> seatGradeOf(List<InvoiceEntryBO> invoiceEntryBOs, String invoiceType) {
        // Blank grades are dropped, and the set removes repeats.
        return invoiceEntryBOs.stream().filter(invoice -> StringUtils.equals(invoice.getInvoiceType(), invoiceType))
                .map(InvoiceEntryBO::getSeatGrade).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
    }

    /**
     * 获取最早开票日期，没有开票日期时取当前日期
     */
    protected Date getEarliestDate(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs) {
        return groupedInvoiceItemEntryBOs.stream().map(item -> item.getInvoiceEntryBO().getInvoiceDate())
                .filter(Objects::nonNull).min(Date::compareTo).orElseGet(Date::new);
    }
}
