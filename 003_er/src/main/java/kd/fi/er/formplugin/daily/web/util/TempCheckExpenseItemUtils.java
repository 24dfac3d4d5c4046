/*
 * Clears an expense item that the cost department's organization may not use. Each method asks
 * ExpenseItemServiceHelper for the ids of expense items not related to that department, and if the
 * form's current item id is in that set, it sets the field to null. The daily and trip methods
 * work on one row of the expenseentryentity or tripentry entry. The head method works on the
 * header field headexpenseitem. A null cost department or an empty id set leaves the model
 * untouched.
 */
package kd.fi.er.formplugin.daily.web.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;

/***
 *     费用项目清除帮助类
 *
 */
public class TempCheckExpenseItemUtils {

    /**
     * rowIndex must point at an existing row whenever expenseentryentity has rows, because that
     * row is read directly.
     */
    public static void checkExpenseItemDaily(DynamicObject costDept, IDataModel model, IFormView view, int rowIndex){
        if (costDept != null) {
            Set<Long> exceptRelExpItems = ExpenseItemServiceHelper.getNotRelOrgExpItemIds((Long) costDept.getPkValue());
            if (!exceptRelExpItems.isEmpty()) {
                // 校验明细上的费用项目
                DynamicObjectCollection entries = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                // The isEmpty check keeps an empty entry from being indexed; the item id is read
                // through the "expenseitem.id" path, so the set lookup compares Long ids.
                if(!entries.isEmpty() && exceptRelExpItems.contains(entries.get(rowIndex).getLong("expenseitem.id"))) {
                    model.setValue("expenseitem", null, rowIndex);
                }
            }
        }
    }

    /**
     * Trip counterpart of the daily check, reading tripexpenseitem on row rowIndex of tripentry.
     */
    public static void checkExpenseItemTrip(DynamicObject costDept, IDataModel model, IFormView view, int rowIndex){
        if (costDept != null) {
            Set<Long> exceptRelExpItems = ExpenseItemServiceHelper.getNotRelOrgExpItemIds((Long) costDept.getPkValue());
            if (!exceptRelExpItems.isEmpty()) {
                // 校验明细上的费用项目
                DynamicObject dataEntity = model.getDataEntity(true);
                DynamicObjectCollection tripEntries = dataEntity.getDynamicObjectCollection("tripentry");
                if (!tripEntries.isEmpty() && exceptRelExpItems.contains(tripEntries.get(rowIndex).getLong("tripexpenseitem.id"))) {
                    model.setValue("tripexpenseitem", null, rowIndex);
                }
            }
        }
    }

    public static void checkExpenseItemTripHead(DynamicObject costDept, IDataModel model, IFormView view){
        if (costDept != null) {
            Set<Long> exceptRelExpItems = ExpenseItemServiceHelper.getNotRelOrgExpItemIds((Long) costDept.getPkValue());
            if (!exceptRelExpItems.isEmpty()) {
                // 校验单头上费用项目
                final DynamicObject dataEntity = model.getDataEntity(true);
                // The property lookup returns null when the bill type has no headexpenseitem
                // field, so such bills skip the check rather than reading a missing field.
                if (dataEntity.getDynamicObjectType().getProperties().get("headexpenseitem") != null
                    && exceptRelExpItems.contains(dataEntity.getLong("headexpenseitem.id"))) {
                    model.setValue("headexpenseitem",null);
                }
            }
        }

    }

}
