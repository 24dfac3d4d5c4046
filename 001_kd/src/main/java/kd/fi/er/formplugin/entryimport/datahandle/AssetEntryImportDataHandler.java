/*
 * Loads imported spreadsheet rows into the assetentry entry of a form model. setEntryData can
 * clear the entry first and switches the header's iscurrency flag on when a row's currency differs
 * from the header currency. It then creates one new entry row per row map and sends each column
 * through the extended setColumnData, collecting per-row errors and progress in the page cache.
 * Budget querying is paused for the import and restored afterwards, with a rebuild if it was on.
 * The batch-import flag is set while rows load and cleared at the end. setColumnData turns each
 * text value into the field's type, based on the model property it names.
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.bos.entity.property.TextProp;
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

/**
 * Description: 资产信息导入
 */
public class AssetEntryImportDataHandler extends AbstractEntryModelDataHandler {

    private static final Log logger = LogFactory.getLog(AssetEntryImportDataHandler.class);

    public AssetEntryImportDataHandler() {
        super("assetentry");
    }

    @Override
    public void setEntryData(IDataModel model, IFormView view, IPageCache pageCache, Map<String, Object> returnData) {
        Object imptMethod = returnData.get("imptmethod");
        // In "cover" mode the existing rows are deleted first; any other import method appends to
        // them.
        if (imptMethod != null && "cover".equals(imptMethod)) {
            List<IDataEntityProperty> entries = new ArrayList<>();
            entries.add(model.getProperty("assetentry"));
            for (IDataEntityProperty entry : entries) {
                if (entry != null) {
                    model.deleteEntryData(entry.getName());
                }
            }
        }
        Boolean isCurrency = (Boolean) model.getValue("iscurrency");
        if (isCurrency == null) {
            isCurrency = Boolean.FALSE;
        }
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        // With no header currency, "-1" stands in, so any row with a currency number counts as
        // different from the header.
        String currencyNum = "-1";
        if (currency != null) {
            currencyNum = currency.getString("number");
        }
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) returnData.get("rowDatas");
        // The original budget flag is kept so it can be restored once all rows are loaded.
        Boolean isQueryBudgetFlag = BudgetCommonUtil.getIsQueryBudgetFlag(pageCache);
        //导入过程中,先暂停执行预算执行情况分析表相关查询,导入完成后再查询
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, false);
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache,true);
        StringBuilder errorInfo = new StringBuilder();
        for (int rowNum = 0; rowNum < rowDatas.size(); rowNum++) {
            boolean isSetOriAmount = false;
            boolean isSetTaxOAmount = false;
            Map<String, String> row = rowDatas.get(rowNum);
            String entryCurrency = row.get("assetcurrency.number");
            // Once any row has a non-blank currency other than the header's, iscurrency turns on
            // and stays on for later rows. For example, if row 3 is USD under a CNY header, rows 1
            // and 2 skip exchange rates and later rows load them.
            if (!isCurrency && entryCurrency != null && (!"".equals(entryCurrency.trim())) && !entryCurrency.equals(currencyNum)) {
                model.setValue("iscurrency", Boolean.TRUE);
                isCurrency = Boolean.TRUE;
            }
            // The batch flag is cleared before the last row is created, so that row is processed
            // with the flag off.
            if(rowNum == (rowDatas.size()-1)){
                ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache,false);
            }
            int rowIndex = model.createNewEntryRow("assetentry");
            try {
                List<String> keys = row.keySet().stream().collect(Collectors.toList());
                for(int i=0; i<keys.size();i++){
                    String key = keys.get(i);
                    String value = row.get(key);
                    // A column named exactly assetcurrency is loaded only when multi-currency is
                    // on.
                    if (!"assetcurrency".equals(key) || isCurrency) {
                        // 非多币别或币别为本位币时,不处理汇率
                        if ("assetexchangerate".equals(key) && (!isCurrency || currencyNum.equals(row.get("assetcurrency.number")))) {
                            continue;
                        }
                        // Both flags carry over for the rest of the row, so only columns that come
                        // after a filled original amount or tax amount in key order get the
                        // init-mode treatment in setColumnData.
                        if("assetorientryamount".equals(key)&&value!=null&&!value.isEmpty()){
                            isSetOriAmount = true;
                        }
                        if("assettaxamount".equals(key)&&value!=null&&!value.isEmpty()){
                            isSetTaxOAmount = true;
                        }
                        setColumnData(row,rowIndex,key,model,view,errorInfo,isSetOriAmount,isSetTaxOAmount);
                    }
                }
            } catch (Exception e) {
                // An exception abandons the rest of this row's columns and records the row's excel
                // number and message; the row that was already created stays in the entry.
                errorInfo.append(ResManager.loadKDString("第", "ExpenseEntryImportDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "ExpenseEntryImportDataHandler_9", "fi-er-formplugin", new Object[0])).append(e.getMessage() == null ? e.toString() : e.getMessage()).append("\n");
                logger.info("EntryImport >> 数据导入存在异常 >> ", e);
            }
            // Progress is written on every third row (rowNum 1, 4, 7…), with the decimal part
            // stripped; for example, rowNum 4 of 10 gives (4-1)/10*100 = 30.0, stored as "30".
            if (rowNum % 3 == 1) {
                view.getPageCache().put("task_percent", String.valueOf(((float) rowNum - 1) / rowDatas.size() * 100).replaceAll("\\.[0-9]*", ""));
            }
        }
        // task_error is written only when at least one message was collected.
        if (!"".equals(errorInfo.toString())) {
            view.getPageCache().put("task_error", errorInfo.toString());
        }
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache,false);
        //恢复原值，是否计算预算信息
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, isQueryBudgetFlag);
        //重新计算预算信息
        if (isQueryBudgetFlag) {
            BudgetCommonUtil.buildBudgetAmountField(view);
        }
    }

    /**
     * Extends the base column handling with two flags from setEntryData. Blank and .name columns
     * are skipped. .id columns are set directly. A .number suffix is stripped to get the field
     * name. Unknown fields and assettype are ignored. Every other value is converted by the type
     * of its model property.
     */
    public void setColumnData(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo, boolean isSetOriAmount, boolean isSetTaxOAmount) {
        String value = row.get(key);
        if (StringUtils.isEmpty(value) || key.contains(".name")) {
            return;
        }
        // For example, assetcurrency.id with value 42 sets the assetcurrency field to "42".
        if(key.endsWith(".id")) {
            model.setValue(key.replace(".id", ""), value, rowIndex);
            return;
        }
        key = key.replace(".number", "");
        IDataEntityProperty property = model.getProperty(key);
        if(property == null) {
            return;
        }
        if(StringUtils.equals(key, "assettype")){
            return;
        }
        if (property instanceof TextAreaProp) {
            TextAreaProp text = (TextAreaProp) property;
            // Overlong text is cut to the maximum length and reported as a warning, without
            // failing the row; for example, 300 characters against a limit of 255 keeps the first
            // 255.
            if (text.getMaxLenth() > 0 && value.length() > text.getMaxLenth()) {
                errorInfo.append(ResManager.loadKDString("第", "AbstractEntryModelDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: \"", "AbstractEntryModelDataHandler_11", "fi-er-formplugin", new Object[0])).append(property.getDisplayName().getLocaleValue()).append(ResManager.loadKDString("\"字段数据超出最大限制, 已截取有效部分。", "AbstractEntryModelDataHandler_12", "fi-er-formplugin", new Object[0])).append("\n");
                value = value.substring(0, text.getMaxLenth());
            }
            model.setValue(key, value, rowIndex);
            return;
        }
        if (property instanceof ItemClassProp) {
            ItemClassProp itemClassProp = (ItemClassProp)property;
            // The type column's displayed name is matched against the type field's combo item
            // names to find the entity to look the value up in.
            String typePropName = itemClassProp.getTypePropName();
            String dataType = row.get(typePropName);
            String dataTypeNumber = "";
            ItemClassTypeProp typeProp = (ItemClassTypeProp)model.getProperty(typePropName);
            List<ValueMapItem> comboItems = typeProp.getComboItems();
            Iterator iterator = comboItems.iterator();

            while(iterator.hasNext()) {
                ValueMapItem item = (ValueMapItem)iterator.next();
                if (StringUtils.equals(dataType, item.getName().getLocaleValue())) {
                    dataTypeNumber = item.getValue();
                    model.setValue(typePropName, item.getValue(), rowIndex);
                    break;
                }
            }

            String numberProperty = "number";
            IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(dataTypeNumber);
            // Base data types may use a number field other than "number", so their declared number
            // property is used for the lookup.
            if (dataEntityType instanceof BasedataEntityType) {
                numberProperty = ((BasedataEntityType)dataEntityType).getNumberProperty();
            }

            DynamicObject classItemBaseDataDym = BusinessDataServiceHelper.loadSingleFromCache(dataTypeNumber, "id", (new QFilter(numberProperty, "=", value)).toArray());
            if (classItemBaseDataDym != null) {
                model.setValue(key, classItemBaseDataDym.get("id"), rowIndex);
            } else {
                // When the lookup finds nothing, the model's own number-based assignment is used
                // instead.
                model.setItemValueByNumber(key, value, rowIndex);
            }
            return;
        }
        // Base data is looked up by number in its base entity and set by id, falling back to the
        // model's number-based assignment.
        if (property instanceof BasedataProp || property instanceof CurrencyProp) {
            BasedataProp baseProp = (BasedataProp) property;
            DynamicObject basedataDOFromCache = BusinessDataServiceHelper.loadSingleFromCache(baseProp.getBaseEntityId(),"id",new QFilter[]{QFilter.of("number=?", new Object[]{value})});
            if (basedataDOFromCache != null) {
                model.setValue(key, basedataDOFromCache.get("id"), rowIndex);
            }else{
                model.setItemValueByNumber(key, value, rowIndex);
            }
            return;
        }
        if (property instanceof BooleanProp) {
            // Only the text "是" gives true; every other value sets false.
            if ("是".equals(value)) {
                model.setValue(key, Boolean.TRUE, rowIndex);
            } else {
                model.setValue(key, Boolean.FALSE, rowIndex);
            }
            return;
        }
        if (property instanceof ComboProp) {
            // Combo values are matched by their displayed name; with no match, the field is left
            // unchanged.
            ComboEdit type = (ComboEdit)view.getControl(key);
            ComboProp itemProp = (ComboProp)type.getProperty();
            List<ValueMapItem> comboItems = itemProp.getComboItems();
            Iterator iterator = comboItems.iterator();
            while(iterator.hasNext()) {
                ValueMapItem item = (ValueMapItem)iterator.next();
                if (StringUtils.equals(value, item.getName().getLocaleValue())) {
                    model.setValue(key, item.getValue(), rowIndex);
                    break;
                }
            }
            return;
        }
        if(property instanceof AmountProp||property instanceof DecimalProp){
            // Non-numeric text makes new BigDecimal throw, and setEntryData records that as a row
            // error.
            BigDecimal amount=new BigDecimal(value);
            // Once an original amount has been loaded, later price and quantity columns are set in
            // init mode, the same pattern the account handler uses to hold back change
            // calculations; assettaxrate is treated the same way after a tax amount.
            if(isSetOriAmount&&(StringUtils.equals(key,"assetpricewithouttax")||StringUtils.equals(key,"asset_quantity"))){
                model.beginInit();
                model.setValue(key, amount, rowIndex);
                model.endInit();
                return;
            }
            if(isSetTaxOAmount&&StringUtils.equals(key,"assettaxrate")){
                model.beginInit();
                model.setValue(key, amount, rowIndex);
                model.endInit();
                return;
            }
            model.setValue(key, amount, rowIndex);
            return;
        }
        if (property instanceof TextProp) {
            TextProp text = (TextProp) property;
            if (text.getMaxLenth() > 0 && value.length() > text.getMaxLenth()) {
                errorInfo.append(ResManager.loadKDString("第", "AbstractEntryModelDataHandler_0", "fi-er-formplugin", new Object[0])).append(row.get("excelrow")).append(ResManager.loadKDString("行: \"", "AbstractEntryModelDataHandler_11", "fi-er-formplugin", new Object[0])).append (property.getDisplayName().getLocaleValue()).append(ResManager.loadKDString("\"字段数据超出最大限制, 已截取有效部分。", "AbstractEntryModelDataHandler_12", "fi-er-formplugin", new Object[0])).append("\n");
                value = value.substring(0, text.getMaxLenth());
            }
        }
        // Plain text (truncated if needed) and any other property type reach this line and are set
        // as the raw string.
        model.setValue(key, value, rowIndex);
    }
}
