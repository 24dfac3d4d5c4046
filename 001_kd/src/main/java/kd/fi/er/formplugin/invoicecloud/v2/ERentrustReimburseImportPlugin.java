/*
 * Batch-import plugin for the employee entrust-reimbursement bill. At class load it reads the
 * allowed scope names from the standard config key ALL_BILL_SET into an immutable set.
 * getOverrideFieldsConfig narrows the override-field options to consignor and trustee. save checks
 * each row's dates and entrust scope, and removes failing rows with a logged failure. It fills the
 * date range and the consignor and trustee departments, then hands the remaining rows to the base
 * save.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;

/**
 * @Description 员工委托报销单导入的插件
 */
public class ERentrustReimburseImportPlugin extends BatchImportPlugin {
    /**
     * 可选的单据类型
     */
    private static Set<String> ALL_BILL_SET;

    static {
        String allBillStr = ErStdConfig.get("ALL_BILL_SET");
        Set<String> tamp = new HashSet<>(8);
        // Splits on semicolons, so a config value of "A;B" gives {A, B}; the presized HashSet from
        // the line above is simply replaced by the collected set.
        tamp = Arrays.stream(allBillStr.split(";")).collect(Collectors.toSet());
        ALL_BILL_SET = Collections.unmodifiableSet(tamp);
    }

    /**
     * 导入字段对照配置
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> overrideFieldsConfig = super.getOverrideFieldsConfig();
        List<ComboItem> tripAreaOverrideFieldsConfig = new ArrayList<>(3);
        // Keeps only the consignor and trustee items, in their original order, and drops every
        // other override option.
        for (ComboItem item : overrideFieldsConfig) {
            if ("consignor".equals(item.getValue()) || "trustee".equals(item.getValue())) {
                tripAreaOverrideFieldsConfig.add(item);
            }
        }
        return tripAreaOverrideFieldsConfig;
    }

    /**
     * 导入数据校验
     */
    @Override
    public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        Map<Object, DynamicObject> billType = BusinessDataServiceHelper.loadFromCache("er_billtype", "name", null);
        Set<String> allBillType = billType.values().stream().map(v -> ((OrmLocaleValue) v.get("name")).getLocaleValue_zh_CN())
                .collect(Collectors.toSet());
        // An explicit iterator is needed because failing rows are removed from rowdatas during the
        // loop, which a for-each loop would reject with ConcurrentModificationException.
        Iterator<ImportBillData> iterator = rowdatas.iterator();
        while (iterator.hasNext()) {
            ImportBillData data = iterator.next();
            JSONObject jsonData = data.getData();
            //校验开始时间不能大于结束时间
            String startdate = jsonData.getString("startdate");
            String enddate = jsonData.getString("enddate");
            // A new formatter is made per row. SimpleDateFormat is lenient by default, so an
            // out-of-range day rolls into the next month instead of failing.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // A missing start or end date becomes a ParseException, so it gets the same
                // time-format failure message as a malformed date.
                if (startdate == null || enddate == null) {
                    throw new ParseException(startdate + "~" + enddate, 0);
                }
                Date start = format.parse(startdate);
                long startTime = start.getTime();
                Date end = format.parse(enddate);
                long endTime = end.getTime();
                // Equal dates pass; only a start later than the end fails.
                if(startTime > endTime){
                    logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败,开始时间应小于结束时间!", "ERentrustReimburseImportPlugin_2", "fi-er-formplugin", new Object[0]));
                    logger.fail();
                    iterator.remove();
                    continue;
                }
                // Stores the two raw date strings joined with a tilde, keeping their original
                // text.
                jsonData.put("rentrustdate", startdate+"~"+enddate);
                // 校验委托范围
                String bills = jsonData.getString("rentrustedscope");
                // Scope is only checked when present. An empty or missing scope skips both the
                // scope check and the department lookup.
                if (bills != null && bills.length() > 0) {
                    Set<String> billSet = Arrays.stream(bills.split(";")).collect(Collectors.toSet());
                    // Every semicolon-separated name must be in ALL_BILL_SET. With allowed names
                    // {A, B}, "A;B" passes and "A;C" fails; duplicates such as "A;A" collapse to
                    // one name.
                    boolean flag = ALL_BILL_SET.containsAll(billSet);
                    if (!flag) {
                        logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败,委托范围字段填写错误!", "ERentrustReimburseImportPlugin_1", "fi-er-formplugin", new Object[0]));
                        logger.fail();
                        iterator.remove();
                        continue;
                    }
                    JSONObject consignor = jsonData.getJSONObject("consignor");
                    JSONObject trustee = jsonData.getJSONObject("trustee");
                    String consignororgId = consignor == null ? null : consignor.getString("number");
                    String trusteeId = trustee == null ? null : trustee.getString("number");
                    // The department fill-in needs both numbers; if either one is missing, neither
                    // org field is set.
                    if (consignororgId != null && trusteeId != null) {
                        jsonData.put("consignororg", queryDeptrByUserId(consignororgId));
                        jsonData.put("trusteeorg", queryDeptrByUserId(trusteeId));
                    }
                }
            } catch (ParseException e) {
                // Reached for both unparsable and missing dates; the row is logged as failed and
                // removed.
                logger.log(data.getStartIndex(), ResManager.loadKDString("导入失败,时间格式错误!", "ERentrustReimburseImportPlugin_3", "fi-er-formplugin", new Object[0]));
                logger.fail();
                iterator.remove();
            }
        }
        // Only rows that passed every check reach the base save.
        return super.save(rowdatas, logger);
    }

    /**
     * The argument is matched against the user's number field. The dept is taken from the first
     * row whose ispartjob is false; if every row is part-time, the last row's dept is kept.
     * Returns an empty JSON object when no dept is found, and null when no user matches.
     */
    private JSONObject queryDeptrByUserId(String id) {
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache("bos_user",
                "entryentity.ispartjob, entryentity.dpt",
                new QFilter[]{new QFilter("number", "=", id)});
        if (user != null) {
            DynamicObjectCollection depts = user.getDynamicObjectCollection("entryentity");
            DynamicObject mainDept = null;
            for (DynamicObject row : depts) {
                mainDept = row.getDynamicObject("dpt");
                if (!row.getBoolean("ispartjob")) {
                    break;
                }
            }
            JSONObject dpt = new JSONObject();
            if (mainDept != null) {
                // Records number as the importprop and carries both the number and the name of the
                // chosen department.
                dpt.put("importprop", "number");
                dpt.put("number", mainDept.getString("number"));
                dpt.put("name", mainDept.getLocaleString("name").toString());
            }
            return dpt;
        }
        return null;
    }

}
