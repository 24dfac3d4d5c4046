/*
 * Extends the common share-rule handling for bills whose rule rows sit under each expense row.
 * After the parent's handling runs, it zeroes share amounts when the share method changes, and
 * resets every expense row's rule entry to one starter row when the share rule changes. It also
 * forces a currency re-evaluation when a share amount changes, and clicking an expense row clears
 * the header date range.
 */
package kd.fi.er.formplugin.share;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

import org.apache.commons.lang3.StringUtils;

public class EntryShareRulePlugin extends CommonShareRulePlugin implements RowClickEventListener {

    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        // The row-click listener is added only when the control is an entry grid.
        Control expenEntry= this.getControl("expenseentryentity");
        if(expenEntry instanceof EntryGrid){
            ((EntryGrid) expenEntry).addRowClickListener(this);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propNewValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        // parentRowIndex locates the expense row that owns the edited rule row; the currency reset
        // below uses it.
        int parentRowIndex = valueSet[0].getParentRowIndex();
        IDataModel dataModel = this.getModel();


        DynamicObjectCollection expenEntrys = null;  // 费用明细分录
        // The current expense row is changed through the model, with events and view refresh.
        // Every other expense row is changed directly on its data objects, without events.
        int expenEntryIndex = dataModel.getEntryCurrentRowIndex("expenseentryentity");

        switch (propName) {
            case "sharemethod":// 分摊方式changed
               this.setRelateAmountToZero(expenEntryIndex, "shareamount_comrule","shareappamount_comrule","sharerate_comrule");
                break;
            case "sharerule":
                // Switching to orgrule clears both dates; the parent's date handlers return early
                // on null, so no rows are regenerated.
                if (StringUtils.equals("orgrule", String.valueOf(propNewValue))) {
                    dataModel.setValue("sharerule_startdate", null);
                    dataModel.setValue("sharerule_enddate", null);
                }
                expenEntrys = dataModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                if (expenEntrys != null && expenEntrys.size() > 0) {
                    for(int index = 0; index < expenEntrys.size(); ++index) {
                        DynamicObjectCollection ruleEntrys = expenEntrys.get(index).getDynamicObjectCollection("expenseentryentity_rule");
                        if (ruleEntrys != null && ruleEntrys.size() > 0) {
                            if (expenEntryIndex == index) {
                                dataModel.deleteEntryData("expenseentryentity_rule");
                            } else {
                                ruleEntrys.clear();
                            }
                        }

                        // After clearing, every non-null rule collection is empty, so each expense
                        // row ends with exactly one row. The current row gets it through
                        // createNewEntryRow, which fires the afterAddRow defaults; other rows get
                        // a bare row holding only the bizdate month.
                        if (ruleEntrys != null && ruleEntrys.size() < 1) {
                            if (expenEntryIndex == index) {
                                dataModel.createNewEntryRow("expenseentryentity_rule");
                            } else {
                                DynamicObject ruleEntry = ruleEntrys.addNew();
                                ruleEntry.set("entrymonth_monthrule", dataModel.getValue("bizdate"));
                            }
                        }
                    }
                }
                break;
            case "shareamount_comrule":
                // The share amount is copied into the app amount on the same row. With no break,
                // control then falls into the next case, so the currency reset runs as well.
                dataModel.setValue("shareappamount_comrule",propNewValue,rowIndex,parentRowIndex);
            case "shareappamount_comrule":
                // 费用币别触发重算
                DynamicObject entrycurrency = (DynamicObject) dataModel.getValue("entrycurrency",parentRowIndex);
                // Clearing the currency inside beginInit/endInit raises no event. Setting the
                // saved currency back then fires a change, so handlers on entrycurrency run again
                // for that expense row.
                dataModel.beginInit();
                dataModel.setValue("entrycurrency",null,parentRowIndex);
                dataModel.endInit();
                dataModel.setValue("entrycurrency",entrycurrency,parentRowIndex);
                break;
        }
    }

    private void setRelateAmountToZero(int expenCurEntryIndex,String ... amountFields) {
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection expenEntrys = dataModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        if (expenEntrys != null && expenEntrys.size() > 0) {
            for (int index = 0; index < expenEntrys.size(); ++index) {
                DynamicObjectCollection ruleEntrys = expenEntrys.get(index).getDynamicObjectCollection("expenseentryentity_rule");
                if (ruleEntrys != null && ruleEntrys.size() > 0) {
                    for (int i = 0; i < ruleEntrys.size(); i++) {
                        if (expenCurEntryIndex == index) {
                            // finalI and finalIndex exist because the lambda can only capture
                            // effectively final values. The four-argument setValue addresses rule
                            // row i under expense row index.
                            int finalI = i;
                            int finalIndex = index;
                            Arrays.stream(amountFields).forEach(e->dataModel.setValue(e, BigDecimal.ZERO, finalI, finalIndex));
                        } else {
                            DynamicObject ruleEntry = ruleEntrys.get(i);
                            Arrays.stream(amountFields).forEach(e->ruleEntry.set(e,BigDecimal.ZERO));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid source = (EntryGrid)evt.getSource();
        String key = source.getKey();
        switch(key) {
            case "expenseentryentity":
                IDataModel model = this.getModel();
                // Selecting an expense row clears the header dates. The null values make the
                // parent's date handlers return early, so the click rebuilds no rule rows.
                model.setValue("sharerule_startdate", null);
                model.setValue("sharerule_enddate", null);
        }
    }
}
