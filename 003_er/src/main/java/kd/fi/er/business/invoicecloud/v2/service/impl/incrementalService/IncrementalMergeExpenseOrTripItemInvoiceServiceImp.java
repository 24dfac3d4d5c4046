/*
 * Merges a newly recognised invoice line into an existing expense or trip row so that one row
 * carries several invoices. process() takes the first ExpenseEntryBO from the shared
 * InvoiceContext, finds the target row with genItem(), and reads it into a second BO with
 * changeVOToBO(). It then either folds the old values into the new BO with executeMerge() or, when
 * the row did not come from the invoice cloud, copies only expense item, seat and offset data with
 * executeMergeNull(). All results are written onto the new BO, and the form model is only read
 * here. The model, trip flag and currency id come from the base class and must be set before
 * process() runs.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

import org.apache.commons.lang3.StringUtils;

/**
 * 合并费用明细行或行程明细行的发票
 */
public class IncrementalMergeExpenseOrTripItemInvoiceServiceImp extends IncrementalServiceI {
    private static final Log logger = LogFactory.getLog(IncrementalMergeExpenseOrTripItemInvoiceServiceImp.class);

    /**
     * Used when the caller knows whether the row is a trip row; the flag picks which
     * special-invoice field changeVOToBO reads.
     */
    public IncrementalMergeExpenseOrTripItemInvoiceServiceImp(InvoiceContext invoiceContext, IDataModel model , boolean isTripItem) {
        super(invoiceContext);
        setModel(model);
        setTripItem(isTripItem);
    }

    /**
     * Leaves the trip flag false, so expense-row field names apply.
     */
    public IncrementalMergeExpenseOrTripItemInvoiceServiceImp(InvoiceContext invoiceContext, IDataModel model) {
        super(invoiceContext);
        setModel(model);
    }

    @Override
    public void process() {
        // Only the first BO is merged; any further ones in the list are not touched by this
        // method.
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        if (expenseEntryBOs.size() < 1) {
            return;
        }
        ExpenseEntryBO newExpItem = expenseEntryBOs.get(0);

        // A null row, e.g. on a form with neither expenseentryentity nor tripentry, ends the call
        // with the new BO unchanged.
        DynamicObject oldItem = genItem();

        if (oldItem == null)
            return;

        // A null BO marks a row that did not come from the invoice cloud, and such a row gets the
        // reduced merge.
        ExpenseEntryBO oldExpItem = changeVOToBO(oldItem);
        if (oldExpItem != null) {
            executeMerge(newExpItem, oldExpItem);
        }else {
            executeMergeNull(newExpItem, oldItem);
        }
    }

    /**
     * Uses the rows selected on the form: the current expenseentryentity row, or for trip forms
     * the current entryentity row inside the current tripentry row. The expense entry is checked
     * first, so a form that has both uses the expense entry.
     */
    protected DynamicObject genItem() {
        if (getModel().getProperty("expenseentryentity") != null) {
            int index = getModel().getEntryCurrentRowIndex("expenseentryentity");
            return getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(index);
        }
        else if (getModel().getProperty("tripentry") != null) {
            int tripIndex = getModel().getEntryCurrentRowIndex("tripentry");
            int index = getModel().getEntryCurrentRowIndex("entryentity");
            return getModel().getDataEntity(true)
                    .getDynamicObjectCollection("tripentry").get(tripIndex).getDynamicObjectCollection("entryentity")
                    .get(index);
        }

        return null;
    }

