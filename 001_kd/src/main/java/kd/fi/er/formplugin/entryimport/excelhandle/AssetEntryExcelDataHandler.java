/*
 * Checks the asset card rows of imported Excel data without rewriting them. doConvert makes one
 * pass that collects category, cost department, currency, storage place and unit numbers and
 * checks six numeric cells, using parseDecimal followed by a range test. It then drops blank
 * numbers and loads the matching records from cache, removing each number found. A second pass
 * reports each row whose number is still left over. Every problem is appended to errorInfo as its
 * own line.
 */
package kd.fi.er.formplugin.entryimport.excelhandle;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * description: 资产卡片
 *
 */
public class AssetEntryExcelDataHandler extends AbstractEntryExcelDataHandler {

    private static final Log logger = LogFactory.getLog(AssetEntryExcelDataHandler.class);

    public AssetEntryExcelDataHandler() {
        super("assetentry");
    }

    @Override
    public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo) {
        // 资产类别,使用部门，币别，存放地点，计量单位
        final int setSize = 32;
        Set<String> assetCatNums = new HashSet<>(setSize);
        Set<String> orgNums = new HashSet<>(setSize);
        Set<String> currencyNums = new HashSet<>(setSize);
        Set<String> assetStoreplaceNums = new HashSet<>(setSize);
        Set<String> assetUnitNums = new HashSet<>(setSize);

        // Duplicate numbers across rows collapse in the sets, so each distinct value is queried
        // once; rows keep their own values for the reporting pass.
        for (Map<String,String> rowData : returnData) {
            assetCatNums.add(rowData.get("asset_cat.number"));
            orgNums.add(rowData.get("asset_costdept.number"));
            currencyNums.add(rowData.get("assetcurrency.number"));
            assetStoreplaceNums.add(rowData.get("asset_storeplace.number"));
            assetUnitNums.add(rowData.get("asset_unit.number"));

            String assetPricewithouttaxStr = rowData.get("assetpricewithouttax");
            String assetQuantityStr = rowData.get("asset_quantity");
            String assetorientryamountStr = rowData.get("assetorientryamount");
            String assettaxrateStr = rowData.get("assettaxrate");
            String assetexchangerateStr = rowData.get("assetexchangerate");
            String assettaxamountStr = rowData.get("assettaxamount");

            BigDecimal assetPricewithouttax = BigDecimal.ZERO;
            BigDecimal assetQuantity = BigDecimal.ZERO;
            BigDecimal assetorientryamount = BigDecimal.ZERO;
            BigDecimal assettaxrate = BigDecimal.ZERO;
            // Blank cells fall back to these defaults. The exchange rate defaults to one so that a
            // missing rate passes the greater-than-zero check below, while the others default to
            // zero and pass their non-negative checks.
            BigDecimal assetexchangerate = BigDecimal.ONE;
            BigDecimal assettaxamount = BigDecimal.ZERO;

            // A non-numeric cell adds an error line for the row and keeps the default value; the
            // same holds for every numeric field below.
            if(assetPricewithouttaxStr != null && !assetPricewithouttaxStr.isEmpty()){
                assetPricewithouttax = parseDecimal(assetPricewithouttaxStr, assetPricewithouttax,
                        ResManager.loadKDString("单价 ", "AssetEntryExcelDataHandler_4", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            // The range test uses the parsed value or the default. For example, "-5" parses to -5
            // and is reported with content "-5". An unparsable cell reports only the parse error,
            // because the default 0 is in range.
            if(assetPricewithouttax.compareTo(BigDecimal.ZERO) < 0 ){
                // 单价 {0}不能小于0
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("单价 ", "AssetEntryExcelDataHandler_4", "fi-er-formplugin"),
                        assetPricewithouttaxStr+"", ResManager.loadKDString("数值范围小于0。", "AssetEntryExcelDataHandler_8", "fi-er-formplugin"));
            }
            if(assetQuantityStr != null && !assetQuantityStr.isEmpty()){
                assetQuantity = parseDecimal(assetQuantityStr, assetQuantity,
                        ResManager.loadKDString("数量 ", "AssetEntryExcelDataHandler_5", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            if(assetQuantity.compareTo(BigDecimal.ZERO) < 0 ){
                // 数量 不能小于0
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("数量 ", "AssetEntryExcelDataHandler_5", "fi-er-formplugin"),
                        assetQuantityStr+"", ResManager.loadKDString("数值范围小于0。", "AssetEntryExcelDataHandler_8", "fi-er-formplugin"));
            }
            if(assettaxrateStr != null && !assettaxrateStr.isEmpty()){
                assettaxrate = parseDecimal(assettaxrateStr, assettaxrate,
                        ResManager.loadKDString("税率 ", "AssetEntryExcelDataHandler_6", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            // Both bounds are inclusive: "0" and "100" pass, while "100.5" or "-1" add an error
            // line for the row.
            if(assettaxrate.compareTo(BigDecimal.ZERO) < 0 || assettaxrate.compareTo(new BigDecimal(100)) > 0){
                // 税率 {0}必须在0至100之间
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("税率 ", "AssetEntryExcelDataHandler_6", "fi-er-formplugin"),
                        assettaxrateStr+"", ResManager.loadKDString("数值范围不在0至100。", "AssetEntryExcelDataHandler_9", "fi-er-formplugin"));
            }
            if(assetorientryamountStr != null && !assetorientryamountStr.isEmpty()){
                assetorientryamount = parseDecimal(assetorientryamountStr, assetorientryamount,
                        ResManager.loadKDString("金额 ", "AssetEntryExcelDataHandler_7", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            if(assetorientryamount.compareTo(BigDecimal.ZERO) < 0 ){
                // 金额 {0}的值 不能小于0
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("金额 ", "AssetEntryExcelDataHandler_7", "fi-er-formplugin"),
                        assetorientryamountStr+"", ResManager.loadKDString("数值范围小于0。", "AssetEntryExcelDataHandler_8", "fi-er-formplugin"));
            }
            if(assetexchangerateStr != null && !assetexchangerateStr.isEmpty()){
                assetexchangerate = parseDecimal(assetexchangerateStr, assetexchangerate,
                        ResManager.loadKDString("汇率 ", "AssetEntryExcelDataHandler_10", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            // The rate must be strictly positive, so "0" is reported here, while a blank cell
            // becomes 1 and passes.
            if(assetexchangerate.compareTo(BigDecimal.ZERO) <= 0 ){
                // 汇率 {0}的值 必须大于0
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("汇率 ", "AssetEntryExcelDataHandler_10", "fi-er-formplugin"),
                        assetexchangerateStr+"", ResManager.loadKDString("数值范围不大于0。", "AssetEntryExcelDataHandler_11", "fi-er-formplugin"));
            }
            if(assettaxamountStr != null && !assettaxamountStr.isEmpty()){
                assettaxamount = parseDecimal(assettaxamountStr, assettaxamount,
                        ResManager.loadKDString("税额 ", "AssetEntryExcelDataHandler_12", "fi-er-formplugin"), rowData.get("excelrow"), errorInfo);
            }
            // A negative tax amount is reported, and the loop goes on to the next row. Any number
            // of errors can pile up for one row.
            if(assettaxamount.compareTo(BigDecimal.ZERO) < 0 ){
                // 税额 {0}的值 不能小于0
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("税额 ", "AssetEntryExcelDataHandler_12", "fi-er-formplugin"),
                        assettaxamountStr+"", ResManager.loadKDString("数值范围小于0。", "AssetEntryExcelDataHandler_8", "fi-er-formplugin"));
            }
        }


        //去除所有编码集合中的空值
        orgNums.remove(null);
        // Blank numbers are dropped so they are not sent to the in-filters and are not left over
        // to be reported as missing. A blank cell is therefore never an error in the lookup pass.
        orgNums.remove("");
        assetCatNums.remove(null);
        assetCatNums.remove("");
        currencyNums.remove(null);
        currencyNums.remove("");
        assetStoreplaceNums.remove(null);
        assetStoreplaceNums.remove("");
        assetUnitNums.remove(null);
        assetUnitNums.remove("");
        // The department lookup matches on org.number in the organisation structure with view 1
        // and isfreeze false, so a frozen department counts as missing; the removal loop below
        // reads that same org.number field.
        QFilter orgFilter = new QFilter("view", "=", Integer.valueOf(1));
        orgFilter.and("isfreeze", "=", Boolean.valueOf(false));
        orgFilter.and("org.number", "in", orgNums);
        //使用部门在系统中已存在且未封存
        Map<Object, DynamicObject> orgDyms = BusinessDataServiceHelper.loadFromCache("bos_adminorg_structure","id,org.number",new QFilter[] { orgFilter });
        // The other four lookups require enable = true, so a disabled category, currency, storage
        // place or unit stays in its set and is reported.
        Map<Object, DynamicObject> assetCatDyms = BusinessDataServiceHelper.loadFromCache(
                "fa_assetcategory",
                "id, number",
                new QFilter[]{new QFilter("number", "in", assetCatNums), new QFilter("enable", "=", Boolean.valueOf(true))});
        Map<Object, DynamicObject> cuDyms = BusinessDataServiceHelper.loadFromCache(
                "bd_currency",
                "id, number",
                new QFilter[]{new QFilter("number", "in", currencyNums), new QFilter("enable", "=", Boolean.valueOf(true))});

        Map<Object, DynamicObject> storePlaceDyms = BusinessDataServiceHelper.loadFromCache(
                "fa_storeplace",
                "id, number",
                new QFilter[]{new QFilter("number", "in", assetStoreplaceNums), new QFilter("enable", "=", Boolean.valueOf(true))});

        Map<Object, DynamicObject> assetUnitDyms = BusinessDataServiceHelper.loadFromCache(
                "bd_measureunits",
                "id, number",
                new QFilter[]{new QFilter("number", "in", assetUnitNums), new QFilter("enable", "=", Boolean.valueOf(true))});

        // After these loops each set holds only numbers with no matching record; for example,
        // currencies {"CNY","XYZ"} with only CNY enabled leaves {"XYZ"}.
        for (DynamicObject orgDym : orgDyms.values()) {
            orgNums.remove(orgDym.getString("org.number"));
        }
        for (DynamicObject assetCatDym : assetCatDyms.values()) {
            assetCatNums.remove(assetCatDym.getString("number"));
        }
        for (DynamicObject cuDym : cuDyms.values()) {
            currencyNums.remove(cuDym.getString("number"));
        }
        for (DynamicObject storePlaceDym : storePlaceDyms.values()) {
            assetStoreplaceNums.remove(storePlaceDym.getString("number"));
        }
        for (DynamicObject assetUnitDym : assetUnitDyms.values()) {
            assetUnitNums.remove(assetUnitDym.getString("number"));
        }

        //分录第i行，取所有excel分录的字段值
        returnData.forEach(rowData -> {

            // Because blanks were removed from the sets, a row with an empty number never matches
            // here; only rows whose exact number went unmatched are reported.
            if (assetCatNums.contains(rowData.get("asset_cat.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("资产类别", "AssetEntryExcelDataHandler_0", "fi-er-formplugin"),
                        rowData.get("asset_cat.number"), ResManager.loadKDString("在系统中不存在或不可用。",
                                "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin"));
            }
            if (orgNums.contains(rowData.get("asset_costdept.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("使用部门", "AssetEntryExcelDataHandler_1", "fi-er-formplugin"),
                        rowData.get("asset_costdept.number"), ResManager.loadKDString("在系统中不存在或已封存。",
                                "ExpenseEntryExcelDataHandler_5", "fi-er-formplugin"));
            }
            if (currencyNums.contains(rowData.get("assetcurrency.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("币别", "ExpenseEntryExcelDataHandler_8", "fi-er-formplugin"),
                        rowData.get("assetcurrency.number"), ResManager.loadKDString("在系统中不存在或不可用。",
                                "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin"));
            }
            if (assetStoreplaceNums.contains(rowData.get("asset_storeplace.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("存放地点", "AssetEntryExcelDataHandler_2", "fi-er-formplugin"),
                        rowData.get("asset_storeplace.number"), ResManager.loadKDString("在系统中不存在或不可用。",
                                "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin"));
            }
            if (assetUnitNums.contains(rowData.get("asset_unit.number"))) {
                buildErrorInfo(errorInfo, rowData.get("excelrow"), ResManager.loadKDString("计量单位", "AssetEntryExcelDataHandler_3", "fi-er-formplugin"),
                        rowData.get("asset_unit.number"), ResManager.loadKDString("在系统中不存在或不可用。",
                                "ExpenseEntryExcelDataHandler_7", "fi-er-formplugin"));
            }
        });
    }

    /**
     * Uses BigDecimal's string constructor, so text such as "abc" or "1,000" throws
     * NumberFormatException. The method then appends a "not a valid number" line for the row and
     * field and returns the caller's default, letting the range check after it run on that
     * default.
     */
    private BigDecimal parseDecimal(String value, BigDecimal defaultValue, String fieldName, String excelRow, StringBuilder errorInfo) {
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException e) {
            buildErrorInfo(errorInfo, excelRow, fieldName, value,
                    ResManager.loadKDString("不是有效的数值。", "AssetEntryExcelDataHandler_13", "fi-er-formplugin"));
            return defaultValue;
        }
    }
}
