/*
 * Cleans a copied bill so it keeps no links to the original's related documents. One method
 * empties the whole relation entries (apply write-off, loan write-off, invoices). The other walks
 * every entry collection on the bill and clears fields that point to rows of other bills. Both
 * change the data model and refresh only the entries they touched.
 */
package kd.fi.er.formplugin.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * 单据复制后的数据处理：复制出的新单据不能带走原单与其他单据（申请单、借款单、发票）的关联
 */
public class DataCopyUtils {

    /**
     * 记录原单与其他单据关联的分录：核销申请、核销借款（日常/差旅）、发票
     */
    private static final List<String> RELATION_ENTRYS = Arrays.asList("writeoffapply", "writeoffmoney",
            "clearloanentry", "invoiceentry");

    /**
     * 分录行上指向其他单据行的字段
     */
    private static final List<String> SOURCE_FIELDS = Arrays.asList("sourcebillid", "sourceentryid", "srcbilltype",
            "sourceapplybillid", "sourceapplyentryid");

    /**
     * 复制后清空与其他单据关联的分录
     */
    public static void afterCopyBill(IDataModel model, IFormView view) {
        DynamicObject bill = model.getDataEntity(true);
        for (String entryName : RELATION_ENTRYS) {
            // Only relation entries this bill type actually has are cleared; names it lacks are
            // skipped, so the list can serve several bill types.
            if (bill.values().get(entryName) instanceof DynamicObjectCollection) {
                model.deleteEntryData(entryName);
                view.updateView(entryName);
            }
        }
    }

    /**
     * 复制单据的分录行：清掉指向其他单据行的字段，复制出的行只属于新单据
     */
    public static void handleData(IDataModel model, IFormView view) {
        DynamicObject bill = model.getDataEntity(true);
        // Each value that is an entry collection is checked; plain header fields are skipped.
        for (Map.Entry<String, Object> entry : bill.values().entrySet()) {
            if (!(entry.getValue() instanceof DynamicObjectCollection)) {
                continue;
            }
            DynamicObjectCollection rows = (DynamicObjectCollection) entry.getValue();
            boolean changed = false;
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                for (String field : SOURCE_FIELDS) {
                    // A field is cleared only where the row has that property and it holds a
                    // value, so rows with nothing to clear leave the entry unchanged.
                    if (rows.get(rowIndex).containsProperty(field) && rows.get(rowIndex).get(field) != null) {
                        // The field is set through the model by name and row index, so the change
                        // goes through the model, not straight into the row object.
                        model.setValue(field, null, rowIndex);
                        changed = true;
                    }
                }
            }
            if (changed) {
                // Only entries where at least one field was cleared are redrawn.
                view.updateView(entry.getKey());
            }
        }
    }
}