    /**
     * Copies the row's invoice fields into a BO so executeMerge can compare and add them; fields
     * probed with getProperty are optional and are skipped or defaulted when the row type lacks
     * them.
     */
    public ExpenseEntryBO changeVOToBO(DynamicObject oldItem) {
        ExpenseEntryBO expenseEntry = new ExpenseEntryBO();
        String itemFrom = oldItem.getString("itemfrom");
        if (!StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
            return null;
        }
        expenseEntry.setEntryId(oldItem.getLong("id"));
        expenseEntry.setInvoiceType(oldItem.getString("invoicetypeitem"));
        expenseEntry.setIsOffset(oldItem.getBoolean("offset"));
        // Trip rows keep the special-invoice flag in isvactax, and expense rows keep it in
        // is_special_invoice.
        expenseEntry.setIsSpecialInvoice(oldItem.getBoolean(isTripItem() ? "isvactax" : "is_special_invoice"));
        expenseEntry.setOffsetAmount(oldItem.getBigDecimal("deductibletax"));
        expenseEntry.setItemInOutAmount(oldItem.getBigDecimal("iteminoutamount"));
        // Without a happendate property the date defaults to now, which executeMerge then copies
        // onto the new line.
        if (oldItem.getDynamicObjectType().getProperty("happendate") != null) {
            expenseEntry.setHappenDate(oldItem.getDate("happendate"));
        }else {
            expenseEntry.setHappenDate(new Date());
        }
        // expenseamount is preferred and orientryamount is the fallback; with neither, the total
        // stays unset and executeMerge keeps the new line's total.
        if (oldItem.getDynamicObjectType().getProperty("expenseamount") != null)
            expenseEntry.setTotalAmount(oldItem.getBigDecimal("expenseamount"));
        else if (oldItem.getDynamicObjectType().getProperty("orientryamount") != null)
            expenseEntry.setTotalAmount(oldItem.getBigDecimal("orientryamount"));

        expenseEntry.setAirportConstructionFee(oldItem.getBigDecimal("airportconstructionfee"));
        // The stored rate is a percentage, e.g. 13 becomes 0.13, which executeMerge compares by
        // value with the new line's rate.
        expenseEntry.setTaxRate(oldItem.getBigDecimal("taxrate").divide(BigDecimal.valueOf(100)));
        expenseEntry.setTaxAmount(oldItem.getBigDecimal("taxamount"));
        DynamicObject taxClassCode = oldItem.getDynamicObject("taxclasscode");
        if (taxClassCode != null) {
            expenseEntry.setTaxClassCodeId(((Long) taxClassCode.getPkValue()));
        }
        expenseEntry.setInvoiceCodeUnion(oldItem.getString("invoicelink"));
        expenseEntry.setInvoiceNoUnion(oldItem.getString("invoiceno_entry"));
        if (oldItem.getDynamicObjectType().getProperty("expensegoodsname") != null)
            expenseEntry.setGoodName(oldItem.getString("expensegoodsname"));
        if (oldItem.getDynamicObjectType().getProperty("comment") != null)
            expenseEntry.setRemark(oldItem.getString("comment"));
        else if (oldItem.getDynamicObjectType().getProperty("remark") != null)
            expenseEntry.setRemark(oldItem.getString("remark"));
        if (oldItem.getDynamicObjectType().getProperty("expenseitem") != null) {
            DynamicObject item = oldItem.getDynamicObject("expenseitem");
            if (item != null) {
                // With an attribute property, seat data is collected for attribute 2 or 4; without
                // one, only the expense item id is taken.
                DynamicProperty attributeProp = item.getDynamicObjectType().getProperty("attribute");
                if (attributeProp != null) {
                    expenseEntry.setExpenseItemId((Long) item.getPkValue());
                    String attribute = item.getString("attribute");
                    //仓位和舱等信息
                    DynamicObjectCollection seatGradeDC = oldItem.getDynamicObjectCollection("mulseatgrade");
                    Set<String> seat = seatGradeDC.stream().map(seatGrade -> seatGrade.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toSet());
                    Map<String, Set<String>> seatGrades = Maps.newHashMapWithExpectedSize(2);
                    // Any attribute other than 2 or 4 leaves the map empty, which executeMerge
                    // treats as no seat data.
                    if (StringUtils.equals(attribute, "2")) {
                        seatGrades.put("2", seat);
                    } else if (StringUtils.equals(attribute, "4")) {
                        seatGrades.put("4", seat);
                    }
                    expenseEntry.setSeatGrades(seatGrades);
                } else {
                    expenseEntry.setExpenseItemId((Long) item.getPkValue());
                }
            } else {
                logger.info("expenseitem is null");
            }

        }
        return expenseEntry;
    }

