package kd.fi.er.formplugin.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.ItemInvoiceRelationEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Stateless holder of static helpers; the logger below is its only field and all methods work
 * through the passed model, view and bill object.
 */
public class OffsetUtils {
    private static final Log log = LogFactory.getLog(OffsetUtils.class);

    /**
     * 判断【日常报销单】发票抵扣状况
     *
     * @param dataEntity          单据数据
     * @param expenseItemRowIndex 行索引
     * @return 抵扣状况
     */
    public static boolean isInvoiceOffsetForDailyReimBill(DynamicObject dataEntity, int expenseItemRowIndex) {
        // The row index must be valid for "expenseentryentity", or get() fails; the row's primary
        // key is what InvoiceUtils.mapInvoiceSet uses to find the linked invoice heads.
        Long expenseEntryId = (Long) dataEntity.getDynamicObjectCollection("expenseentryentity")
                .get(expenseItemRowIndex).getPkValue();
        // 发票关联的发票主表 = [发票ID]
        Set<Long> invoiceHeadIds = InvoiceUtils.mapInvoiceSet(dataEntity, expenseEntryId);
        // 1、日常报销单据之 发票列表子表 数据
        boolean invoiceOffset = dataEntity.getDynamicObjectCollection("invoiceentry")
                .stream()
                .filter(invoiceEntry -> invoiceHeadIds.contains(invoiceEntry.getPkValue()))
                .allMatch(invoiceEntry -> invoiceEntry.getBoolean("offset_invoice"));
        // allMatch is true when no invoice row matches, so an expense row with no linked invoice
        // counts as offset; with linked invoices A (offset) and B (not offset) the result is
        // false.
        return invoiceOffset;
    }


    /**
     * Handles a change of an expense row's "offset" flag: the new value comes from the first
     * ChangeData, "deductibletax" is set to the row's tax or zero, and the transfer-out amount is
     * then recomputed for the same row.
     */
    public static void setInvoiceOffset(ChangeData[] valueSet, DynamicObject dataEntity, int rowIndex, IDataModel model,
                                        IFormView view) {
        // The new value is unboxed from Object to boolean, so it must be a non-null Boolean.
        boolean offsetNewValue = (boolean) valueSet[0].getNewValue();

        //是否已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, rowIndex, model, view);
        int invoicCount = invoiceHeadIds.size();

        // Starts as true so that a row with no linked invoice is governed by the offset flag
        // alone.
        boolean invoiceOffset = true;
        // Only when at least one invoice is linked does the invoice's own "offset_invoice" state
        // matter; isInvoiceOffsetForBill is true if any linked invoice is offset.
        if(invoicCount>0){
            //当前行明细发票抵扣
             invoiceOffset = isInvoiceOffsetForBill(dataEntity, rowIndex, model, view);
        }

        // With invoice-cloud deduction on, the row's new flag overrides the invoice check and is
        // pushed onto the linked invoice rows, so the invoice list follows the expense row rather
        // than the other way round.
        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        if (invoiceCloudDeductible) {
            //启用发票云 抵扣 发票有效
            invoiceOffset = offsetNewValue;
            //启用发票云 抵扣 改变关联发票的"抵"
            changeInvoiceOffsetForDailyReimBill(dataEntity, rowIndex, offsetNewValue, model, view);
        }

        // Example: offset checked, an offset invoice linked and taxamount 13.00 gives
        // deductibletax 13.00; unchecking, or no offset invoice without invoice-cloud deduction,
        // gives 0.
        if (offsetNewValue && invoiceOffset) {
            model.setValue("deductibletax", model.getValue("taxamount", rowIndex), rowIndex);
        } else {
            model.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }

        // Passes the same ChangeData so the row and parent row indexes of the edit are reused for
        // locating the row.
        updateOutAmount(valueSet[0], model, view);
    }

