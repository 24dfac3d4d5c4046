/*
 * Imports spreadsheet rows into the expense share rule entry of a form model. setEntryData can
 * first clear the existing share rows, then creates one new entry row per imported row and passes
 * every cell to setColumnData. setColumnData converts the cell text according to the target
 * property's type: text, item class, base data, boolean, combo or number. After each cell,
 * setEntryData reads the share method from the model and fills in either the rate or the link to
 * the current expense row. Per-row failures and truncation warnings go into one error buffer,
 * which is written to the page cache together with a progress percentage.
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

public class ShareEntryImportDataHandler
        extends AbstractEntryModelDataHandler {
    private static final Log logger = LogFactory.getLog(ShareEntryImportDataHandler.class);

    public ShareEntryImportDataHandler() {
        super("expenseentryentity_rule");
    }

    /**
     * Expects returnData to hold "rowDatas", a list of column-key-to-text maps with one map per
     * imported row; each map carries an "excelrow" entry used in messages. returnData may also
     * hold "imptmethod". Nothing is returned: values go into the model, and errors and progress go
     * to the view's page cache under "task_error" and "task_percent".
     */
    public void setEntryData(IDataModel model, IFormView view, IPageCache pageCache, Map<String, Object> returnData) {
        String sharemethod = "rate";
        // One id is generated up front and reused for any linked expense row that is still
        // unsaved. Every share row pointing at that expense row therefore gets the same id.
        Long entryId = Long.valueOf(ORM.create().genLongId(view.getEntityId()));
        Object imptMethod = returnData.get("imptmethod");
        // In "cover" mode the existing share rows are removed first; any other mode appends the
        // imported rows after them.
        if ((imptMethod != null) && ("cover".equals(imptMethod))) {
            List<IDataEntityProperty> entries = new ArrayList(4);
            entries.add(model.getProperty("expenseentryentity_rule"));


            for (IDataEntityProperty entry : entries) {
                if (entry != null) {
                    model.deleteEntryData(entry.getName());
                }
            }
        }
        List<Map<String, String>> rowDatas = (List) returnData.get("rowDatas");
        // The batch-import flag stays on while rows are filled and is switched off just before the
        // last row, so that row's value changes are handled with the flag cleared.
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, true);

        StringBuilder errorInfo = new StringBuilder();
        // All target rows are created at once; rowIndex[n] is the model row that receives imported
        // row n.
        int[] rowIndex = model.batchCreateNewEntryRow("expenseentryentity_rule", rowDatas.size());
        for (int rowNum = 0; rowNum < rowDatas.size(); rowNum++) {
            Map<String, String> row = rowDatas.get(rowNum);
            if (rowNum == rowDatas.size() - 1) {
                ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
            }
            try {
                // The share method is re-read from the model after every cell and the matching
                // fix-up is applied each time, so the row follows whatever value the model holds
                // after its last cell.
                for (String key : row.keySet()) {
                    setColumnData(row, rowIndex[rowNum], key, model, view, errorInfo);
                    String sharemethodStr = model.getValue("sharemethod").toString();
                    if (sharemethodStr != null) {
                        // the share method may hold either the combo value or its display text
                        if ((StringUtils.equals(sharemethodStr, "avg"))
                                || (StringUtils.equals(sharemethodStr, ResManager.loadKDString("金额平均", "ShareEntryImportDataHandler_12", "fi-er-formplugin", new Object[0])))) {
                            sharemethodStr = "avg";
                        } else if ((StringUtils.equals(sharemethodStr, "amount"))
                                || (StringUtils.equals(sharemethodStr, ResManager.loadKDString("金额分摊", "ShareEntryImportDataHandler_19", "fi-er-formplugin", new Object[0])))) {
                            sharemethodStr = "amount";
                        } else {
                            // Anything that is neither average nor amount, in code or display
                            // form, is treated as rate.
                            sharemethodStr = "rate";
                        }
                        sharemethod = sharemethodStr;
                    }
                    // Average sharing splits evenly, so the rate is reset to zero;
                    // beginInit/endInit keep this write from firing the model's change handling.
                    if (StringUtils.equals(sharemethod, "avg")) {

                        model.beginInit();
                        model.setValue("sharerate_comrule", BigDecimal.ZERO, rowIndex[rowNum]);
                        model.endInit();
                    }
                    if (StringUtils.equals(sharemethod, "amount")) {
                        String entityProp;
                        // Share bills link to the waiting expense entry; other bills link to the
                        // expense entry.
                        if (ErEntityTypeUtils.isShareBill(view.getEntityId())) {
                            entityProp = "expenseentryentity_wait";
                        } else {
                            entityProp = "expenseentryentity";
                        }
                        DynamicObjectCollection expenEntrys = model.getDataEntity(true).getDynamicObjectCollection(entityProp);
                        if ((expenEntrys != null) && (expenEntrys.size() > 0)) {

                            // The share row is tied to whichever expense row is currently
                            // selected, by that row's seq and id.
                            int expenEntryIndex = model.getEntryCurrentRowIndex(entityProp);
                            DynamicObject expenEntry = expenEntrys.get(expenEntryIndex);

                            Integer seq = Integer.valueOf(expenEntry.getInt("seq"));

                            Long entryId1 = (Long) expenEntry.getPkValue();
                            // An unsaved expense row has id 0. It receives the pre-generated id,
                            // so sharewaitid_comrule points at a non-zero key shared with the
                            // expense row.
                            if (Objects.equals(entryId1, Long.valueOf(0L))) {

                                expenEntry.set("id", entryId1 = entryId);
                            }

                            model.beginInit();
                            model.setValue("sharewaitseq_comrule", seq, rowIndex[rowNum]);
                            model.setValue("sharewaitid_comrule", entryId1, rowIndex[rowNum]);
                            model.endInit();
                        }
                    }
                }
            } catch (Exception e) {
                // An exception stops the rest of this row's cells and records the Excel row number
                // with the message, or with the exception text when the message is null.
                // Processing then moves on to the next row.
                errorInfo.append(ResManager.loadKDString("第", "ShareEntryImportDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "ShareEntryImportDataHandler_9", "fi-er-formplugin", new Object[0])).append(e.getMessage() == null ? e.toString() : e.getMessage()).append("\n");
                logger.info("EntryImport >> 数据导入存在异常 >> ", e);
            }

            // Progress is published on rows 1, 4, 7 and so on, from the count of rows before the
            // current one. For example, rowNum 4 of 8 gives 3/8*100 = 37.5, and the regex strips
            // the fraction to "37".
            if (rowNum % 3 == 1) {

                view.getPageCache().put("task_percent", String.valueOf((float) (rowNum - 1) / rowDatas.size() * 100.0F).replaceAll("\\.[0-9]*", ""));
            }
        }
        // The error key is set only when something was recorded.
        if (!"".equals(errorInfo.toString())) {

            view.getPageCache().put("task_error", errorInfo.toString());
        }
        // The flag is cleared again here because, with no rows, the loop never reaches its
        // last-row reset.
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
    }

    /**
     * Writes one imported cell into row rowIndex of the share entry. Empty cells and ".name"
     * columns are ignored, and a ".id" column sets its field straight from the text. A ".number"
     * suffix is dropped to find the property, and columns with no matching property are skipped.
     */
    public void setColumnData(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {
        String value = row.get(key);
        if ((StringUtils.isEmpty(value)) || (key.contains(".name"))) {
            return;
        }
        if (key.endsWith(".id")) {
            model.setValue(key.replace(".id", ""), value, rowIndex);
            return;
        }
        key = key.replace(".number", "");
        IDataEntityProperty property = model.getProperty(key);
        if (property == null) {
            return;
        }
        // The share method is never written from the row; setEntryData reads it from the model
        // instead.
        if (StringUtils.equals(key, "sharemethod")) {
            return;
        }

        // Text longer than the field's maximum, when one is set, is cut to that length and a
        // warning naming the field is added, but the row still imports.
        if ((property instanceof TextAreaProp)) {
            TextAreaProp text = (TextAreaProp) property;
            if ((text.getMaxLenth() > 0) && (value.length() > text.getMaxLenth())) {

                errorInfo.append(ResManager.loadKDString("第", "AbstractEntryModelDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: \"", "AbstractEntryModelDataHandler_11", "fi-er-formplugin", new Object[0])).append(property.getDisplayName().getLocaleValue()).append(ResManager.loadKDString("\"字段数据超出最大限制, 已截取有效部分。", "AbstractEntryModelDataHandler_12", "fi-er-formplugin", new Object[0])).append("\n");

                value = value.substring(0, text.getMaxLenth());
            }
            model.setValue(key, value, rowIndex);
            return;
        }
        // Item class values need their type first. The type column's display text is matched
        // against the type combo, and the matched value names the entity in which the number is
        // searched.
        if ((property instanceof ItemClassProp)) {
            ItemClassProp itemClassProp = (ItemClassProp) property;
            String typePropName = itemClassProp.getTypePropName();
            String dataType = row.get(typePropName);
            String dataTypeNumber = "";

            ItemClassTypeProp typeProp = (ItemClassTypeProp) model.getProperty(typePropName);
            List<ValueMapItem> comboItems = typeProp.getComboItems();
            for (ValueMapItem item : comboItems) {
                if (StringUtils.equals(dataType, item.getName().getLocaleValue())) {
                    dataTypeNumber = item.getValue();
                    model.setValue(typePropName, item.getValue(), rowIndex);
                    break;
                }
            }

            String numberProperty = "number";

            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(dataTypeNumber);
            // Base data types may use a number field other than "number".
            if ((dataEntityType instanceof BasedataEntityType)) {
                numberProperty = ((BasedataEntityType) dataEntityType).getNumberProperty();
            }
            DynamicObject classItemBaseDataDym = BusinessDataServiceHelper.loadSingleFromCache(dataTypeNumber, "id", new QFilter(numberProperty, "=", value).toArray());
            // If no record matches in the cache, the model's own by-number lookup is tried.
            if (classItemBaseDataDym != null) {
                model.setValue(key, classItemBaseDataDym.get("id"), rowIndex);
            } else {
                model.setItemValueByNumber(key, value, rowIndex);
            }
            return;
        }
        if (((property instanceof BasedataProp)) || ((property instanceof CurrencyProp))) {
            BasedataProp baseProp = (BasedataProp) property;
            // Looks up the base data by "number" in the cache and falls back to the model's
            // by-number assignment when nothing is found.
            DynamicObject basedataDOFromCache = BusinessDataServiceHelper.loadSingleFromCache(baseProp.getBaseEntityId(), "id", new QFilter[]{QFilter.of("number=?", new Object[]{value})});
            if (basedataDOFromCache != null) {

                model.setValue(key, basedataDOFromCache.get("id"), rowIndex);
            } else {
                model.setItemValueByNumber(key, value, rowIndex);
            }
            return;
        } else if ((property instanceof BooleanProp)) {
            // Only the exact text 是 gives true; any other non-empty text, including "true", gives
            // false.
            if ("是".equals(value)) {
                model.setValue(key, Boolean.TRUE, rowIndex);
            } else {
                model.setValue(key, Boolean.FALSE, rowIndex);
            }
            return;
        }
        if ((property instanceof ComboProp)) {
            // Combo text is matched against the display names of the control's items; text that
            // matches no item leaves the field unchanged.
            ComboEdit type = (ComboEdit) view.getControl(key);
            ComboProp itemProp = (ComboProp) type.getProperty();
            List<ValueMapItem> comboItems = itemProp.getComboItems();
            for (ValueMapItem item : comboItems) {
                if (StringUtils.equals(value, item.getName().getLocaleValue())) {
                    model.setValue(key, item.getValue(), rowIndex);
                    return;
                }
            }
        } else {
            if (((property instanceof AmountProp)) || ((property instanceof DecimalProp))) {
                // Non-numeric text throws NumberFormatException, which setEntryData reports as an
                // error for the row.
                BigDecimal amount = new BigDecimal(value);
                model.setValue(key, amount, rowIndex);
                return;
            }

            if ((property instanceof TextProp)) {
                TextProp text = (TextProp) property;
                if ((text.getMaxLenth() > 0) && (value.length() > text.getMaxLenth())) {

                    errorInfo.append(ResManager.loadKDString("第", "AbstractEntryModelDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: \"", "AbstractEntryModelDataHandler_11", "fi-er-formplugin", new Object[0])).append(property.getDisplayName().getLocaleValue()).append(ResManager.loadKDString("\"字段数据超出最大限制, 已截取有效部分。", "AbstractEntryModelDataHandler_12", "fi-er-formplugin", new Object[0])).append("\n");

                    value = value.substring(0, text.getMaxLenth());
                }
                model.setValue(key, value, rowIndex);
                return;
            }

            // All remaining property types receive the raw text.
            model.setValue(key, value, rowIndex);
        }
    }
}
