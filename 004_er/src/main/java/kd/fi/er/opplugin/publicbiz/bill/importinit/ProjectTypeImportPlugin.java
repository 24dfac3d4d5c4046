/*
 * Screens imported project-type rows before the standard batch save. Each row's first entry must
 * name an expense item, and if an enabled item with that number exists, it must be a leaf. Failing
 * rows are logged, marked failed and removed from the list, so the parent save sees only rows that
 * passed.
 */
package kd.fi.er.opplugin.publicbiz.bill.importinit;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.ListIterator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 项目类型导入插件
 * 
 */
public class ProjectTypeImportPlugin extends BatchImportPlugin {

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {

        ListIterator<ImportBillData> iterator = rowdatas.listIterator();
        while (iterator.hasNext()) {
            ImportBillData data = iterator.next();
            String validMsg = this.validBillData(data);
            if (StringUtils.isNotBlank(validMsg)) {
                // Logs the message at the row's start index and marks the logger failed in one
                // chained call.
                logger.log(data.getStartIndex(), validMsg).fail();
                iterator.remove();
            }
        }
        return super.save(rowdatas, logger);
    }

    /**
     * 进行单据的校验，返回错误信息
     */
    private String validBillData(ImportBillData data) {
        // Only the first entry row is checked, and entryentity is assumed present; a first row
        // without an expense item is refused.
        JSONArray entryentity = data.getData().getJSONArray("entryentity");
        // An empty entry list, or a null first entry, passes without any checks.
        if (!entryentity.isEmpty()) {
            JSONObject entry = (JSONObject)entryentity.get(0);
            if (entry != null) {
                JSONObject expenseItem = entry.getJSONObject("expenseitem");
                if (expenseItem == null) {
                    return ResManager.loadKDString("费用项目不能为空。", "ProjectTypeImportPlugin_1",
                        "fi-er-opplugin", new Object[0]);
                }
                String expenseItemNumber = expenseItem.getString("number");
                // The query matches only enabled items with this number and fetches just isleaf.
                QFilter qfNumber = new QFilter("number", "=", expenseItemNumber);
                QFilter qfEnable = new QFilter("enable", "=", true);
                DynamicObject expenseItemDO = QueryServiceHelper.queryOne("er_expenseitemedit",
                    "isleaf", new QFilter[] {qfNumber, qfEnable});
                // A missing or disabled item gives null and passes. Only a found item whose isleaf
                // is false is refused, with its number in the message.
                if (expenseItemDO != null && Boolean.FALSE.equals(expenseItemDO.getBoolean("isleaf"))) {
                    return ResManager.loadKDString(
                        String.format("编码为%s的费用项目不是叶子节点。", expenseItemNumber), "ProjectTypeImportPlugin_0",
                        "fi-er-opplugin", new Object[0]);
                }
            }
        }
        // Null means the row is valid, which isNotBlank in save treats as no error.
        return null;
    }

}
