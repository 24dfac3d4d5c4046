/*
 * Batch import plugin for relation data that cleans each bill's entryentity rows before the
 * standard save. It rewrites the rows only when the import option importtype is new. Each row is
 * serialized and parsed into EntityInfo to read mapfactor, then compared with the rows already
 * kept, so repeated rows and rows with a blank mapfactor are dropped. The cleaned rows then
 * replace entryentity in the bill's JSON, and the parent save stores all bills.
 */
package kd.fi.er.formplugin.invoicecloud.v2.relation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

import org.apache.commons.lang3.StringUtils;

public class RelationImportDataOp extends BatchImportPlugin {


    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        return super.getOverrideFieldsConfig();
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        String importType = (String) ctx.getOption().get("importtype");
        // Any other import type hands the rows to the parent save untouched.
        if (StringUtils.equals(importType, "new")) {
            Iterator<ImportBillData> iterator = rowdatas.iterator();
            while (iterator.hasNext()) {
                ImportBillData data = iterator.next();
                JSONObject jsonData = data.getData();
                JSONArray entryentity = jsonData.getJSONArray("entryentity");
                // Both lists start empty for each bill, so duplicates are detected only within one
                // bill's entries, never across bills.
                List<String> goodsNameInfos = Lists.newArrayList();
                List<Object> goodsNameImportInfos = Lists.newArrayList();
                for (int i = 0; i < entryentity.size(); i++) {
                    JSONObject goodsNameInfo = (JSONObject) entryentity.get(i);
                    String goodsInfo = JSON.toJSONString(goodsNameInfo);
                    EntityInfo info = JSON.parseObject(goodsInfo, EntityInfo.class);
                    // The rowNum pair is cut from the JSON text so two rows that differ only in
                    // row number compare equal, e.g. {"mapfactor":"a","rowNum":3} and
                    // {"mapfactor":"a","rowNum":7} both become {"mapfactor":"a"}.
                    String substr = goodsInfo.replaceAll(",\"rowNum\":\\d*", "");
                    // 如果已经导入过，也就是添加过，那么忽略本行
                    if (goodsNameInfos.contains(substr)) {
                        continue;
                    }
                    // 如果映射属性为空，那么忽略本行
                    if (StringUtils.isNotBlank(info.getMapfactor())) {
                        goodsNameInfos.add(substr);
                        goodsNameImportInfos.add(goodsNameInfo);
                    }
                }
                // The filtered list keeps the first occurrence of each row in its original order,
                // and it replaces the original array before the parent save runs.
                jsonData.put("entryentity", goodsNameImportInfos);
            }
        }
        return super.save(rowdatas, logger);
    }

    /**
     * JSON binding target for one entry row; save reads only mapfactor from it.
     */
    public static class EntityInfo {
        private String inv_mappingtype;
        private int rowNum;
        private String invoicefactor;
        private String mapfactor;

        public String getInv_mappingtype() {
            return inv_mappingtype;
        }

        public void setInv_mappingtype(String inv_mappingtype) {
            this.inv_mappingtype = inv_mappingtype;
        }

        public int getRowNum() {
            return rowNum;
        }

        public void setRowNum(int rowNum) {
            this.rowNum = rowNum;
        }

        public String getInvoicefactor() {
            return invoicefactor;
        }

        public void setInvoicefactor(String invoicefactor) {
            this.invoicefactor = invoicefactor;
        }

        public String getMapfactor() {
            return mapfactor;
        }

        public void setMapfactor(String mapfactor) {
            this.mapfactor = mapfactor;
        }
    }

}
