/*
 * Mobile variant of the invoice merge: it changes only how the row to merge into is found and, for
 * trip items, how that row is read, while the parent's process() and merge steps run unchanged.
 * The row is chosen by a fixed index given at construction instead of the form's current row, or
 * for a trip item the whole data entity is used. Reading a trip row into an ExpenseEntryBO mirrors
 * the parent but takes the entry id from enpenseid; every other row goes through the parent's
 * reading.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;

import org.apache.commons.lang3.StringUtils;

/**
 * 合并明细发票 手机端逻辑
 */
public class IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp extends IncrementalMergeExpenseOrTripItemInvoiceServiceImp {

    /**
     * Position in expenseentryentity of the row to merge into; it stays 0 when the trip-item
     * constructor is used, so that path reads row 0 if the form has that entry.
     */
    private int currentItemIndex;

    /**
     * Sets the trip flag that genItem and changeVOToBO branch on, while currentItemIndex keeps its
     * default of 0.
     */
    public IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp(InvoiceContext invoiceContext, IDataModel model , boolean isTripItem) {
        super(invoiceContext, model);
        setTripItem(isTripItem);
    }

    /**
     * Leaves the trip flag false, so changeVOToBO hands every row to the parent's reading.
     */
    public IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp(InvoiceContext invoiceContext, IDataModel model , int currentItemIndex) {
        super(invoiceContext, model);
        this.currentItemIndex = currentItemIndex;
    }
    /**
     * An expenseentryentity on the form wins over the trip flag, and an index at or past the row
     * count yields null (e.g. index 3 with 3 rows), which makes process() return without merging.
     * Without that entry, a trip item merges into the form's main data entity itself.
     */
    @Override
    protected DynamicObject genItem() {
        if (getModel().getProperty("expenseentryentity") != null) {
            DynamicObjectCollection entry = getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
            if (entry.size() > currentItemIndex) {
                return entry.get(currentItemIndex);
            }
        }
        else if (isTripItem()) {
            return getModel().getDataEntity(true);
        }

        return null;
    }

    /**
     * Trip rows are read here and all others by the parent; a row whose itemfrom is not the
     * invoice cloud value yields null, which sends process() to executeMergeNull.
     */
    @Override
    public ExpenseEntryBO changeVOToBO(DynamicObject oldItem) {
        if (!isTripItem()){
            return super.changeVOToBO(oldItem);
        }
        ExpenseEntryBO expenseEntry = new ExpenseEntryBO();
        String itemFrom = oldItem.getString("itemfrom");
        if (!StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
            return null;
        }
        // The trip row's entry id comes from enpenseid, not from the id field the parent reads.
        expenseEntry.setEntryId(oldItem.getLong("enpenseid"));
        expenseEntry.setInvoiceType(oldItem.getString("invoicetypeitem"));
        expenseEntry.setIsOffset(oldItem.getBoolean("offset"));
        expenseEntry.setIsSpecialInvoice(oldItem.getBoolean(isTripItem() ? "isvactax" : "is_special_invoice"));
        expenseEntry.setOffsetAmount(oldItem.getBigDecimal("deductibletax"));
        expenseEntry.setItemInOutAmount(oldItem.getBigDecimal("iteminoutamount"));
        if (oldItem.getDynamicObjectType().getProperty("happendate") != null) {
            expenseEntry.setHappenDate(oldItem.getDate("happendate"));
        }else {
            expenseEntry.setHappenDate(new Date());
        }
        if (oldItem.getDynamicObjectType().getProperty("expenseamount") != null)
            expenseEntry.setTotalAmount(oldItem.getBigDecimal("expenseamount"));
        else if (oldItem.getDynamicObjectType().getProperty("orientryamount") != null)
            expenseEntry.setTotalAmount(oldItem.getBigDecimal("orientryamount"));

        expenseEntry.setAirportConstructionFee(oldItem.getBigDecimal("airportconstructionfee"));
        // The stored rate is a percentage, e.g. 6 becomes 0.06 before executeMerge compares it
        // with the new line's rate.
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
            // Unlike the parent, the expense item id is set only when the item's type has an
            // attribute property, and a null item leaves it unset without a log entry.
            if (item != null && item.getDynamicObjectType().getProperty("attribute") != null ) {
                expenseEntry.setExpenseItemId((Long) item.getPkValue());
                String attribute = item.getString("attribute");
                //仓位和舱等信息
                DynamicObjectCollection seatGradeDC = oldItem.getDynamicObjectCollection("mulseatgrade");
                Set<String> seat = seatGradeDC.stream().map(seatGrade -> seatGrade.getDynamicObject("fbasedataid").getString("name")).collect(Collectors.toSet());
                Map<String, Set<String>> seatGrades = Maps.newHashMapWithExpectedSize(2);
                // Only attribute values 2 and 4 get an entry, keyed by that value; any other value
                // leaves the seat map empty, which executeMerge treats as no seat data.
                if (StringUtils.equals(attribute, "2")) {
                    seatGrades.put("2", seat);
                } else if (StringUtils.equals(attribute, "4")) {
                    seatGrades.put("4", seat);
                }
                expenseEntry.setSeatGrades(seatGrades);
            }
        }
        return expenseEntry;
    }
}