    // 将原始行的发票信息合并到新的发票行
    public void executeMerge(ExpenseEntryBO newExpItem, ExpenseEntryBO oldExpItem) {
        // Old-row values win for the entry id, date, expense item, tax class and goods name. Texts
        // are joined old first, amounts are added, and differing rates, types or special flags
        // fall back to a neutral value. Offset and in-out amounts are then recomputed from the
        // merged tax.
        newExpItem.setEntryId(oldExpItem.getEntryId());//关联发票的行id
        // The currency comes from the service, not from either line, and it stays 0 unless
        // setInvoiceCurrencyId was called.
        newExpItem.setEntryCurrencyId(getInvoiceCurrencyId()); //发票上币种
        Date oldDate = oldExpItem.getHappenDate();
        if (oldDate != null) {
            newExpItem.setHappenDate(oldExpItem.getHappenDate());
        }
        if (oldExpItem.getExpenseItemId() != null) {
            newExpItem.setExpenseItemId(oldExpItem.getExpenseItemId());
        }
        //税收分类编码
        newExpItem.setTaxClassCodeId(oldExpItem.getTaxClassCodeId());
        //发票货物名称
        String oldGoodName = oldExpItem.getGoodName();
        if (oldGoodName != null) {
            newExpItem.setGoodName(oldExpItem.getGoodName());
        }
        //备注
        String oldRemark = oldExpItem.getRemark();
        String newRemark = newExpItem.getRemark();
        // Remarks are joined old first, e.g. old "a" and new "b" give "a,b"; a blank old remark
        // leaves the new one as it is.
        if (StringUtils.isNotBlank(oldRemark)) {
            if (StringUtils.isNotBlank(newRemark)) {
                newExpItem.setRemark(oldRemark + "," + newRemark);
            } else {
                newExpItem.setRemark(oldRemark);
            }
        }
        //机建费
        BigDecimal oldAirPort = oldExpItem.getAirportConstructionFee();
        // Airport fees add up, e.g. 50 and 30 give 80; a null old fee leaves the new one
        // unchanged.
        if (oldAirPort != null) {
            BigDecimal newAirPort = newExpItem.getAirportConstructionFee();
            if (newAirPort != null) {
                newExpItem.setAirportConstructionFee(newAirPort.add(oldAirPort));
            } else {
                newExpItem.setAirportConstructionFee(oldAirPort);
            }
        }
        //发票代码
        String oldInvocieLink = oldExpItem.getInvoiceCodeUnion();
        // Codes are joined old first with a comma, e.g. "A" and "B" give "A,B"; the invoice
        // numbers below follow the same rule.
        if (StringUtils.isNotBlank(oldInvocieLink)) {
            String newInvocieLink = newExpItem.getInvoiceCodeUnion();
            if (StringUtils.isNotBlank(newInvocieLink)) {
                newExpItem.setInvoiceCodeUnion(oldInvocieLink + "," + newInvocieLink);
            } else {
                newExpItem.setInvoiceCodeUnion(oldInvocieLink);
            }
        }
        //发票号码
        String oldInvoiceNo = oldExpItem.getInvoiceNoUnion();
        if (StringUtils.isNotBlank(oldInvoiceNo)) {
            String newInvoiceNo = newExpItem.getInvoiceNoUnion();
            if (StringUtils.isNotBlank(newInvoiceNo)) {
                newExpItem.setInvoiceNoUnion(oldInvoiceNo + "," + newInvoiceNo);
            } else {
                newExpItem.setInvoiceNoUnion(oldInvoiceNo);
            }
        }
        //发票税率
        BigDecimal oldTaxRate = oldExpItem.getTaxRate();
        if (oldTaxRate != null) {
            BigDecimal newTaxRate = newExpItem.getTaxRate();
            // Rates compare by value, so 0.06 and 0.060 count as equal, while 0.06 against 0.09
            // sets the merged rate to 0. A null new rate stays null.
            if (newTaxRate != null && newTaxRate.compareTo(oldTaxRate) != 0) {
                newExpItem.setTaxRate(BigDecimal.ZERO);//税率不一致时置为0
            }
        }
        //发票税额
        BigDecimal oldTaxAmount = oldExpItem.getTaxAmount();
        // Tax amounts add up, e.g. 6 and 9 give 15.
        if (oldTaxAmount != null) {
            BigDecimal newTaxAmount = newExpItem.getTaxAmount();
            // A null new tax amount takes the old value, like the total amount.
            if (newTaxAmount != null) {
                newExpItem.setTaxAmount(newTaxAmount.add(oldTaxAmount));
            } else {
                newExpItem.setTaxAmount(oldTaxAmount);
            }
        }
        //发票金额
        BigDecimal oldTotalAmount = oldExpItem.getTotalAmount();
        // Totals add the same way, e.g. 106 and 109 give 215, and the untaxed amount below is then
        // 215 minus 15, which is 200.
        if (oldTotalAmount != null) {
            BigDecimal newTotalAmount = newExpItem.getTotalAmount();
            if (newTotalAmount != null) {
                newExpItem.setTotalAmount(newTotalAmount.add(oldTotalAmount));
            } else {
                newExpItem.setTotalAmount(oldTotalAmount);
            }
        }
        //不含税金额
        newExpItem.setNotIncludeTaxAmount(newExpItem.getTotalAmount().subtract(newExpItem.getTaxAmount()));
        //发票类型
        String oldInvoiceType = oldExpItem.getInvoiceType();
        String newInvoiceType = newExpItem.getInvoiceType();
        // Two different types, or one null and one set, reset the type to the NULL enum value.
        if (!StringUtils.equals(oldInvoiceType, newInvoiceType)) {
            newExpItem.setInvoiceType(InvoiceTypeEnum.NULL.getValue());
        }
        //是否抵扣
        Boolean isOffset = oldExpItem.getIsOffset() && newExpItem.getInvoiceIsOffset();
        if (isOffset != null) {
            newExpItem.setIsOffset(isOffset);
        }
        //抵扣金额
        BigDecimal offsetAmount = BigDecimal.ZERO;
        // The merged line offsets only when both the old row and the new invoice offset, and then
        // its whole merged tax is deducted. For example, tax 15 with offset gives an offset of 15
        // and an in-out amount of 0, and without offset it gives 0 and 15.
        if (isOffset != null && isOffset) {
            offsetAmount = newExpItem.getTaxAmount();
        }
        newExpItem.setOffsetAmount(offsetAmount);
        //是否计入费用
        BigDecimal inOutAmount = newExpItem.getTaxAmount().subtract(offsetAmount);//计入费用金额
        newExpItem.setItemInOutAmount(inOutAmount);
        //是否专票
        Boolean oldIsSpecial = oldExpItem.getIsSpecialInvoice();
        Boolean newIsSpecial = newExpItem.getIsSpecialInvoice();
        Boolean isSpecial = false;
        // A null flag on either side yields false, the same result as one ordinary invoice.
        if (oldIsSpecial != null && newIsSpecial != null) {
            isSpecial = oldIsSpecial && newIsSpecial;//一个普票，一个专票，结果是普票
        }
        newExpItem.setIsSpecialInvoice(isSpecial);

        //仓位和舱等信息
        Map<String, Set<String>> oldSeatGrades = oldExpItem.getSeatGrades();
        // A null or empty old map leaves the new line's seats untouched.
        if (oldSeatGrades != null && !oldSeatGrades.isEmpty()) {
            Map<String, Set<String>> newSeatGrades = newExpItem.getSeatGrades();
            // Only keys 2 and 4 are carried over when the new map already has entries; when the
            // new map is empty, the whole old map is set instead.
            Set<String> air = oldSeatGrades.get("2");
            Set<String> train = oldSeatGrades.get("4");
            //如果原始的seatGrades存在，但是新的发票seatGrades不存在，则直接将原始的seatGrades赋予新的发票行
            if (newSeatGrades == null || newSeatGrades.isEmpty()) {
                newExpItem.setSeatGrades(oldSeatGrades);
            } else {//否则将原始的seatGrades并入新的发票行
                if (air != null) {
                    // A set missing from the new map under the same key is created before merging.
                    newSeatGrades.computeIfAbsent("2", k -> new HashSet<>()).addAll(air);
                }
                if (train != null) {
                    newSeatGrades.computeIfAbsent("4", k -> new HashSet<>()).addAll(train);
                }
            }
        }
    }