    /**
     * Derives the input-tax transfer-out for the changed row, clamps an over-large deductible tax
     * back to the row's tax, writes "iteminoutamount" and then copies the deductible tax and out
     * amount onto the linked invoice rows.
     */
    public static void updateOutAmount(ChangeData value, IDataModel model, IFormView view) {
        // Company and cost company are read only when the bill type declares those properties, so
        // bills without them pass null into ErCommonUtils.getPk for the taxpayer check below.
        DynamicObject costcompany = null;
        if (model.getDataEntity(true).getDynamicObjectType().getProperty("costcompany") != null) {
            costcompany = model.getDataEntity(true).getDynamicObject("costcompany");
        }
        DynamicObject company = null;
        if (model.getDataEntity(true).getDynamicObjectType().getProperty("company") != null) {
            company = model.getDataEntity(true).getDynamicObject("company");
        }
        DynamicObject dataEntity = model.getDataEntity(true);

        // On trip bills the parent index picks the "tripentry" row and the index picks its
        // "entryentity" row; on daily bills only the index is used to find the row.
        int index = value.getRowIndex();
        int parentIndex = value.getParentRowIndex();
        boolean offset = false;
        BigDecimal deductibletax = BigDecimal.ZERO;
        // A setting of "1" (any case) measures transfer-out against taxamount; any other value,
        // including none, uses approvetax. equalsIgnoreCase accepts null.
        String transferOutTaxFormula = ErStdConfig.get("transferouttax.formula");
        BigDecimal outAmount = BigDecimal.ZERO;
        // Trip layout is tested first; a bill with neither entry keeps offset false, deductible
        // tax zero and out amount zero, and those zeros are still written below.
        if (model.getDataEntity(true).getDynamicObjectType().getProperty("tripentry") != null) {
            DynamicObject item = dataEntity.getDynamicObjectCollection("tripentry").get(parentIndex)
                    .getDynamicObjectCollection("entryentity").get(index);
            offset = item.getBoolean("offset");
            BigDecimal offsetAmount = item.getBigDecimal("deductibletax");
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            BigDecimal approveTax = item.getBigDecimal("approvetax");
            // Example: deductibletax 15.00 with taxamount 13.00 (or -15.00, because of abs) is
            // over the limit, so it is cut back to 13.00 and no transfer-out is computed for this
            // call.
            if (offsetAmount.abs().compareTo(taxAmount) > 0) {
                // The clamp is written between beginInit and endInit and the "deductibletax" cell
                // is then refreshed by hand with updateView so the new value shows.
                model.beginInit();
                if (offset) {
                    model.setValue("deductibletax", taxAmount, index, parentIndex);
                }
                model.endInit();
                // The local value becomes taxAmount even when offset is false and nothing was
                // written, and this is what updateInvoiceOffsetAmount receives.
                deductibletax = taxAmount;
                view.updateView("deductibletax", index);
            } else {
                if (StringUtils.equalsIgnoreCase(transferOutTaxFormula, "1")) {
                    // Example: taxamount 13.00, approvetax 10.00, deductibletax 6.00 gives 7.00
                    // with formula "1" and 4.00 otherwise.
                    outAmount = taxAmount.subtract(offsetAmount);
                } else {
                    outAmount = approveTax.subtract(offsetAmount);
                }
                deductibletax = offsetAmount;
            }
            // Negative results are floored: approvetax 5.00 minus deductibletax 6.00 gives -1.00,
            // stored as 0.
            if (BigDecimal.ZERO.compareTo(outAmount) > 0) {
                outAmount = BigDecimal.ZERO;
            }
        } else if (model.getDataEntity(true).getDynamicObjectType().getProperty("expenseentryentity") != null) {
            // Same clamp and formula as the trip branch, but the row comes straight from
            // "expenseentryentity" by index.
            DynamicObject item = dataEntity.getDynamicObjectCollection("expenseentryentity").get(index);
            offset = item.getBoolean("offset");
            BigDecimal offsetAmount = item.getBigDecimal("deductibletax");
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            BigDecimal approveTax = item.getBigDecimal("approvetax");
            if (offsetAmount.abs().compareTo(taxAmount) > 0) {
                model.beginInit();
                if (offset) {
                    model.setValue("deductibletax", taxAmount, index);
                }
                model.endInit();
                view.updateView("deductibletax", index);
                deductibletax = taxAmount;
            } else {
                if (StringUtils.equalsIgnoreCase(transferOutTaxFormula, "1")) {
                    outAmount = taxAmount.subtract(offsetAmount);
                } else {
                    outAmount = approveTax.subtract(offsetAmount);
                }
                deductibletax = offsetAmount;
            }
            if (BigDecimal.ZERO.compareTo(outAmount) > 0) {
                outAmount = BigDecimal.ZERO;
            }
        }
        // The invoice-side deductible tax is pushed before the taxpayer check, so it is passed on
        // even when the out amount is later forced to zero.
        updateInvoiceOffsetAmount(index, offset, deductibletax, view);
        //计算设置是否进项税转出
        if(!InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company),ErCommonUtils.getPk(costcompany))){
            outAmount = BigDecimal.ZERO;
        }
        // Written with both indexes; on daily bills the parent index taken from the ChangeData is
        // passed as is.
        model.setValue("iteminoutamount", outAmount, index, parentIndex);

        // Only this ChangeData variant copies the out amount onto invoice rows; the index-based
        // overload below stops after writing "iteminoutamount".
        updateInvoiceOutAmount(index, outAmount, view);
    }

    /**
     * 启用发票云 抵扣 处理明细行关联发票
     *
     * @param offSet              抵扣
     * @param dataEntity          单据数据
     * @param rowIndex            行索引
     * @param model               客户端数据模型
     * @param view                view
     */
    public static void setInvoiceOffset(boolean offSet, DynamicObject dataEntity, int rowIndex, int parentIndex,
                                        IDataModel model, IFormView view) {
        // Same flow as the ChangeData variant, but the caller supplies the new flag and the parent
        // row index, and the final recalculation uses the index-based updateOutAmount.
        boolean offsetNewValue = offSet;
        //是否已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, rowIndex, model, view);
        int invoicCount = invoiceHeadIds.size();

        // True by default so an expense row without linked invoices depends only on the supplied
        // flag.
        boolean invoiceOffset = true;
        if(invoicCount>0){
            //当前行明细发票抵扣
            invoiceOffset = isInvoiceOffsetForBill(dataEntity, rowIndex, model, view);
        }

        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        // Invoice-cloud deduction lets the supplied flag override the invoice check and pushes it
        // onto the linked invoices.
        if (invoiceCloudDeductible) {
            //启用发票云 抵扣 发票有效
            invoiceOffset = offsetNewValue;
            //启用发票云 抵扣 改变关联发票的"抵"
            changeInvoiceOffsetForDailyReimBill(dataEntity, rowIndex, offsetNewValue, model, view);
        }

        // Deductible tax equals the row's taxamount only when both the flag and the invoice state
        // allow it; otherwise zero.
        if (offsetNewValue && invoiceOffset) {
            model.setValue("deductibletax", model.getValue("taxamount", rowIndex), rowIndex);
        } else {
            model.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }


        // Unlike the ChangeData path this call does not update "inoutamount" on the invoice rows.
        updateOutAmount(model, view, rowIndex, parentIndex);
    }

    /**
     * Index-based twin of the ChangeData updateOutAmount: identical clamping, formula choice and
     * flooring, taking the row and parent indexes as arguments; calculateOffset calls it with
     * pIndex -1.
     */
    public static void updateOutAmount(IDataModel model, IFormView view, int rowIndex, int pIndex) {
        DynamicObject dataEntity = model.getDataEntity(true);
        int index = rowIndex;
        int parentIndex = pIndex;
        boolean offset = false;
        BigDecimal deductibletax = BigDecimal.ZERO;
        DynamicObject costcompany = null;
        if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
            costcompany = dataEntity.getDynamicObject("costcompany");
        }
        DynamicObject company = null;
        if (dataEntity.getDynamicObjectType().getProperty("company") != null) {
            company = dataEntity.getDynamicObject("company");
        }
        // "1" selects taxamount as the base for transfer-out, anything else approvetax.
        String transferOutTaxFormula = ErStdConfig.get("transferouttax.formula");
        BigDecimal outAmount = BigDecimal.ZERO;
        // On trip bills pIndex must be a valid "tripentry" row; the -1 passed by calculateOffset
        // is only harmless in the "expenseentryentity" branch, where the parent index is not used
        // to find the row.
        if (model.getDataEntity(true).getDynamicObjectType().getProperty("tripentry") != null) {
            DynamicObject item = dataEntity.getDynamicObjectCollection("tripentry").get(parentIndex)
                    .getDynamicObjectCollection("entryentity").get(index);
            offset = item.getBoolean("offset");
            BigDecimal offsetAmount = item.getBigDecimal("deductibletax");
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            BigDecimal approveTax = item.getBigDecimal("approvetax");
            // Example: deductibletax 20.00 against taxamount 18.00 is reset to 18.00 when offset
            // is checked, and transfer-out stays zero.
            if (offsetAmount.abs().compareTo(taxAmount) > 0) {
                model.beginInit();
                if (offset) {
                    model.setValue("deductibletax", taxAmount, index, parentIndex);
                }
                model.endInit();
                deductibletax = taxAmount;
                view.updateView("deductibletax", index);
            } else {
                if (StringUtils.equalsIgnoreCase(transferOutTaxFormula, "1")) {
                    outAmount = taxAmount.subtract(offsetAmount);
                } else {
                    outAmount = approveTax.subtract(offsetAmount);
                }
                deductibletax = offsetAmount;
            }
            // Keeps transfer-out non-negative when the deductible tax exceeds the base amount.
            if (BigDecimal.ZERO.compareTo(outAmount) > 0) {
                outAmount = BigDecimal.ZERO;
            }
        } else if (model.getDataEntity(true).getDynamicObjectType().getProperty("expenseentryentity") != null) {
            DynamicObject item = dataEntity.getDynamicObjectCollection("expenseentryentity").get(index);
            offset = item.getBoolean("offset");
            BigDecimal offsetAmount = item.getBigDecimal("deductibletax");
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            BigDecimal approveTax = item.getBigDecimal("approvetax");
            // Daily layout: same clamp against taxamount as the trip branch.
            if (offsetAmount.abs().compareTo(taxAmount) > 0) {
                model.beginInit();
                if (offset) {
                    model.setValue("deductibletax", taxAmount, index);
                }
                model.endInit();
                view.updateView("deductibletax", index);
                deductibletax = taxAmount;
            } else {
                if (StringUtils.equalsIgnoreCase(transferOutTaxFormula, "1")) {
                    outAmount = taxAmount.subtract(offsetAmount);
                } else {
                    outAmount = approveTax.subtract(offsetAmount);
                }
                deductibletax = offsetAmount;
            }
            if (BigDecimal.ZERO.compareTo(outAmount) > 0) {
                outAmount = BigDecimal.ZERO;
            }
        }
        // Pushes the deductible tax onto the linked invoice before the taxpayer check can zero the
        // out amount.
        updateInvoiceOffsetAmount(index, offset, deductibletax, view);
        //计算设置是否进项税转出
        if(!InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company),ErCommonUtils.getPk(costcompany))){
            outAmount = BigDecimal.ZERO;
        }
        // Last step; no invoice "inoutamount" update follows in this overload.
        model.setValue("iteminoutamount", outAmount, index, parentIndex);
    }

    /**
     * 更新关联发票的抵扣税额
     */
    public static void updateInvoiceOffsetAmount(int expenseItemRowIndex, boolean offset, BigDecimal deductibleTax,
                                                 IFormView view) {
        // Copies an expense row's deductible tax into "offsetamount" of its linked invoice row,
        // only with invoice-cloud deduction on and only when the row links exactly one invoice and
        // that invoice maps back to exactly one expense row; the invoice head total is then
        // recomputed.
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        //发票云 抵扣 未启用 不处理
        if (!invoiceCloudDeductible)
            return;
        //当前费用明细id
        Long pkValue = gainExpenseEntryId(dataEntity, expenseItemRowIndex, model, view);

        //是否已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, expenseItemRowIndex, model, view);
        // Logs the expense row id with its linked invoice ids before the count check.
        log.info("pkValue" + pkValue + ": " + invoiceHeadIds);
        // Exactly one linked invoice is required; a row linked to two invoices writes nothing
        // here.
        if (invoiceHeadIds.size() != 1) {
            log.info(pkValue + " \u660e\u7ec6\u5173\u8054\u7684\u53d1\u7968\u884c != 1   ,\u4e0d\u66f4\u65b0");
            return;
        }
        // The set holds one element at this point, so findFirst returns that invoice id.
        Long invoiceHeadId = invoiceHeadIds.stream().findFirst().get();
        // 自动关联的费用明细id
        Set<Long> itemIds = InvoiceUtils.autoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
        // If the invoice has no auto-mapped expense rows only the non-auto mapping is used;
        // otherwise id 0 is dropped from the auto set and the non-auto ids are added. Example:
        // auto {0, 101} and non-auto {102} gives {101, 102}, size 2, so nothing is written.
        if (itemIds == null) {
            // [非自动关联] 未关联抵扣行的费用明细id
            itemIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
        } else {
            // Id 0 is removed from the auto-mapped ids so it is not counted as an expense row.
            itemIds.remove(0L);
            // [非自动关联] 未关联抵扣行的费用明细id
            Set<Long> itemOtherIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
            if (itemOtherIds != null) {
                itemIds.addAll(itemOtherIds);
            }
        }
        // Missing or multiple mapped expense rows end the update without touching the invoice
        // list.
        if (itemIds == null || itemIds.size() != 1) {
            log.info("\u660e\u7ec6\u884c<1\u4e0d\u66f4\u65b0");
            return;
        }
        // 1、日常报销单
        boolean isOne2One = itemIsOne2One(view, model, invoiceHeadIds);
        // This block always runs; the one-to-one result computed above with the view-aware mapping
        // is stored in "islinkagedetail".
        if (true) {
            DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
            for (int i = 0; i < invoiceEntry.size(); i++) {
                Long invoiceObjID = (Long) invoiceEntry.get(i).getPkValue();
                if (invoiceHeadIds.contains(invoiceObjID)) {
                    // Only invoice rows whose primary key is in the linked set are written, which
                    // after the checks above is the single linked invoice.
                    model.setValue("islinkagedetail", isOne2One, i);
                    model.setValue("offsetamount", deductibleTax, i);
                }
            }
        }

        // 设置发票主表核销金额合计
        setHeadSumOffsetAmount(model);
    }

    /**
     * 处理明细行关联发票
     */
    public static void updateInvoiceOffsetBeforeOpe(IFormView view, IDataModel model) {
        // Bulk-syncs invoice offset flags from expense rows, used before an operation; does
        // nothing unless invoice-cloud deduction is on.
        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        //发票云 抵扣 未启用 不处理
        if (!invoiceCloudDeductible)
            return;
        final DynamicObject dataEntity = model.getDataEntity(true);

        // The property collection is passed to each map builder so a bill without a given entry
        // yields an empty map instead of a lookup failure.
        DataEntityPropertyCollection propertyColl = dataEntity.getDynamicObjectType().getProperties();
        //行程单或日常报销单 明细行费用项目 id 和 抵扣 索引map
        final Map<Long, Boolean> expenseItemOffsetMap = tripOrDailyExpenseItemOffset(dataEntity, propertyColl);
        // Expense row id to the set of invoice ids linked to it, taken from "invoiceitementry".
        final Map<Long,Set<Long>> expenseItemInvoiceMap = expenseItemMapInvoice(dataEntity, propertyColl);
        // Invoice primary key to its row index in "invoiceentry", used to address invoice rows for
        // setValue.
        final Map<Long,Integer> invocieIndexMap = invoiceIdAndIndex(dataEntity, propertyColl);
        // All three maps are built from the current data first, then the invoice rows are written,
        // then the head total is recomputed from the updated rows.
        updateInvoiceEntry(view, model, expenseItemOffsetMap, expenseItemInvoiceMap, invocieIndexMap);
        setHeadSumOffsetAmount(model);
    }

    public static void updateInvoiceEntry(IFormView view, IDataModel model, Map<Long, Boolean> expenseItemOffsetMap,
                                    Map<Long, Set<Long>> expenseItemInvoiceMap, Map<Long, Integer> invocieIndexMap) {
        // For each expense row and its invoices, copies the row's offset flag into
        // "offset_invoice" only when the link is one-to-one; "offsetamount" is not changed here.
        for (Map.Entry<Long, Set<Long>> entry : expenseItemInvoiceMap.entrySet()) {
            final Long itemId = entry.getKey();
            final Set<Long> invoiceSet = entry.getValue();
            // One-to-one needs the row's invoice set to hold one invoice and that invoice to map
            // to one expense row, so at most one invoice row is written per expense row.
            boolean isOne2One = itemIsOne2One(view, model, invoiceSet);
            //对应费用明细行是否抵扣
            final Boolean itemOffset = expenseItemOffsetMap.get(itemId);
            // Expense ids absent from the offset map, such as rows not found in either entry
            // layout, are skipped.
            if (itemOffset != null) {
                for (final Long invoiceId : invoiceSet) {
                    Integer invoiceIndex = invocieIndexMap.get(invoiceId);
                    // Invoice ids with no row in "invoiceentry" are skipped.
                    if (invoiceIndex != null && isOne2One) {
                        model.setValue("islinkagedetail", isOne2One, invoiceIndex);
                        model.setValue("offset_invoice", itemOffset, invoiceIndex);
                    }
                }
            }
        }
    }

    /**
     * 发票主表id和发票明细行索引 map[invoiceentry]
     */
    public static Map<Long, Integer> invoiceIdAndIndex(DynamicObject dataEntity,
                                                        DataEntityPropertyCollection propertyColl) {
        // Builds invoice primary key to row index; with a repeated key the later row's index wins,
        // and a bill without "invoiceentry" gives an empty map.
        Map<Long,Integer> itemIdOfinvoiceId = Maps.newHashMap();
        if (propertyColl.get("invoiceentry") != null) {
            DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
            for (int index = 0; index < invoiceEntry.size(); index++) {
                final DynamicObject invoiceItem = invoiceEntry.get(index);
                itemIdOfinvoiceId.put((Long) invoiceItem.getPkValue(), index);
            }
        }
        return itemIdOfinvoiceId;
    }

    /**
     * 费用明细行id 和 发票主表id 在 invoiceitementry 数据行 map
     */
    public static Map<Long, Set<Long>> expenseItemMapInvoice(DynamicObject dataEntity,
                                                                DataEntityPropertyCollection propertyColl) {
        // Groups "invoiceitementry" rows by expense row id. Example: rows (11, A), (11, B), (12,
        // A) give {11: {A, B}, 12: {A}}.
        Map<Long,Set<Long>> itemIdOfinvoiceId = Maps.newHashMap();
        if (propertyColl.get("invoiceitementry") != null) {
            DynamicObjectCollection invoiceItemEntry = dataEntity.getDynamicObjectCollection("invoiceitementry");
            invoiceItemEntry.stream().forEach(item -> {
                final Long itemId = item.getLong("itementryid");
                final Long invoiceId = item.getLong("invoiceheadentryid");
                Set<Long> invocieIdSet = itemIdOfinvoiceId.get(itemId);
                if (invocieIdSet == null) {
                    invocieIdSet = Sets.newHashSet();
                    itemIdOfinvoiceId.put(itemId, invocieIdSet);
                }
                invocieIdSet.add(invoiceId);
            });
        }
        return itemIdOfinvoiceId;
    }

    /**
     * 构建行程单或日常报销单 明细行费用项目 id 和 抵扣 索引map
     */
    public static Map<Long, Boolean> tripOrDailyExpenseItemOffset(DynamicObject dataEntity,
                                                                   DataEntityPropertyCollection propertyColl) {
        // Maps each expense row's primary key to its "offset" flag; trip bills collect rows from
        // every trip, and a bill with neither layout returns an empty map.
        Map<Long,Boolean> entryIDOfOffsetMap = Maps.newHashMap();
        if (propertyColl.get("tripentry") != null) {
            final DynamicObjectCollection tripEntryColl = dataEntity.getDynamicObjectCollection("tripentry");
            for (final DynamicObject tripEntry : tripEntryColl) {
                final DynamicObjectCollection entryEntityColl = tripEntry.getDynamicObjectCollection("entryentity");
                // Rows of all trips share one map, keyed by the expense row's own primary key.
                entryEntityColl.stream().forEach(item -> entryIDOfOffsetMap.put((Long) item.getPkValue(), item.getBoolean("offset")));
            }
        } else if (propertyColl.get("expenseentryentity") != null) {
            final DynamicObjectCollection expenseEntryColl = dataEntity.getDynamicObjectCollection("expenseentryentity");
            expenseEntryColl.stream().forEach(item -> entryIDOfOffsetMap.put((Long) item.getPkValue(), item.getBoolean("offset")));
        }
        return entryIDOfOffsetMap;
    }

    /**
     * 处理【发票信息列表】
     */
    public static void updateInvoiceEntry(final ChangeData[] valueSet, int rowIndex, final IDataModel model) {
        // Handles a toggle of an invoice row's offset: "offsetamount" becomes that row's
        // "taxamount_invoice" when checked, zero when unchecked. Example: tax 9.00 checked gives
        // 9.00.
        final DynamicObject dataEntity = model.getDataEntity(true);
        boolean offsetNewValue = (boolean) valueSet[0].getNewValue();
        BigDecimal offsetAmount = BigDecimal.ZERO;
        if(offsetNewValue){
            offsetAmount = dataEntity.getDynamicObjectCollection("invoiceentry").get(rowIndex).getBigDecimal("taxamount_invoice");
        }
        model.setValue("offsetamount", offsetAmount, rowIndex);
    }

    /**
     * 判断【日常报销单】或【差旅报销单】发票抵扣状况
     *
     * @param dataEntity          单据数据
     * @param expenseItemRowIndex 行索引
     * @return 抵扣状况
     */
    public static boolean isInvoiceOffsetForBill(DynamicObject dataEntity, int expenseItemRowIndex, IDataModel model,
                                                 IFormView view) {
        //日常报销单 对应费用行 已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, expenseItemRowIndex, model, view);
        // 日常&差旅报销单据之 发票列表子表 数据
        boolean invoiceOffset = dataEntity.getDynamicObjectCollection("invoiceentry")
                .stream()
                .filter(invoiceEntry -> invoiceHeadIds.contains(invoiceEntry.getPkValue()))
                .anyMatch(invoiceEntry -> invoiceEntry.getBoolean("offset_invoice"));
        // anyMatch is false when no invoice is linked and true if any linked invoice has
        // "offset_invoice"; with invoices A (offset) and B (not) it returns true, where
        // isInvoiceOffsetForDailyReimBill returns false.
        return invoiceOffset;
    }

    /**
     * Pushes an expense row's offset flag onto its linked invoice rows. Turning on recomputes each
     * invoice's flag and amount from "invoiceitementry"; turning off clears an invoice when the
     * link is one-to-one, one-to-N, or N-to-one with no other linked expense row still offset, and
     * otherwise leaves it as is.
     */
    public static void changeInvoiceOffsetForDailyReimBill(DynamicObject dataEntity, int expenseItemRowIndex,
                                                           boolean offset, IDataModel model, IFormView view) {
        //日常报销单 对应费用行 已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, expenseItemRowIndex, model, view);
        // With no linked invoice there is nothing to change; the method logs and returns.
        if (invoiceHeadIds.size() < 1){
            log.info("\u5f53\u524d\u8d39\u7528\u660e\u7ec6\u5173\u8054\u53d1\u7968\u884c<1\u4e0d\u66f4\u65b0");
            return;
        }
        //判断1V1
        boolean isOne2One = itemIsOne2One(view, model, invoiceHeadIds);
        //判断N v1
        boolean isN2One = itemIsN2One(view, model, invoiceHeadIds);
        // The three link classifications are computed once for the whole linked set and then
        // applied to each matching invoice row.
        boolean isOne2N = itemIsOne2N(view, model, invoiceHeadIds);

        int invoiceDownCount = model.getEntryRowCount("invoiceentry");
        for (int i = 0; i < invoiceDownCount; i++) {
            // Invoice rows are read through model.getValue here, while the row count comes from
            // getEntryRowCount on the same entry.
            Long invoiceObjID = (Long) ((DynamicObjectCollection) model.getValue("invoiceentry")).get(i).getPkValue();
            if (invoiceHeadIds.contains(invoiceObjID)) {
                model.setValue("islinkagedetail", isOne2One, i);
                if (offset) {
                    // When switching on, "offset_invoice" is true if any of the invoice's item
                    // rows is marked offset, and "offsetamount" is the sum of those item rows'
                    // tax.
                    model.setValue("offset_invoice", isInvoiceOffset(dataEntity,invoiceObjID), i);
                    model.setValue("offsetamount", invoiceOffsetAmount(dataEntity,invoiceObjID), i);
                } else {
                    //取消抵扣：一对一、多对一且其余明细均未抵扣、一对多时清除发票抵扣
                    if (isOne2One) {
                        model.setValue("offset_invoice", false, i);
                        model.setValue("offsetamount", BigDecimal.ZERO, i);
                        continue;
                    } else if (isN2One && !isExistItemOffset(dataEntity, getInvoiceItems(model, invoiceObjID), model, view)) {
                        model.setValue("offset_invoice", false, i);
                        model.setValue("offsetamount", BigDecimal.ZERO, i);
                        continue;
                    }

                    // One-to-N: the invoices all map only to this row, so each is cleared.
                    if (isOne2N) {
                        model.setValue("offset_invoice", false, i);
                        model.setValue("offsetamount", BigDecimal.ZERO, i);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * True if any "invoiceitementry" row of the given invoice has "invoiceitemoffset"; false when
     * the invoice has no item rows.
     */
    private static boolean isInvoiceOffset(DynamicObject bill,Long invoiceHeadId) {
        return bill.getDynamicObjectCollection("invoiceitementry")
                .stream()
                .filter(v -> Objects.equals(invoiceHeadId, v.getLong("invoiceheadentryid")))
                .anyMatch(v -> v.getBoolean("invoiceitemoffset"));
    }

    /**
     * Checks whether any of the given expense rows still has "offset". On trip bills only the
     * model's current "tripentry" row is searched, so expense rows of other trips are not seen.
     */
    public static boolean isExistItemOffset(DynamicObject bill, Set<Long> itemIds, IDataModel model, IFormView view) {
        DynamicProperty tripEntries = bill.getDynamicObjectType().getProperty("tripentry");
        Stream<DynamicObject> stream;
        if (tripEntries != null) {
            int curTrip = model.getEntryCurrentRowIndex("tripentry");
            DynamicObject tripEntry = bill.getDynamicObjectCollection("tripentry").get(curTrip);
            stream = tripEntry.getDynamicObjectCollection("entryentity").stream()
                    .filter(v -> itemIds.contains(v.getPkValue()));
        } else {
            stream = bill.getDynamicObjectCollection("expenseentryentity").stream()
                    .filter(v -> itemIds.contains(v.getPkValue()));
        }
        // Rows are matched by primary key; ids not found simply do not count.
        return stream.anyMatch(v -> v.getBoolean("offset"));
    }

    /**
     * Collects the ids of invoices linked to one expense row from three places: "invoiceitementry"
     * by "itementryid", "invoiceandexpense" by "expenseentryid", and, when the form has a parent
     * page with "invoiceitementry" and an "index" custom parameter, the same two entries in the
     * parent. The result is their union.
     */
    public static Set<Long> gainInvoiceCount(DynamicObject dataEntity, int expenseItemRowIndex, IDataModel model, IFormView view) {
        // The expense row id may be null on a trip with no expense rows; Objects.equals is used so
        // the comparison does not throw.
        Long expenseEntryId = gainExpenseEntryId(dataEntity, expenseItemRowIndex, model, view);
        Set<Long> invoiceHeadIds = dataEntity.getDynamicObjectCollection("invoiceitementry").stream()
                .filter(invoiceItemEntry ->
                        Objects.equals(expenseEntryId, invoiceItemEntry.getLong("itementryid")))
                .map(invoiceItemEntry -> invoiceItemEntry.getLong("invoiceheadentryid"))
                .collect(Collectors.toSet());

        //invoiceandexpense 中关联的发票也计入
        Set<Long> invoiceHeadIdsForInvoiceAndExpense = gainInvoiceCountForInvoiceandExpense(dataEntity, expenseItemRowIndex, model, view);
        for (Long invoiceHeadId : invoiceHeadIdsForInvoiceAndExpense) {
            invoiceHeadIds.add(invoiceHeadId);
        }

        //合并父页面中该费用明细关联的发票
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (parentView != null){
            IDataModel pModel = parentView.getModel();
            if (pModel != null){
                IDataEntityProperty invoiceEntryProp = pModel.getProperty("invoiceitementry");
                if (invoiceEntryProp != null) {
                    // The "index" custom parameter is a row index in the parent form and is used
                    // only for the parent's "invoiceandexpense" lookup, while the parent's
                    // "invoiceitementry" rows are filtered by this form's expense id.
                    Integer index = (Integer) view.getFormShowParameter().getCustomParam("index");
                    if (index != null){
                        Set<Long> pInvoiceHeadIds = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceitementry").stream()
                                .filter(invoiceItemEntry ->
                                        Objects.equals(expenseEntryId, invoiceItemEntry.getLong("itementryid")))
                                .map(invoiceItemEntry -> invoiceItemEntry.getLong("invoiceheadentryid"))
                                .collect(Collectors.toSet());
                        // Runs gainExpenseEntryId against the parent model, so on a trip parent
                        // the parent's current trip row is used.
                        Set<Long> pInvoiceHeadIdsForInvoiceAndExpense = gainInvoiceCountForInvoiceandExpense(pModel.getDataEntity(true), index, pModel, parentView);
                        if (pInvoiceHeadIds != null && !pInvoiceHeadIds.isEmpty()) {
                            invoiceHeadIds.addAll(pInvoiceHeadIds);
                        }
                        if (pInvoiceHeadIdsForInvoiceAndExpense != null && !pInvoiceHeadIdsForInvoiceAndExpense.isEmpty()) {
                            invoiceHeadIds.addAll(pInvoiceHeadIdsForInvoiceAndExpense);
                        }
                    }
                }
            }
        }
        return invoiceHeadIds;
    }

    /**
     * Reads invoice ids linked through "invoiceandexpense"; a null expense row id gives an empty
     * set.
     */
    public static Set<Long> gainInvoiceCountForInvoiceandExpense(DynamicObject dataEntity, int expenseItemRowIndex, IDataModel model, IFormView view) {
        Long expenseEntryId = gainExpenseEntryId(dataEntity, expenseItemRowIndex, model, view);
        if(expenseEntryId == null){
            return Collections.emptySet();
        }
        // Matches "expenseentryid" against the row id and returns the distinct "invoiceentryid"
        // values.
        Set<Long> invoiceHeadIds = dataEntity.getDynamicObjectCollection("invoiceandexpense").stream()
                .filter(invoiceItemEntry ->
                        Objects.equals(expenseEntryId, invoiceItemEntry.getLong("expenseentryid")))
                .map(invoiceItemEntry -> invoiceItemEntry.getLong("invoiceentryid"))
                .collect(Collectors.toSet());
        return invoiceHeadIds;
    }

    /**
     * Sums "invoiceitemtaxamout" over the invoice's item rows marked "invoiceitemoffset"; zero if
     * none. Example: offset rows of 3.00 and 1.50 plus an unmarked 2.00 give 4.50.
     */
    public static BigDecimal invoiceOffsetAmount(DynamicObject dataEntity, Long invoiceHeadId) {
        BigDecimal offsetAmount = dataEntity.getDynamicObjectCollection("invoiceitementry").stream()
                .filter(invoiceItemEntry ->
                        Objects.equals(invoiceHeadId, invoiceItemEntry.getLong("invoiceheadentryid")))
                .filter(invoiceItemEntry -> invoiceItemEntry.getBoolean("invoiceitemoffset"))
                .map(invoiceItemEntry -> invoiceItemEntry.getBigDecimal("invoiceitemtaxamout"))
                .reduce((BigDecimal::add)).orElse(BigDecimal.ZERO);
        return offsetAmount;
    }

    /**
     * Returns the primary key of the expense row at the given index. On trip bills the trip is the
     * model's current "tripentry" row, not a passed parent index, and null is returned only when
     * that trip has no expense rows.
     */
    public static Long gainExpenseEntryId(DynamicObject dataEntity, int expenseItemRowIndex, IDataModel model, IFormView view) {
        // The layout is decided from the model's own entity, while the rows are read from the
        // passed bill object.
        boolean isTrip = model.getDataEntity(true).getDynamicObjectType().getProperty("tripentry") != null;
        if (isTrip) {
            int curTrip = model.getEntryCurrentRowIndex("tripentry");
            DynamicObject tripEntry = dataEntity.getDynamicObjectCollection("tripentry").get(curTrip);
            DynamicObjectCollection entryEntity = tripEntry.getDynamicObjectCollection("entryentity");

            if (entryEntity == null || entryEntity.isEmpty()) {
                return null;
            }
            //费用项目明细id
            Long expenseEntryId = (Long) entryEntity.get(expenseItemRowIndex).getPkValue();
            return expenseEntryId;
        } else {
            Long expenseEntryId = (Long) dataEntity.getDynamicObjectCollection("expenseentryentity")
                    .get(expenseItemRowIndex).getPkValue();
            return expenseEntryId;
        }
    }

    /**
     * 关联发票-更新【发票信息】平台字段发票进项税转出(费用明细→发票)
     *
     * @param expenseItemRowIndex 费用明细-被操作的行索引
     * @param inoutamount          进项税转出金额(计算得到的)
     * @param view
     */
    public static void updateInvoiceOutAmount(int expenseItemRowIndex, BigDecimal inoutamount, IFormView view) {
        // Writes "inoutamount" on the linked invoice rows with invoice-cloud deduction on.
        // One-to-one uses the passed amount; otherwise each invoice gets taxamount_invoice minus
        // offsetamount, floored at zero. A non-deductible taxpayer writes zero either way.
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        // 发票云 抵扣 未启用 不处理
        if (!invoiceCloudDeductible) {
            return;
        }
        // Taxpayer deductibility is judged from the whole model here, not from the company/cost
        // company keys used in updateOutAmount.
        boolean deductibleOfTaxPayer = InvoiceOffsetUtils.deductibleOfTaxPayer(view.getModel());
        //是否已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, expenseItemRowIndex, model, view);
        if (invoiceHeadIds.size() < 1) {
            log.info("\u5f53\u524d\u8d39\u7528\u660e\u7ec6\u672a\u5173\u8054\u53d1\u7968");
            return;
        }
        // Only the first id the set yields is used for the mapping check below, though every
        // linked invoice row is written in the loop.
        Long invoiceHeadId = invoiceHeadIds.stream().findFirst().get();
        // 自动关联的费用明细id
        Set<Long> itemIds = InvoiceUtils.autoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
        if (itemIds == null) {
            // [非自动关联] 未关联抵扣行的费用明细id
            itemIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
        } else {
            itemIds.remove(0L);
            // [非自动关联] 未关联抵扣行的费用明细id
            Set<Long> itemOtherIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceHeadId);
            if (itemOtherIds != null) {
                itemIds.addAll(itemOtherIds);
            }
        }
        // At least one mapped expense row is enough here, unlike updateInvoiceOffsetAmount, which
        // needs exactly one.
        if (itemIds == null || itemIds.size() < 1) {
            log.info("\u53d1\u7968\u672a\u5173\u8054\u660e\u7ec6");
            return;
        }
        // 1、日常报销单
        boolean isOne2One = itemIsOne2One(view, model, invoiceHeadIds);
        if (true) {
            DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
            for (int i = 0; i < invoiceEntry.size(); i++) {
                Long invoiceObjID = (Long) invoiceEntry.get(i).getPkValue();
                if (invoiceHeadIds.contains(invoiceObjID)) {
                    // One-to-one links take the amount computed on the expense row unchanged.
                    if (isOne2One) {
                        if (deductibleOfTaxPayer) {
                            log.info("1 for 1 updateInvoiceOutAmount deductibleOfTaxPayer true " + inoutamount);
                            model.setValue("inoutamount", inoutamount, i);
                        } else {
                            log.info("1 for 1 updateInvoiceOutAmount deductibleOfTaxPayer false 0");
                            model.setValue("inoutamount", BigDecimal.ZERO, i);
                        }

                    } else {
                        // Example: taxamount_invoice 13.00 with offsetamount 6.00 gives 7.00;
                        // offsetamount 15.00 is not below 13.00, so 0.
                        BigDecimal taxAmount = invoiceEntry.get(i).getBigDecimal("taxamount_invoice");
                        BigDecimal offsetAmount = invoiceEntry.get(i).getBigDecimal("offsetamount");
                        BigDecimal outAmount = BigDecimal.ZERO;
                        if(offsetAmount.compareTo(taxAmount) < 0){
                            outAmount = taxAmount.subtract(offsetAmount);
                        }
                        //计算设置是否进项税转出
                        if(deductibleOfTaxPayer){
                            log.info("updateInvoiceOutAmount deductibleOfTaxPayer true " + inoutamount);
                            model.setValue("inoutamount", outAmount, i);
                        }else{
                            log.info("updateInvoiceOutAmount deductibleOfTaxPayer false 0");
                            model.setValue("inoutamount", BigDecimal.ZERO, i);
                        }
                    }
                    // The linkage flag is refreshed on every matched invoice row regardless of
                    // branch.
                    model.setValue("islinkagedetail", isOne2One, i);
                }
            }
        }
    }

    /**
     * 关联发票-更新【发票信息】进项税转出原因(费用明细→发票)
     *
     * @param expenseItemRowIndex 费用明细-被操作的行索引
     * @param reasonfortransferout          进项税转出原因
     * @param view
     */
    public static void updateInvoiceOutReason(int expenseItemRowIndex, String reasonfortransferout, IFormView view) {
        // Copies the transfer-out reason to the linked invoice rows with invoice-cloud deduction
        // on, provided the expense row links at most one invoice; with none linked the loop
        // matches nothing.
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
        // 发票云 抵扣 未启用 不处理
        if (!invoiceCloudDeductible) {
            return;
        }
        //是否已关联发票
        Set<Long> invoiceHeadIds = gainInvoiceCount(dataEntity, expenseItemRowIndex, model, view);
        // More than one linked invoice leaves the reasons unchanged.
        if (invoiceHeadIds.size() > 1) {
            return;
        }
        // 1、日常报销单
        boolean isOne2One = itemIsOne2One(view, model, invoiceHeadIds);
        // This block always runs and marks each matched invoice with the one-to-one result.
        if (true) {
            DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
            for (int i = 0; i < invoiceEntry.size(); i++) {
                Long invoiceObjID = (Long) invoiceEntry.get(i).getPkValue();
                if (invoiceHeadIds.contains(invoiceObjID)) {
                    model.setValue("islinkagedetail", isOne2One, i);
                    model.setValue("reasonfortransferout", reasonfortransferout, i);
                }
            }
        }
    }

    /**
     * 发票主表合计核销金额
     *
     * @param model
     */
    public static void setHeadSumOffsetAmount(IDataModel model) {
        // Runs only when the model has an "invoiceoffsetamount" property; the head total is the
        // sum of "offsetamount" over all invoice rows, zero with no rows.
        if (model.getProperty("invoiceoffsetamount") != null) {
            BigDecimal invoiceOffsetAmount = model.getDataEntity(true)
                    .getDynamicObjectCollection("invoiceentry")
                    .stream()
                    .map(v -> v.getBigDecimal("offsetamount"))
                    .reduce((a1, a2) -> a1.add(a2)).orElse(BigDecimal.ZERO);
            model.setValue("invoiceOffsetAmount", invoiceOffsetAmount);
        }
    }

    /**
     * 设置预提抵扣
     */
    public static void setWithholdingOffset(IDataModel model, ChangeData[] valueSet) {
        // Withholding variant: no invoice check or transfer-out, just deductible tax equal to the
        // row's taxamount when checked and zero otherwise.
        int rowIndex = valueSet[0].getRowIndex();
        boolean offset = (boolean) valueSet[0].getNewValue();

        if (offset) {
            model.setValue("deductibletax", model.getValue("taxamount", rowIndex), rowIndex);
        } else {
            model.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }
    }

    /**
     * 判断发票和费用明细是否是一对一关联
     */
    public static boolean itemIsOne2One(IFormView view, IDataModel model, Set<Long> invoiceHeadIds) {
        // True only for exactly one invoice that maps to exactly one expense row, counting
        // auto-mapped ids without 0 plus non-auto ids from the view-aware InvoiceUtils methods.
        // Example: invoice A mapped to {0, 11} auto and nothing non-auto gives {11}, so true.
        DynamicObject dataEntity = model.getDataEntity(true);
        boolean isOne2One = false;
        if (invoiceHeadIds.size() == 1) {
            Long invoiceEntryId = invoiceHeadIds.stream().findFirst().get();
            // 自动关联的费用明细id
            Set<Long> itemIds = InvoiceUtils.autoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
            if (itemIds == null) {
                // 非自动关联的费用明细id
                itemIds = InvoiceUtils.nonAutoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
            } else {
                itemIds.remove(0L);
                // [非自动关联] 未关联抵扣行的费用明细id
                Set<Long> itemOtherIds = InvoiceUtils.nonAutoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
                if (itemOtherIds != null) {
                    itemIds.addAll(itemOtherIds);
                }
            }
            if (itemIds != null && itemIds.size() == 1) {
                isOne2One = true;
            }
        }
        return isOne2One;
    }

    /**
     * 判断发票和费用明细是否是N对一关联
     */
    public static boolean itemIsN2One(IFormView view, IDataModel model, Set<Long> invoiceHeadIds) {
        // N-to-one: one invoice mapped to two or more expense rows, and those rows together link
        // no invoice but it. Example: rows 11 and 12 both link only A gives true; if 12 also links
        // B, false.
        DynamicObject dataEntity = model.getDataEntity(true);
        if (invoiceHeadIds.size() != 1) {
            return false;
        }
        Long invoiceEntryId = invoiceHeadIds.stream().findFirst().get();
        // 自动关联的费用明细id
        Set<Long> itemIds = InvoiceUtils.autoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
        if (itemIds == null) {
            // 非自动关联的费用明细id
            itemIds = InvoiceUtils.nonAutoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
        } else {
            itemIds.remove(0L);
            // [非自动关联] 未关联抵扣行的费用明细id
            Set<Long> itemOtherIds = InvoiceUtils.nonAutoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
            if (itemOtherIds != null) {
                itemIds.addAll(itemOtherIds);
            }
        }
        // A single mapped row is one-to-one, not N-to-one, so it returns false here.
        if (itemIds == null || itemIds.size() <= 1) {
            return false;
        }

        Set<Long> invoiceIds = InvoiceUtils.getInvoiceIdsOfItems(dataEntity, itemIds);
        if (invoiceIds.size() == 1 && invoiceIds.contains(invoiceEntryId)) {
            return true;
        }

        return false;
    }

    /**
     * 判断一个费用明细行关联了多张发票的情况【1对多】
     */
    public static boolean itemIsOne2N(IFormView view, IDataModel model, Set<Long> invoiceHeadIds) {
        // One-to-N: two or more invoices whose mapped expense rows, merged, come down to a single
        // row. Example: A and B both map only to row 11 gives true.
        DynamicObject dataEntity = model.getDataEntity(true);
        if (invoiceHeadIds.size() <= 1) {
            return false;
        }

        Set<Long> itemIds = new HashSet<>();
        for (Long invoiceEntryId : invoiceHeadIds) {
            // 自动关联的费用明细id
            Set<Long> auto = InvoiceUtils.autoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
            // 非自动关联的费用明细id
            Set<Long> nonAuto = InvoiceUtils.nonAutoMapItemMappingInfo(view, dataEntity).get(invoiceEntryId);
            if (auto != null) {
                itemIds.addAll(auto);
            }
            if (nonAuto != null) {
                itemIds.addAll(nonAuto);
            }
        }
        // Ids 0 and null are removed before counting so they do not count as expense rows.
        itemIds.remove(0L);
        itemIds.remove(null);
        if (itemIds.size() == 1) {
            return true;
        }

        return false;
    }

    /**
     * 发票与费用明细之间的关联关系
     *
     * @param invoiceHeadIds 发票头
     */
    public static ItemInvoiceRelationEnum getItemInvoiceRelation(IFormView view, IDataModel model, Set<Long> invoiceHeadIds) {
        // Checks run in the order one-to-one, one-to-N, N-to-one; an empty set fails all three and
        // yields IsNForN.
        if (itemIsOne2One(view, model, invoiceHeadIds)) {
            return ItemInvoiceRelationEnum.IsOneForOne;
        }
        if (itemIsOne2N(view, model, invoiceHeadIds)) {
            return ItemInvoiceRelationEnum.IsOneForN;
        }
        if (itemIsN2One(view, model, invoiceHeadIds)) {
            return ItemInvoiceRelationEnum.IsNForOne;
        }
        return ItemInvoiceRelationEnum.IsNForN;
    }

    /**
     * 获取关联到该张发票的所有费用明细
     *
     */
    public static Set<Long> getInvoiceItems(IDataModel model, Long invoiceEntryId) {
        // Uses the mapping methods that take only the bill; returns null when the invoice appears
        // in neither the auto nor the non-auto mapping.
        DynamicObject dataEntity = model.getDataEntity(true);

        // 自动关联的费用明细
        Set<Long> itemIds = InvoiceUtils.autoMapItemMapingInfo(dataEntity).get(invoiceEntryId);
        if (itemIds == null) {
            // 非自动关联的费用明细id
            itemIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceEntryId);
        } else {
            itemIds.remove(0L);
            // [非自动关联] 未关联抵扣行的费用明细id
            Set<Long> itemOtherIds = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity).get(invoiceEntryId);
            if (itemOtherIds != null) {
                itemIds.addAll(itemOtherIds);
            }
        }
        return itemIds;
    }

    /**
     * 行程录入重算含税、无税金额
     *
     * @param rowIndex        行索引
     * @param needRecalculate 是否需要重新计算
     * @param dataModel       模型
     * @param view            视图
     */
    public static void calculateOffset(int rowIndex, boolean needRecalculate, IDataModel dataModel, IFormView view) {
        // Recomputes one daily expense row's tax, no-tax amount, approved tax, deductible tax,
        // transfer-out and price, then refreshes invoice offsets and the affected cells.
        BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount", rowIndex);
        BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate", rowIndex);
        // The rate field holds a percentage; 6 becomes 0.0600 (4 decimals, HALF_EVEN).
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);

        DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("entrycurrency", rowIndex);
        // The row currency's amount precision sets the scale of the computed tax.
        int precision = expenseCurrencyDO.getInt("amtprecision");

        // 计算税额
        BigDecimal taxAmount;
        if (needRecalculate) {
            // 机建费
            BigDecimal airportConstructionAmount = (BigDecimal) dataModel.getValue("airportconstructionfee", rowIndex);

            // Tax is extracted from a tax-inclusive amount after removing the airport construction
            // fee. Example: 1060.00 with no fee at 6% gives 60.00; with a 50.00 fee gives 1010 ×
            // 0.06 / 1.06 = 57.17.
            taxAmount = expenseAmount.subtract(airportConstructionAmount)
                    .multiply(expenseTaxrate)
                    .divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        } else {
            // Without recalculation the row's existing tax is kept and only the dependent fields
            // are rewritten.
            taxAmount = (BigDecimal) dataModel.getValue("taxamount", rowIndex);
        }

        // 计算无税金额
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);

        // All writes until endInit happen in init mode, which is why the cells are refreshed one
        // by one with updateView at the end.
        dataModel.beginInit();

        String itemFrom = (String) dataModel.getValue("itemfrom", rowIndex);
        // 从发票云注册生成单据后，是否允许修改税额/税率
        Boolean automapinvoice = (Boolean) dataModel.getValue("automapinvoice");
        boolean isFromInCloud = StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue());

        // Editing is blocked only when the bill auto-maps invoices, the row came from the invoice
        // cloud, and the company setting does not allow tax or rate edits.
        boolean notAllowEdit = automapinvoice && isFromInCloud
                && !ErCommonUtils.isAllowEditTaxAndTaxrate(ErCommonUtils.getPk(dataModel.getValue("company")));
        if (!notAllowEdit) {
            // 回写费用行税额、核定税额、无税金额及抵扣税额
            dataModel.setValue("taxamount", taxAmount, rowIndex);
            dataModel.setValue("approvetax", taxAmount, rowIndex);
            dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
            // Deductible tax follows the row's offset flag: full tax when checked, zero otherwise.
            if ((boolean) dataModel.getValue("offset", rowIndex)) {
                dataModel.setValue("deductibletax", taxAmount, rowIndex);
            } else {
                dataModel.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
            }
            // Transfer-out is recalculated only if the expense entry type has "iteminoutamount";
            // -1 is passed as the parent index.
            if (dataModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity").getDynamicObjectType()
                    .getProperties().get("iteminoutamount") != null) {
                OffsetUtils.updateOutAmount(dataModel, view, rowIndex, -1);
            }
            updatePrice(dataModel, view, rowIndex);
        }
        // Rows from entry import get tax and no-tax amount written even when editing is blocked;
        // deductible tax is set only for an offset row with a positive rate, and a zero-rate row
        // keeps its previous value.
        if (StringUtils.equals(itemFrom, ItemFrom.EntryImport.getValue())) {
            dataModel.setValue("taxamount", taxAmount, rowIndex);
            dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
            if ((boolean) dataModel.getValue("offset", rowIndex) && expenseTaxrate.compareTo(BigDecimal.ZERO) > 0) {
                dataModel.setValue("deductibletax", taxAmount, rowIndex);
                //校验是否有进项税转出字段
                if (dataModel.getDataEntityType().getProperties().get("iteminoutamount") != null) {
                    // An imported offset row with a positive rate is fully deductible, so its
                    // transfer-out is zeroed when the field exists.
                    dataModel.setValue("iteminoutamount", BigDecimal.ZERO, rowIndex);
                }
                updatePrice(dataModel, view, rowIndex);
            }
        }

        // 计算发票抵扣/进项税转出金额
        InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(view, rowIndex, 0);

        dataModel.endInit();

        // Each changed cell is refreshed explicitly after endInit.
        view.updateView("taxamount", rowIndex);
        view.updateView("orientryamount", rowIndex);
        view.updateView("approvetax", rowIndex);
        view.updateView("deductibletax", rowIndex);
        // 进项税转出
        view.updateView("iteminoutamount", rowIndex);
        view.updateView("price", rowIndex);
    }

    public static void updatePrice(IDataModel dataModel, IFormView view, int rowIndex) {
        // Price is derived by AmountChangeUtil.getNoTaxAmount from the approved amount, the
        // deductible tax and the approved tax, so it must run after those are final.
        BigDecimal expeapproveamount = (BigDecimal) dataModel.getValue("expeapproveamount", rowIndex);
        BigDecimal deductibletax = (BigDecimal) dataModel.getValue("deductibletax", rowIndex);
        BigDecimal approveTax = (BigDecimal) dataModel.getValue("approvetax", rowIndex);

        BigDecimal price = AmountChangeUtil.getNoTaxAmount(expeapproveamount, deductibletax, approveTax);
        setPrice(dataModel, view, price, rowIndex);
    }

    public static void setPrice(IDataModel dataModel, IFormView view, BigDecimal price, int rowIndex) {
        // Writes the price, then the local-currency price derived from it.
        dataModel.setValue("price", price, rowIndex);
        setCurPrice(dataModel, view, price, rowIndex);
    }

    /**
     * 单价
     *
     * @param dataModel
     * @param view
     * @param price
     * @param rowIndex
     */
    public static void setCurPrice(IDataModel dataModel, IFormView view, BigDecimal price, int rowIndex) {
        // Writes "curprice" only when a price is given and the model has the property.
        IDataEntityProperty curPriceProp = dataModel.getProperty("curprice");
        if (price != null & curPriceProp != null) {
            BigDecimal exchangeRate = (BigDecimal) dataModel.getValue("exchangerate", rowIndex);
            // A missing or zero exchange rate is treated as 1, so the price is carried over
            // unchanged and no division by zero occurs.
            if (exchangeRate == null || exchangeRate.compareTo(BigDecimal.ZERO) == 0) {
                exchangeRate = BigDecimal.ONE;
            }
            BigDecimal curPrice = BigDecimal.ZERO;
            //取表体币别下面有没expquotetype报价类型字段
            String quoteType = !StringUtils.isEmpty("expquotetype") && dataModel.getProperty("expquotetype") != null
                    ? ObjectUtils.defaultIfNull((String) dataModel.getValue("expquotetype", rowIndex), "0")
                    : "0";
            // Quote type "1" divides by the rate, anything else multiplies. Example: price 100.00,
            // rate 7.1, precision 2 gives 710.00 normally and 14.08 for quote type "1".
            if (StringUtils.equals("1", quoteType)) {
                curPrice = price.divide(exchangeRate, AmountUtils.getCurrencyPrecision(dataModel, "currency"), RoundingMode.HALF_UP);
            } else {
                curPrice = price.multiply(exchangeRate)
                        .setScale(AmountUtils.getCurrencyPrecision(dataModel, "currency"), RoundingMode.HALF_UP);
            }

            dataModel.setValue("curprice", curPrice, rowIndex);
            view.updateView("curprice", rowIndex);
        }
    }

}
