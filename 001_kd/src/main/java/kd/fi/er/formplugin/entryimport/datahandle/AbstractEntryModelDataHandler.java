/*
 * Writes imported spreadsheet rows into one entry grid of a bill's data model. setEntryData clears
 * the grid in "cover" mode, then for each row creates a new entry row and passes every non-blank
 * cell to both setColumnData overloads. The single-index overload maps the column key to a model
 * property, and dealWithPropType converts the text by property type: truncated text, auxiliary
 * data, base data by number, yes/no, combo by display name and decimals. Per-row failures remove
 * the row and add a line to a shared error buffer, which is published as "task_error"; progress is
 * published as "task_percent".
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;

import org.apache.commons.lang3.StringUtils;

public class AbstractEntryModelDataHandler {
    private final static Log logger = LogFactory.getLog(AbstractEntryModelDataHandler.class);
    /**
     * Key of the entry entity that rows are created in and cleared from; it is set by the
     * constructor.
     */
    private String entryId = "";


    public AbstractEntryModelDataHandler(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * 设置分录行数据
     */
    public void setEntryData(IDataModel model, IFormView view, IPageCache pageCache, Map<String,Object> returnData) {
        //覆盖模式先删除原有行
        String imptMethod = (String) returnData.get("imptmethod");
        // Only "cover" clears the grid first; any other method appends the imported rows after the
        // existing ones.
        imptMethod(model, imptMethod);
        @SuppressWarnings("unchecked")
        List<Map<String,String>> rowDatas = (List<Map<String, String>>) returnData.get("rowDatas");
        // The budget-query flag is saved and switched off for the import, then restored after the
        // loop. The batch-import flag is on for all rows except the last, which is processed with
        // it off.
        Boolean isQueryBudgetFlag = BudgetCommonUtil.getIsQueryBudgetFlag(pageCache);
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, false);
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, true);
        StringBuilder errorInfo = new StringBuilder();
        for (int rowNum = 0; rowNum < rowDatas.size(); rowNum++) {
            Map<String,String> row = rowDatas.get(rowNum);
            if(rowNum == rowDatas.size() - 1){
                ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
            }
            // The new row's index is the target of every setValue for this spreadsheet row.
            int rowIndex = model.createNewEntryRow(getEntryId());
            try {
                // Blank cells are skipped. Each cell goes to both overloads; the parent-index
                // overload does nothing in this class and exists for subclasses to override.
                row.forEach((key, value)-> {
                    if (StringUtils.isBlank(value)) {
                        return;
                    }
                    setColumnData(row, rowIndex, key, model, view, errorInfo);
                    setColumnData(row, rowIndex, 0, key, model, view, errorInfo);
                });
            } catch (Exception e) {
                // A failing cell stops the rest of that row and deletes the partly filled row if
                // it still exists. The error then reads "第<excelrow>行: <message>", and the loop
                // continues with the next row.
                if (!getEntryId().isEmpty() && rowIndex < model.getEntryRowCount(getEntryId())) {
                    model.deleteEntryRow(getEntryId(), rowIndex);
                }

                errorInfo.append(ResManager.loadKDString("第", "AbstractEntryModelDataHandler_0", "fi-er-formplugin")).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "AbstractEntryModelDataHandler_1", "fi-er-formplugin")).append(e.getMessage()==null?e.toString():e.getMessage()).append("\n");
                logger.info("EntryImport >> 数据导入存在异常 >> " + e);
            } finally {
                if (!"".equals(errorInfo.toString())) {
                    // Errors are published after every row, so the page cache stays current while
                    // the import runs.
                    view.getPageCache().put("task_error", errorInfo.toString());
                }
            }
            // 进度条更新
            if (rowNum % 3 == 1) {
                view.getPageCache().put("task_percent", String.valueOf(((rowNum-1f) / rowDatas.size() * 100)).replaceAll("\\.[0-9]*", ""));
            }
        }
        if (!"".equals(errorInfo.toString())) {
            view.getPageCache().put("task_error", errorInfo.toString());
        }
        // Once the loop ends the batch flag is cleared; if budget querying was on before, the
        // budget amount fields are rebuilt once for all rows.
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, isQueryBudgetFlag);
        if (isQueryBudgetFlag) {
            BudgetCommonUtil.buildBudgetAmountField(view);
        }
    }

    /**
     * 导入选择覆盖模式
     * @param model
     * @param imptMethod 导入方式
     */
    protected void imptMethod(IDataModel model,String imptMethod) {
        if (StringUtils.equals("cover",imptMethod)) {
            model.deleteEntryData(this.getEntryId());
        }

    }

    /**
     * 设置字段值
     * @param parentIndex 父分录索引
     */
    public void setColumnData(Map<String, String> row, int rowIndex, int parentIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {

    }


    /**
     * 设置字段值
     */
    public void setColumnData(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {
        // Column keys ending in ".name" are ignored, and ".id" columns set the bare field to the
        // raw text. ".number" is stripped to find the property, and columns with no matching
        // property are ignored. For example, "expenseitem.number" resolves property "expenseitem".
        String value = row.get(key);
        String excelKey = key;
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // 设置基础资料 (名称列不设置)
        if (key.contains(".name")) {
            return;
        } else if (key.endsWith(".id")) {
            model.setValue(key.replace(".id",""), value, rowIndex);
            return;
        }
        // 设置number类型的值 （列key以.number结束的）
        key = key.replace(".number", "");
        IDataEntityProperty property = model.getProperty(key);
        if (property == null) {
            return;
        }
        // The original column key is passed on so that dealWithPropType reads the same cell from
        // the row.
        dealWithPropType(row, rowIndex, excelKey, model, view, errorInfo, property);
    }

    protected void dealWithPropType(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo, IDataEntityProperty property) {
        // The empty, ".name" and ".id" checks are repeated on the original key here, and the
        // "sharemethod" column is also skipped.
        String value = row.get(key);
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // 设置基础资料 (名称列不设置)
        if (key.contains(".name")) {
            return;
        } else if (key.endsWith(".id")) {
            model.setValue(key.replace(".id",""), value, rowIndex);
            return;
        } else if (StringUtils.equals(key, "sharemethod")) {
            // 不导入分摊方式列
            return;
        }
        // 设置number类型的值 （列key以.number结束的）
        key = key.replace(".number", "");
        logger.info("---key---value---index---" + key + "," + value + "," + rowIndex);
        if (property instanceof TextAreaProp) {
            // 检查过长字段, 超长部分截掉
            TextAreaProp text = (TextAreaProp) property;
            // Text longer than a positive maximum is cut to that length and a warning is added
            // without a line break. For example, a maximum of 5 turns "abcdefg" into "abcde".
            if (text.getMaxLenth() > 0 && value.length() > text.getMaxLenth()) {
                errorInfo.append(ResManager.loadKDString("第","AbstractEntryModelDataHandler_0", "fi-er-formplugin")).append(row.get("excelrow"))
                        .append(ResManager.loadKDString("行: \"", "AbstractEntryModelDataHandler_11", "fi-er-formplugin"))
                        .append(property.getDisplayName().getLocaleValue())
                        .append(ResManager.loadKDString("\"字段数据超出最大限制, 已截取有效部分。", "AbstractEntryModelDataHandler_12", "fi-er-formplugin"));
                value =value.substring(0, text.getMaxLenth());
            }
            model.setValue(key,value,rowIndex);
        } else if (property instanceof ItemClassProp) {
            // 辅助资料字段处理
            ItemClassProp itemClassProp = (ItemClassProp)property;
            String typePropName = itemClassProp.getTypePropName();
            // The auxiliary data type comes from the row's type column, whose display name is
            // matched against the type field's combo items in the current locale. A match sets the
            // type field and gives the entity to search.
            String dataType = row.get(typePropName);
            String dataTypeNumber = "";
            ItemClassTypeProp typeProp = (ItemClassTypeProp)model.getProperty(typePropName);
            List<ValueMapItem> comboItems = typeProp.getComboItems();
            for (ValueMapItem item : comboItems) {
                if (StringUtils.equals(dataType, item.getName().getLocaleValue())) {
                    dataTypeNumber = item.getValue();
                    model.setValue(typePropName,item.getValue(),rowIndex);
                    break;
                }
            }
            String numberProperty = "number";//默认number

            // The lookup uses the base data entity's own number field when it has one, otherwise
            // "number". If no record is found, setItemValueByNumber is tried.
            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(dataTypeNumber);
            if (dataEntityType instanceof BasedataEntityType) {
                BasedataEntityType basedataEntityType = (BasedataEntityType)dataEntityType;
                numberProperty = basedataEntityType.getNumberProperty();
            }
            DynamicObject classItemBaseDataDym = BusinessDataServiceHelper.loadSingleFromCache(dataTypeNumber, "id", new QFilter(numberProperty, "=", value).toArray());
            if (classItemBaseDataDym != null) {
                model.setValue(key, classItemBaseDataDym.get("id"), rowIndex);
            } else {
                model.setItemValueByNumber(key, value, rowIndex);
            }
        } else if (property instanceof BasedataProp || property instanceof CurrencyProp) {
            // 设置基础资料值（通过number获取对应id）
            BasedataProp baseProp = (BasedataProp) property;
            // Base data and currency fields look up the record id by "number" in the base entity;
            // if none is found, setItemValueByNumber is tried.
            DynamicObject basedataDOFromCache = BusinessDataServiceHelper.loadSingleFromCache(baseProp.getBaseEntityId(), "id", new QFilter[]{QFilter.of("number=?", value),});
            if (basedataDOFromCache != null) {
                model.setValue(key, basedataDOFromCache.get("id"), rowIndex);
            } else {
                model.setItemValueByNumber(key, value, rowIndex);
            }

        } else if (property instanceof BooleanProp) {
            // 布尔类型的字段处理(“是”、“否”)
            if ("是".equals(value)) {
                model.setValue(key, true, rowIndex);
            } else {
                model.setValue(key, false, rowIndex);
            }
        } else if (property instanceof ComboProp) {
            // Combo items are read from the view control, and the cell text is matched to an
            // item's display name. A match sets the item value and returns early, skipping the
            // final log; no match leaves the field unchanged.
            ComboEdit type = view.getControl(key);
            ComboProp itemProp = (ComboProp) type.getProperty();
            List<ValueMapItem> comboItems = itemProp.getComboItems();
            for (ValueMapItem item : comboItems) {
                if (StringUtils.equals(value, item.getName().getLocaleValue())) {
                    model.setValue(key,item.getValue(),rowIndex);
                    return;
                }
            }
        } else if (property instanceof AmountProp || property instanceof DecimalProp){
            // 数字处理
            BigDecimal amount = new BigDecimal(value);
            logger.info("---amount---index---" + amount + "," + rowIndex);
            model.setValue(key, amount, rowIndex);
            logger.info("---after set amount value---index---" + model.getValue(key, rowIndex) + "," + rowIndex);
        } else {
            // Any other property type receives the cell text unchanged.
            model.setValue(key, value, rowIndex);
        }
        logger.info("---after set value---index---" + model.getValue(key, rowIndex) + "," + rowIndex);
    }
}