    /**
     * 原始行不是发票云来源时，只带出费用项目、舱位信息并重算抵扣金额和计入费用金额
     */
    private void executeMergeNull(ExpenseEntryBO newExpItem, DynamicObject oldItem) {
        // Only rows whose type has an expenseitem property change anything; otherwise the new line
        // is left as it was.
        if (oldItem.getDynamicObjectType().getProperty("expenseitem") != null) {
            DynamicObject item = oldItem.getDynamicObject("expenseitem");
            if (item != null) {
                DynamicProperty attributeProp = item.getDynamicObjectType().getProperty("attribute");
                if (attributeProp != null) {
                    String attribute = item.getString("attribute");
                    //仓位和舱等信息
                    DynamicObjectCollection seatGradeDC = oldItem.getDynamicObjectCollection("mulseatgrade");
                    Set<String> seat = seatGradeDC.stream().map(seatGrade -> seatGrade.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toSet());
                    Map<String, Set<String>> seatGrades = Maps.newHashMapWithExpectedSize(2);
                    if (StringUtils.equals(attribute, "2")) {
                        seatGrades.put("2", seat);
                    } else if (StringUtils.equals(attribute, "4")) {
                        seatGrades.put("4", seat);
                    }
                    // Seat data replaces whatever the new line had, rather than being joined with
                    // it as in executeMerge.
                    newExpItem.setSeatGrades(seatGrades);
                }
                // The expense item id is taken even when the item has no attribute property.
                newExpItem.setExpenseItemId((Long) item.getPkValue());
            }

            // With no BO built, the flag comes straight from the row's offset field. The amounts
            // follow the executeMerge rule, e.g. tax 15 with offset gives an offset of 15 and an
            // in-out amount of 0.
            boolean isOffset = oldItem.getBoolean("offset") && newExpItem.getInvoiceIsOffset();
            newExpItem.setIsOffset(isOffset);
            //抵扣金额
            BigDecimal offsetAmount = BigDecimal.ZERO;
            if (isOffset) {
                offsetAmount = newExpItem.getTaxAmount();
            }
            newExpItem.setOffsetAmount(offsetAmount);

            //是否计入费用
            newExpItem.setItemInOutAmount(newExpItem.getTaxAmount().subtract(offsetAmount));//计入费用金额
        }
    }

}
