/*
 * Checks trip-area rows before a batch import hands them to the base save. Rows pass through one
 * ListIterator: a rejected row is logged, counted as a failure and removed in place, and an
 * accepted row gets a generated citystr. Three pieces of state are shared across the whole batch:
 * a per-organization name set, a city-number set so that no city is accepted in two rows, and a
 * city number-to-name map loaded once before any row is checked. In override modes each row is
 * matched against stored trip areas by the configured key fields. An unmatched row is either
 * rejected or, in overridenew mode, checked like a new row.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ErTripAreaImportDataOp extends BatchImportPlugin {

    /**
     * Compared with the importtype option. NEW takes the all-new path and OVERRIDE_NEW lets
     * unmatched rows fall back to new-row checks. Any other value rejects unmatched rows.
     */
    public static final String NEW = "new";
    public static final String OVERRIDE = "override";
    public static final String OVERRIDE_NEW = "overridenew";


    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> overrideFieldsConfig = super.getOverrideFieldsConfig();
        List<ComboItem> tripAreaOverrideFieldsConfig = new ArrayList<>(3);
        for (ComboItem item : overrideFieldsConfig) {
            if ("number".equals(item.getValue()) || "name".equals(item.getValue()) || "createorg".equals(item.getValue())) {
                tripAreaOverrideFieldsConfig.add(item);
            }
        }
        return tripAreaOverrideFieldsConfig;
    }

    @Override
    public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        final String importType = (String) this.ctx.getOption().get("importtype");
        // 同一个组织下不能创建相同名称的出差地域, 按组织区分名称
        Map<String, Set<String>> itemNameMap = new HashMap<>();
        //一次性加载出所有出差地域中使用的城市名称, 放入map中减少后续过程总不停查库的开销
        final Map<String,String> numberToNameMap = initNumberToNameMap(rowdatas);
        //用来做查重的set
        final Set<String> checkCityRepeatSet = new HashSet<>();

        // 需判断在选择覆盖导入的情况下还有无找不到匹配值的数据
        ListIterator<ImportBillData> iterator = ((ArrayList<ImportBillData>) rowdatas).listIterator();

        // 新增
        if (StringUtils.equals(importType, NEW)) {
            // Each call advances the iterator by exactly one row, so this loop visits every row
            // once. Rejected rows are removed before super.save receives the list.
            while (iterator.hasNext()) {
                checkOneOrgSingleName(iterator, itemNameMap, numberToNameMap, checkCityRepeatSet, logger);
            }
            return super.save(rowdatas, logger);
        }

        // 覆盖导入
        String keyFields = (String) this.ctx.getOption().get("KeyFields");
        // The first character of the option is dropped and the rest is split on commas, giving the
        // key field names in their configured order.
        String[] key = keyFields.substring(1).split(",");

        Set<String> keys;
        // Only the first key field narrows the database query, and createorg is compared by
        // organization number. Records that match key[0] but differ on later keys are loaded too
        // and are told apart by the composite key below.
        if ("createorg".equals(key[0])) {
            keys = rowdatas.stream().
                    map(v -> v.getData().getJSONObject(key[0]).getString("number"))
                    .collect(Collectors.toSet());
        } else {
            keys = rowdatas.stream().
                    map(v -> v.getData().getString(key[0]))
                    .collect(Collectors.toSet());
        }

        QFilter qFilter = new QFilter(key[0], "in", keys);
        Set<DynamicObject> tripAreas = BusinessDataServiceHelper.loadFromCache("er_triparea",
                "number,name,createorg ",
                new QFilter[]{qFilter})
                .entrySet()
                .stream()
                .map((m) -> m.getValue())
                .collect(Collectors.toSet());

        // 统计库中每个匹配键对应的数据条数, 判断库中数据的唯一性
        Map<String, Integer> keyMap = new HashMap<>();
        // Counts stored records per composite key, built as each key value followed by @. For
        // example, keys [number, createorg] give T001@ORG1@. A count above 1 means the key does
        // not identify a single record.
        for (DynamicObject tripArea : tripAreas) {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                if ("createorg".equals(key[i])) {
                    buffer.append(tripArea.getDynamicObject(key[i]).getString("number"));
                    buffer.append("@");
                } else {
                    buffer.append(tripArea.getString(key[i]));
                    buffer.append("@");
                }
            }
            if (keyMap.containsKey(buffer.toString())) {
                keyMap.put(buffer.toString(), keyMap.get(buffer.toString()) + 1);
            } else {
                keyMap.put(buffer.toString(), 1);
            }
        }

        while (iterator.hasNext()) {
            ImportBillData data = iterator.next();
            JSONObject jsonData = data.getData();
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < key.length; i++) {
                // The key text built here must equal the stored-side text built above, or the
                // lookup misses. For name it is the zh_CN value and for createorg it is the
                // number.
                buffer.append(parseJson(jsonData, key[i]));
                buffer.append("@");
            }
            Integer count = keyMap.get(buffer.toString());
            if (count != null) {
                // A uniquely matched row skips the per-organization name check and goes only
                // through the cross-row city check.
                if (count.intValue() == 1) {
                    //在库中已经找到唯一的本数据的关联数据
                    boolean flag = checkCityRepeat(jsonData, checkCityRepeatSet);
                    if (flag) {
                        logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败, 城市重复!", "ErTripAreaImportDataOp_0", "fi-er-formplugin", new Object[0]));
                        logger.fail();
                        iterator.remove();
                    } else {
                        buildCityStr(jsonData, numberToNameMap);
                    }
                } else {
                    logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败,匹配到多条数据!", "ErTripAreaImportDataOp_1", "fi-er-formplugin", new Object[0]));
                    logger.fail();
                    iterator.remove();
                }
            } else {
                // 若找不到唯一值
                // 选择 导入新增数据
                if (StringUtils.equals(importType, OVERRIDE_NEW)) {
                    // Steps back one place so that checkOneOrgSingleName, which calls next()
                    // itself, reads this same row and can remove it through the iterator.
                    iterator.previous();
                    checkOneOrgSingleName(iterator, itemNameMap, numberToNameMap, checkCityRepeatSet, logger);
                } else {
                    logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败, 找不到匹配数据!", "ErTripAreaImportDataOp_2", "fi-er-formplugin", new Object[0]));
                    logger.fail();
                    iterator.remove();
                }
            }
        }
        return super.save(rowdatas, logger);
    }

    /**
     * 根据citys构建出citystr
     */
    private void buildCityStr(JSONObject jsonData, final Map<String,String> numberToNameMap) {
        // Each entry's city number is collected into a set, so a city listed twice contributes one
        // name, and names come out in HashSet order.
        JSONArray citys = jsonData.getJSONArray("entryentity");
        Set<String> citysNumber = citys.stream().map(city -> ((JSONObject) city).getJSONObject("city").getString("number")).collect(Collectors.toSet());
        StringBuilder buffer = new StringBuilder();

        for (String number : citysNumber) {
            if (numberToNameMap.containsKey(number)) {
                String cityName = numberToNameMap.get(number);
                // A name is appended only while the text stays under 255 characters. A name that
                // is too long is skipped without stopping the loop, so a later, shorter name may
                // still fit. Numbers with no loaded name are dropped.
                if (buffer.length() + cityName.length() < 255) {
                    buffer.append(cityName).append("、 ");
                }
            }
        }
        if (buffer.length() > 0) {
            // Every name is followed by the two-character separator. Deleting at length-2 removes
            // the last separator's mark and keeps its space, so A and B give "A、 B、 " and then "A、
            // B ".
            buffer.deleteCharAt(buffer.length() - 2);
        }
        jsonData.put("citystr", buffer.toString());

    }

    /**
     * 一次性加载出所有出差地域中使用的城市名称, 放入map中减少后续的查库操作
     */
    private Map<String, String> initNumberToNameMap(final List<ImportBillData> rowdatas) {
        // Gathers every city number from every row's entryentity so that one bd_admindivision
        // query serves the whole batch. Numbers with no stored division never enter the map.
        Set<String> cityNumbers = new HashSet<>();
        Set<String> tamp;

        // 明细中的所有城市number条件
        for (ImportBillData row : rowdatas) {
            JSONObject data = row.getData();
            JSONArray citys = data.getJSONArray("entryentity");
            tamp = citys.stream().map(city ->
                    ((JSONObject) city).getJSONObject("city").getString("number")).collect(Collectors.toSet());
            cityNumbers.addAll(tamp);
        }

        //一次性查出所有城市number对应的name
        Map<Object, DynamicObject> cityMap = BusinessDataServiceHelper.loadFromCache("bd_admindivision",
                "name",
                new QFilter[]{new QFilter("number", "in", cityNumbers)});

        Map<String,String> numberToNameMap = new HashMap<>(cityMap.size());

        Iterator<Map.Entry<Object, DynamicObject>> cityMapIt = cityMap.entrySet().iterator();
        while (cityMapIt.hasNext()) {
            Map.Entry<Object, DynamicObject> cityMapEntry = cityMapIt.next();
            DynamicObject citMypDym = cityMapEntry.getValue();
            String number = citMypDym.getString("number");
            String name = citMypDym.getString("name");
            numberToNameMap.put(number, name);
        }

        return numberToNameMap;
    }

    /**
     * Consumes the next row. It first rejects a name already seen for the same createorg number in
     * this batch, then rejects the row if any of its cities was accepted earlier, and otherwise
     * fills citystr. A name stays registered even when the row is then rejected for repeated
     * cities. A name rejection returns before any of the row's cities are registered.
     */
    public void checkOneOrgSingleName(Iterator<ImportBillData> iterator, Map<String, Set<String>> itemNameMap, Map<String, String> numberToNameMap, Set<String> checkCityRepeatSet, ImportLogger logger) {
        ImportBillData data = iterator.next();
        JSONObject jsonData = data.getData();
        final String name = jsonData.getString("name");
        final String orgNumber = jsonData.getJSONObject("createorg").getString("number");
        boolean contain = false;
        // Set.add returns false for a name already present, and that false marks the duplicate.
        if (!itemNameMap.containsKey(orgNumber)) {
            Set<String> nameSet = new HashSet<>();
            contain = nameSet.add(name);
            itemNameMap.put(orgNumber, nameSet);
        } else {
            Set<String> nameSet = itemNameMap.get(orgNumber);
            contain = nameSet.add(name);
        }
        if (!contain) {
            logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败,同一组织不能创建相同名称的出差地域!", "ErTripAreaImportDataOp_3", "fi-er-formplugin", new Object[0]));
            logger.fail();
            iterator.remove();
            return;
        }
        boolean flag = checkCityRepeat(jsonData, checkCityRepeatSet);
        if (flag) {
            // 城市重复 不导入
            logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败, 城市重复!", "ErTripAreaImportDataOp_0", "fi-er-formplugin", new Object[0]));
            logger.fail();
            iterator.remove();
        } else {
            buildCityStr(jsonData, numberToNameMap);
        }
    }

    /**
     * @param jsonData Row数据
     * @param checkCityRepeatSet 用来判断明细行中的城市在一级单据内已添加的城市中是否包含
     */
    private boolean checkCityRepeat(final JSONObject jsonData,
                                    final Set<String> checkCityRepeatSet) {
        JSONArray citys = jsonData.getJSONArray("entryentity");
        Set<String> rowCity = citys.stream().map(city -> ((JSONObject) city).getJSONObject("city").getString("number")).collect(Collectors.toSet());
        // 只撤回本行新加入的城市, 保留之前行已登记的城市
        Set<String> newCity = new HashSet<>(rowCity);
        newCity.removeAll(checkCityRepeatSet);
        int oldSetSize = checkCityRepeatSet.size();
        checkCityRepeatSet.addAll(rowCity);
        int newSetSize = checkCityRepeatSet.size();
        // The row's city set holds no duplicates, so the shared set grows by its full size only
        // when none of the row's cities were registered before. For example, with shared {A} and
        // row {A, B}, 1 + 2 = 3 but the new size is 2, so the row repeats, and removing newCity
        // {B} restores {A}.
        boolean flag = (oldSetSize+rowCity.size()) != newSetSize;
        if (flag) {
            checkCityRepeatSet.removeAll(newCity);
        }

        return flag;
    }

    /**
     * Produces the row-side text of one key field. Fields other than name and createorg are read
     * as plain strings.
     */
    private String parseJson(JSONObject data, String key) {
        if ("name".equals(key)) {
            return data.getJSONObject(key).getString("zh_CN");
        } else if ("createorg".equals(key)) {
            return data.getJSONObject(key).getString("number");
        }
        return data.getString(key);
    }
}
