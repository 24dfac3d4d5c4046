/*
 * Keeps the "invoiceandexpense" entry of a bill's data model, whose rows each pair an expense
 * entry id with an invoice entry id. A caller first gets the selected expense rows through
 * getSeleteEntryId, which gives a fresh id to each unsaved row and returns an empty set after
 * showing a tip if nothing is selected or, for trip reimbursement bills, if a selected row has an
 * order number. createMapinfo then adds one pairing row per expense and invoice combination, and
 * deleteMapinfo removes pairings by invoice id. refreshExpenseField copies the joined invoice
 * codes and numbers and the item source onto the chosen expense rows.
 */
package kd.fi.er.business.invoicecloud.v2.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bill.BillOfInvoice;

public class SimpleRelateExpenseOrTripItemAndInvoiceUtil {
    public static void deleteMapinfo(IDataModel model, Set<Long> invoiceIds) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity
                .getDynamicObjectCollection("invoiceandexpense");

        // Indexes are gathered first and deleted in one call, so removing a row cannot shift the
        // indexes still to be checked; when nothing matches, an empty array is passed.
        List<Integer> needDelIndexs = Lists.newArrayList();
        for (int i = 0; i < invoiceAndExpenseEntrys.size(); i++) {
            if (invoiceIds.contains(invoiceAndExpenseEntrys.get(i).getLong("invoiceentryid"))) {
                needDelIndexs.add(i);
            }
        }
        model.deleteEntryRows("invoiceandexpense",
                needDelIndexs.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * Adds the full cross product with no check against existing rows; for example 2 expense ids
     * and 3 invoice ids add 6 rows.
     */
    public static void createMapinfo(IDataModel model, Set<Long> itemIds, Set<Long> invoiceIds) {
        for (Long expenseEntryId : itemIds) {
            for (Long invoiceEntryId : invoiceIds) {
                int newRowIndex = model.createNewEntryRow("invoiceandexpense");
                model.setValue("expenseentryid", expenseEntryId, newRowIndex);
                model.setValue("invoiceentryid", invoiceEntryId, newRowIndex);
            }
        }
    }


    public static void refreshExpenseField(IDataModel model, BillOfInvoice bill,
            Set<Long> itemIds, Set<Long> invoiceIds) {

        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection expenseEntryDOs = bill.getExpenseEntryEntities(dataEntity);

        DynamicObjectCollection invoiceEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
        // Codes and numbers are joined in the order of the invoice entry, e.g. codes "A" and "B"
        // give "A,B"; with no matching invoices both strings are empty.
        String unionInvoiceCode = invoiceEntrys.stream()
                .filter(entry -> invoiceIds.contains(entry.getPkValue()))
                .map(entry -> entry.getString("invoicecode")).collect(Collectors.joining(","));
        String unionInvoiceNo = invoiceEntrys.stream()
                .filter(entry -> invoiceIds.contains(entry.getPkValue()))
                .map(entry -> entry.getString("invoiceno")).collect(Collectors.joining(","));
        // An empty invoice set marks the rows as manual, so calling this with no invoices resets
        // the invoice fields of the given expense rows.
        ItemFrom itemFrom = invoiceIds.isEmpty() ? ItemFrom.Manual : ItemFrom.InvoiceCloud;

        // The loop index of the expense entry collection is used as the model row index for the
        // expense fields, so both must list the rows in the same order.
        for (int rowIndex = 0; rowIndex < expenseEntryDOs.size(); rowIndex++) {
            DynamicObject expenseEntryDO = expenseEntryDOs.get(rowIndex);
            if (itemIds.contains(ErCommonUtils.getPk(expenseEntryDO))) {
                model.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(unionInvoiceNo),
                        rowIndex);
                model.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(unionInvoiceCode),
                        rowIndex);
                model.setValue("itemfrom", itemFrom.getValue(), rowIndex);
            }
        }
    }

    public static Set<Long> getSeleteEntryId(IFormView view, BillOfInvoice bill) {
        IDataModel model = view.getModel();
        Set<Long> expenseEntryIds = setAndGetSelectedRowEntryId(view, bill);
        // The tip names the expense entry by its display name taken from the model's entity
        // metadata.
        if (expenseEntryIds.isEmpty()) {
            String entityDisplayName = model.getDataEntityType().getAllEntities()
                    .get(bill.getExpenseEntryEntityName()).getDisplayName().toString();
            view.showTipNotification(
                    new StringBuilder(
                            ResManager.loadKDString("请先选中", "SimpleRelateExpenseOrTripItemAndInvoiceUtil_0",
                                    "fi-er-formplugin", new Object[0])).append(entityDisplayName)
                            .append(ResManager.loadKDString("后再导入发票。",
                                    "SimpleRelateExpenseOrTripItemAndInvoiceUtil_1", "fi-er-formplugin",
                                    new Object[0]))
                            .toString());
            return Sets.newHashSetWithExpectedSize(0);
        }

        // Only trip reimbursement bills are checked for order-number rows; other bill types return
        // the selection as is.
        if (bill == BillOfInvoice.TripReimburseBill && !includeTripOrder(view, bill, expenseEntryIds)) {
            return Sets.newHashSetWithExpectedSize(0);
        }

        return expenseEntryIds;
    }

    public static Set<Long> setAndGetSelectedRowEntryId(IFormView view, BillOfInvoice bill) {
        IDataModel model = view.getModel();
        EntryGrid grid = view.getControl(bill.getExpenseEntryEntityName());
        // Grid selection indexes are used directly as positions in the expense entry collection.
        int[] rowIndexs = grid.getSelectRows();
        DynamicObjectCollection expenseEntryEntity = bill
                .getExpenseEntryEntities(model.getDataEntity(true));

        // assign a new id to selected rows that have not been saved yet
        Arrays.stream(rowIndexs).mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex)).forEach(entry -> {
            Long entryId = (Long) entry.getPkValue();
            if (Objects.equals(entryId, 0L)) {
                // A new id is needed because mapping rows refer to expense entries by id, and an
                // unsaved row still has 0.
                entryId = ORM.create().genLongId(view.getEntityId());
                entry.set("id", entryId);
            }
        });

        // The primary key is cast to Long, so entries must use Long keys; rows still at 0 are left
        // out of the result.
        Set<Long> expenseEntryIds = Arrays.stream(rowIndexs)
                .mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex))
                .filter(expenseEntry -> !Objects.equals(expenseEntry.getPkValue(), 0L))
                .map(entry -> (Long) entry.getPkValue())
                .collect(Collectors.toSet());
        return expenseEntryIds;
    }


    /**
     * Returns false and shows a tip at the first selected row with a non-blank order number; true
     * when no selected row has one, including when none of the ids are found.
     */
    private static boolean includeTripOrder(IFormView view, BillOfInvoice bill, Set<Long> itemIds) {
        String tipNofi;
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection expenseEntryEntity = bill.getExpenseEntryEntities(dataEntity);

        for (DynamicObject dynamicObject : expenseEntryEntity) {
            if (itemIds.contains(dynamicObject.getPkValue())) {
                String ordernum = dynamicObject.getString("ordernum");
                if (StringUtils.isNotBlank(ordernum)) {
                    tipNofi = ResManager.loadKDString(
                            "选中的明细中包含商旅明细，不能关联发票！请先取消选择商旅发票，再关联费用。",
                            "SimpleRelateExpenseOrTripItemAndInvoiceUtil_2", "fi-er-formplugin",
                            new Object[0]);
                    view.showTipNotification(tipNofi);
                    return false;
                }
            }
        }
        return true;
    }
}
