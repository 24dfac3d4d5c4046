/*
 * Turns the invoice items held in the shared InvoiceContext into expense entries, one per item,
 * except that items sharing a grouping key with an item whose tax-excluded amount is zero or
 * negative are pooled into one entry per key when the negative-item merge setting is on. process
 * reads the items, looks up tax classification code ids by goods code, then calls
 * genNegtiveGroupBy and genExpenseEntryBOByInvoiceItemBO for each item or group. It links every
 * item back to its entry and appends the entry to the context's expense entry list.
 * genExpenseEntryBOByInvoiceItemBO sums a group's amounts and fills the entry, and setOffset then
 * sets the offset amount from the invoice flags and the expense item's own setting.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class NoMergeInvoiceServiceImpl extends MergeInvoiceService{

    /**
     * Entity whose id sequence gives each new expense entry its entry id; set once in the
     * constructor.
     */
    private String entityName ;

    public NoMergeInvoiceServiceImpl(InvoiceContext invoiceContext, String entityNameForExpesneItem) {
        super(invoiceContext);
        this.entityName = entityNameForExpesneItem;

    }


    /**
     * Items are handled in two passes: the first loop gives each ungrouped item its own entry in
     * list order, and the grouped items collected on the way get their entries afterwards, so
     * pooled entries are appended after all single ones.
     */
    public void process() {
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();


        Set<String> goodCodeSet = invoiceItemEntryBOs.stream().map(invoiceItemEntry -> invoiceItemEntry.getGoodsCode()).collect(Collectors.toSet());
        // Tax classification records are matched on mergecode against the items' goods codes; the
        // map key is the record id.
        Map<Object, DynamicObject> taxClassCodeDOs = BusinessDataServiceHelper.loadFromCache("er_taxclasscode", "id, mergecode", new QFilter[]{new QFilter("mergecode", "in", goodCodeSet)});

        HashMap<String,Long> mergeCodeToIds = new HashMap();

        // If two records share a merge code, the one visited last overwrites the earlier id.
        taxClassCodeDOs.forEach((k,v)->{
            mergeCodeToIds.put(v.getString("mergecode"),Long.valueOf(k.toString()));
        });
        // When the setting is off this set stays empty, so every item takes the single-entry path
        // below. With it on, an item with an excluded-tax amount of, say, -20 or 0 marks its whole
        // key, and any positive item with the same goods code, invoice type, expense item, tax
        // rate and serial number is pulled into the same pooled entry.
        Set<NegtiveInvoiceItemKey> negtiveInvoiceItemKeys =
                invoiceItemEntryBOs.stream().filter(invoiceItemBO ->
                        ErStdConfig.isMergeNegtiveInvoiceItem() && invoiceItemBO.getExcludedTaxAmount().compareTo(BigDecimal.ZERO) <= 0
                ).map(invoiceItemBO -> genNegtiveGroupBy(invoiceItemBO)).collect(Collectors.toSet());

        List<InvoiceItemEntryBO>  negtiveInvoiceItemEntryBO = Lists.newArrayList();
        for ( InvoiceItemEntryBO invoiceItemBO : invoiceItemEntryBOs) {

            NegtiveInvoiceItemKey groupKey = genNegtiveGroupBy(invoiceItemBO);
            if (negtiveInvoiceItemKeys.contains(groupKey)) {
                negtiveInvoiceItemEntryBO.add(invoiceItemBO);
                continue;
            }
            // A goods code with no matching tax classification record gets id 0.
            Long taxCodeId = mergeCodeToIds.getOrDefault(groupKey.getGoodCode(), 0L);
            // Each item here becomes a one-item group, so the entry's sums equal that item's own
            // amounts.
            ExpenseEntryBO expenseEntryBO = this.genExpenseEntryBOByInvoiceItemBO(groupKey, Collections.singletonList(invoiceItemBO), taxCodeId);
            invoiceItemBO.setExpenseEntryBO(expenseEntryBO);
            invoiceContext.getExpenseEntryBOs().add(expenseEntryBO);

        }

        if(!negtiveInvoiceItemEntryBO.isEmpty()) {

            // Grouping reuses genNegtiveGroupBy, so the groups line up with the keys collected in
            // the set above.
            Map<NegtiveInvoiceItemKey, List<InvoiceItemEntryBO>> keyToInvoiceItemEntryBOs = negtiveInvoiceItemEntryBO.stream().collect(Collectors.groupingBy(invoiceItemBO->{
                return genNegtiveGroupBy(invoiceItemBO);
            }));

            keyToInvoiceItemEntryBOs.forEach((groupKey,invoiceItems)->{
                Long taxCodeId = mergeCodeToIds.getOrDefault(groupKey.getGoodCode(), 0L);
                ExpenseEntryBO expenseEntryBO = this.genExpenseEntryBOByInvoiceItemBO(groupKey, invoiceItems, taxCodeId);
                // Every item in the group points to the same shared entry object.
                invoiceItems.forEach(invoiceItem->invoiceItem.setExpenseEntryBO(expenseEntryBO));
                invoiceContext.getExpenseEntryBOs().add(expenseEntryBO);
            });
        }

    }

    /**
     * Builds the key from the item's goods code, expense item id and tax rate plus its invoice
     * header's type and serial number; a new key is made per call, so set and map lookups rely on
     * the key's equals and hashCode.
     */
    private NegtiveInvoiceItemKey genNegtiveGroupBy(InvoiceItemEntryBO invoiceItemBO) {
        NegtiveInvoiceItemKey groupKey = new NegtiveInvoiceItemKey();
        InvoiceEntryBO invoiceHeadBO = invoiceItemBO.getInvoiceEntryBO();
        groupKey.setGoodCode(invoiceItemBO.getGoodsCode());
        groupKey.setInvoiceType(invoiceHeadBO.getInvoiceType());
        groupKey.setItemId(invoiceItemBO.getExpenseItemId());
        groupKey.setTaxRate(invoiceItemBO.getTaxRate());
        groupKey.setSerialNo(invoiceHeadBO.getSerialNo());
        return groupKey;
    }

    /**
     * The group must hold at least one item, since the happen date and currency come from its
     * first item via get(0). The tax classification id is stored as given, including 0.
     */
    private ExpenseEntryBO genExpenseEntryBOByInvoiceItemBO(GroupKey groupKey, List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs , Long taxClassCodeId){
        long entryId = ORM.create().genLongId(this.entityName);
        ExpenseEntryBO expenseEntryBO = new ExpenseEntryBO();
        expenseEntryBO.setEntryId(entryId);
        expenseEntryBO.setExpenseItemId(groupKey.getItemId());
        expenseEntryBO.setHappenDate(groupedInvoiceItemEntryBOs.get(0).getInvoiceEntryBO().getInvoiceDate());
        // A missing airport construction fee counts as zero. Fees are summed once per invoice, so an
        // invoice with several items in the group adds its fee only once, and only in the entry of
        // its first item.
        List<InvoiceItemEntryBO> allInvoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();
        BigDecimal airportConstructionFeeAmount = groupedInvoiceItemEntryBOs.stream().map(itemBo->itemBo.getInvoiceEntryBO()).distinct()
                .filter(invoiceBo->allInvoiceItemEntryBOs.stream().filter(item->Objects.equals(item.getInvoiceEntryBO(), invoiceBo)).findFirst().map(groupedInvoiceItemEntryBOs::contains).orElse(true)).map(invoiceBo->ObjectUtils.defaultIfNull(invoiceBo.getAirportConstructionFee(), BigDecimal.ZERO)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setAirportConstructionFee(airportConstructionFeeAmount);
        // These two flags are provisional: setOffset below recomputes both and narrows isOffset by
        // the expense item's own setting.
        boolean isOffset = groupedInvoiceItemEntryBOs.stream().anyMatch(invoiceItem->invoiceItem.getIsOffset());
        expenseEntryBO.setInvoiceIsOffset(isOffset);
        expenseEntryBO.setIsOffset(isOffset);
        Set<String> set = InvoiceTypeComboBoxUtil.loadSpecialInvoiceTypes();
        // The entry counts as special only if every item's invoice type is in the special types
        // set; one ordinary invoice makes it false.
        boolean isSpecialInvoice = groupedInvoiceItemEntryBOs.stream().allMatch(invoiceItem->set.contains(invoiceItem.getInvoiceEntryBO().getInvoiceType()));
        expenseEntryBO.setIsSpecialInvoice(isSpecialInvoice);
        expenseEntryBO.setInvoiceItemEntryVOs(groupedInvoiceItemEntryBOs);
        expenseEntryBO.setTaxClassCodeId(taxClassCodeId);
        // Takes the first item in group order with a non-blank goods name; if none has one, the
        // entry gets an empty string rather than null.
        Optional<InvoiceItemEntryBO> invoiceItemBOWithGoodNameOP = groupedInvoiceItemEntryBOs.stream().filter(invoiceItemBO -> StringUtils.isNotBlank(invoiceItemBO.getGootsName())).findFirst();
        if (invoiceItemBOWithGoodNameOP.isPresent()) {
            expenseEntryBO.setGoodName(invoiceItemBOWithGoodNameOP.get().getGootsName());
        } else {
            expenseEntryBO.setGoodName("");
        }
        // Numbers and codes are de-duplicated through sets before joining, so several items of one
        // invoice list it once; set order, not item order, decides the joined order.
        Set<String> invoiceNoList = groupedInvoiceItemEntryBOs.stream().map(itemBo->itemBo.getInvoiceEntryBO().getInvoiceNo()).collect(Collectors.toSet());
        Set<String> invoiceCodeList = groupedInvoiceItemEntryBOs.stream().map(itemBo->itemBo.getInvoiceEntryBO().getInvoiceCode()).collect(Collectors.toSet());
        expenseEntryBO.setInvoiceNoUnion(StringUtils.join(invoiceNoList, ","));
        expenseEntryBO.setInvoiceCodeUnion(StringUtils.join(invoiceCodeList, ","));
        expenseEntryBO.setTaxRate(groupKey.getTaxRate());
        BigDecimal taxAmount = groupedInvoiceItemEntryBOs.stream().map(invoiceItem -> invoiceItem.getTaxAmount()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // Unless non-deductible tax is imported, only tax on offset items counts. Example: items
        // with tax 10 (offset) and 5 (not offset) give a total of 15 but a recomputed 10; they
        // differ, so the rate drops to 0 and the entry keeps tax 10. If both were offset, both
        // sums are 15 and the key's rate stays. A recomputed sum of 0 also zeroes the rate.
        if(!isImportNonDeductionTaxAmount()){
            BigDecimal reComputTaxAmount = groupedInvoiceItemEntryBOs.stream().filter(v-> v.getIsOffset()).map(invoiceItem -> invoiceItem.getTaxAmount()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            if(taxAmount.compareTo(reComputTaxAmount) != 0 || reComputTaxAmount.compareTo(BigDecimal.ZERO) == 0){
                expenseEntryBO.setTaxRate(BigDecimal.ZERO);
            }
            taxAmount = reComputTaxAmount;
        }
        expenseEntryBO.setTaxAmount(taxAmount);
        // Must run after setTaxAmount, because setOffset derives the offset and in/out amounts
        // from the entry's tax amount.
        setOffset(groupedInvoiceItemEntryBOs, expenseEntryBO);
        BigDecimal notIncludeTaxAmount = groupedInvoiceItemEntryBOs.stream().map(invoiceItem-> invoiceItem.getExcludedTaxAmount()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setNotIncludeTaxAmount(notIncludeTaxAmount);

        BigDecimal totalAmount = groupedInvoiceItemEntryBOs.stream().map(invoiceItem-> invoiceItem.getTotalAmount()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setNotIncludeTaxAmount(notIncludeTaxAmount);
        expenseEntryBO.setTotalAmount(totalAmount);
        // Invoice type comes from the key, so all items in a group share it.
        expenseEntryBO.setInvoiceType(groupKey.getInvoiceType());
        expenseEntryBO.setEntryCurrencyId(groupedInvoiceItemEntryBOs.get(0).getInvoiceEntryBO().getInvoiceCurrencyId());
        return expenseEntryBO;
    }

    /**
     * Decides whether the entry's tax can be offset: the invoice side needs at least one offset
     * item, and the item side reads a boolean field of the expense item record.
     */
    private void setOffset(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs, ExpenseEntryBO expenseEntryBO) {
        boolean isInvoiceOffset = groupedInvoiceItemEntryBOs.stream().anyMatch(invoiceItem -> invoiceItem.getIsOffset());
        // With no expense item, or id 0, the item side defaults to allowing offset, so the invoice
        // flag alone decides.
        boolean isItemOffset = true;

        if (expenseEntryBO.getExpenseItemId() != null && expenseEntryBO.getExpenseItemId() != 0L) {
            // The first item's ItemEnum names both the entity to load and the flag field for the
            // whole group.
            ItemEnum item = groupedInvoiceItemEntryBOs.get(0).getItemEnum();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(expenseEntryBO.getExpenseItemId(), item.getEntityName());
            isItemOffset = dynamicObject.getBoolean(item.getOffsetName());
        }

        expenseEntryBO.setInvoiceIsOffset(isInvoiceOffset);
        expenseEntryBO.setIsOffset(isInvoiceOffset && isItemOffset);
        // Example: tax amount 10 with offset gives offset amount 10 and in/out amount 0; without
        // offset, offset amount 0 and in/out amount 10.
        if (expenseEntryBO.getIsOffset()) {
            expenseEntryBO.setOffsetAmount(expenseEntryBO.getTaxAmount());
        } else {
            expenseEntryBO.setOffsetAmount(BigDecimal.ZERO);
        }
        expenseEntryBO.setItemInOutAmount(expenseEntryBO.getTaxAmount().subtract(expenseEntryBO.getOffsetAmount()));
    }
    /**
     * Grouping key that adds the invoice serial number to the GroupKey fields, so items whose
     * invoices have different serial numbers never share a key.
     */
    static class NegtiveInvoiceItemKey extends  GroupKey {
        private String serialNo;
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((goodCode == null) ? 0 : goodCode.hashCode());
            result = prime * result + ((invoiceType == null) ? 0 : invoiceType.hashCode());
            result = prime * result + ((itemId == null) ? 0 : itemId.hashCode());
            result = prime * result + ((serialNo == null) ? 0 : serialNo.hashCode());
            result = prime * result + ((taxRate == null) ? 0 : taxRate.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Requiring the exact same class means a plain GroupKey never equals this subclass.
            if (getClass() != obj.getClass())
                return false;
            NegtiveInvoiceItemKey other = (NegtiveInvoiceItemKey) obj;
            if (goodCode == null) {
                if (other.goodCode != null)
                    return false;
            } else if (!goodCode.equals(other.goodCode))
                return false;
            if (invoiceType == null) {
                if (other.invoiceType != null)
                    return false;
            } else if (!invoiceType.equals(other.invoiceType))
                return false;
            if (itemId == null) {
                if (other.itemId != null)
                    return false;
            } else if (!itemId.equals(other.itemId))
                return false;
            if (serialNo == null) {
                if (other.serialNo != null)
                    return false;
            } else if (!serialNo.equals(other.serialNo))
                return false;
            if (taxRate == null) {
                if (other.taxRate != null)
                    return false;
            } else if (taxRate.compareTo(other.taxRate) != 0)
                return false;
            return true;
        }
        public String getSerialNo() {
            return serialNo;
        }
        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}
