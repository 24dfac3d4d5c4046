/*
 * Imports department quota relations for reimbursement control from Excel and screens the rows
 * before the standard batch save. save checks each row's expense item first, then the
 * organisations named in its deptrelation entries. A row that fails either check is logged with
 * its start index, marked with logger.fail() and left out, and only the remaining rows go to
 * super.save. The expense item must exist in er_expenseitemedit, be enabled and have
 * isreimburseamountctl set to "2". Every reimdept and dept number must match a bos_org record that
 * has an unfrozen structure in admin org view "01".
 */
package kd.fi.er.opplugin.web.reimctl.deptrelation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.OrgServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class ReimCtlDeptRelationExcelImport extends BatchImportPlugin {

    @Override
    public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        List<ImportBillData> afterFilterRowDatas = Lists.newArrayListWithExpectedSize(rowdatas.size());
        for (ImportBillData rowData : rowdatas) {
            // The row's expenseitem JSON is bound to ImportBasedata, and its number drives the
            // lookups in validateExpenseItem.
            ImportBasedata expenseItem =  rowData.getData().getObject("expenseitem",ImportBasedata.class);
           if (!this.validateExpenseItem(rowData.getStartIndex(),expenseItem, logger)) {
               continue;
           }
            // Organisation checks run only for rows whose expense item passed, so a rejected row
            // is reported for its first failing check only.
            if (!this.validateOrgIsFreeze(rowData, logger)) continue;
            afterFilterRowDatas.add(rowData);
        }
        return super.save(afterFilterRowDatas, logger);
    }

    private boolean validateOrgIsFreeze(ImportBillData importBillData, ImportLogger logger){
        int rowIndex = importBillData.getStartIndex();
        JSONArray deptrelation = (JSONArray)importBillData.getData().get("deptrelation");
        // Entries are checked in order, and the first failing entry rejects the whole row; a row
        // with an empty deptrelation list passes.
        for (int i=0; i<deptrelation.size(); i++){
            JSONObject deptrelationRow = (JSONObject)deptrelation.get(i);
            String reimdeptNumber = deptrelationRow.getJSONObject("reimdept").getString("number");
            String deptNumber = deptrelationRow.getJSONObject("dept").getString("number");
            // Deduplicating keeps the expected count right when both columns name the same
            // organisation: reimdept "A" and dept "A" give ["A"], so one matching bos_org row is
            // enough.
            List<String> orgNumbers = new ArrayList<>(new LinkedHashSet<>(Arrays.asList(reimdeptNumber, deptNumber)));
            DynamicObjectCollection bos_orgs = QueryServiceHelper.query("bos_org", "id,number", new QFilter[]{new QFilter("number", "in", orgNumbers)});
            // Fewer matches than numbers means some number is unknown. For example, ["A","B"] with
            // only A found gives 1 < 2, and the removal below leaves ["B"] for the message.
            if (bos_orgs.size() < orgNumbers.size()){
                // 判断未识别到的组织编码
                orgNumbers.removeIf(e -> bos_orgs.stream().anyMatch(org -> org.getString("number").equals(e)));
                logger.log(rowIndex, ResManager.loadKDString("编码为：%1$s未找到相应的组织，请修改后重新引入。", "ReimCtlDeptRelationExcelImport_5", "fi-er-opplugin", orgNumbers.toString()));
                logger.fail();
                return false;
            }
            Set<Long> orgId = bos_orgs.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            Map<Object, DynamicObject> bos_adminorg_structure = BusinessDataServiceHelper.loadFromCache("bos_adminorg_structure", new QFilter[]{new QFilter("org", "in", orgId), new QFilter("view.number", "=", "01"), new QFilter("isfreeze", "=", Boolean.FALSE)});
            // Ids that have an unfrozen structure record in view "01" are removed. Whatever is
            // left is frozen or has no such structure, and its numbers are reported.
            orgId.removeIf(o->bos_adminorg_structure.values().stream().anyMatch(e->o.compareTo(Objects.requireNonNull(ErCommonUtils.getPk(e.getDynamicObject("org"))))==0));
            if (orgId.size() > 0){
                List<String> freezeOrg = bos_orgs.stream().filter(e -> orgId.contains(e.getLong("id"))).map(e -> e.getString("number")).collect(Collectors.toList());
                logger.log(rowIndex,ResManager.loadKDString(String.format("编码为：%1$s 的组织已被封存，请修改后重新引入。", freezeOrg.toString()), "ReimCtlDeptRelationExcelImport_6", "fi-er-opplugin"));
                logger.fail();
                return false;
            }
        }
        return true;
    }

    /**
     * The checks stop at the first failure, in this order: blank number, unknown number, disabled
     * item, then an isreimburseamountctl value other than "2".
     */
    private boolean validateExpenseItem(int rowIndex, ImportBasedata expenseItem, ImportLogger logger) {
        String expenseItemNumber = expenseItem.getNumber();
        if (StringUtils.isBlank(expenseItemNumber)) {
            logger.log(rowIndex, ResManager.loadKDString("费用项目不能为空", "ReimCtlDeptRelationExcelImport_0", "fi-er-opplugin"));
            logger.fail();
            return false;
        }
        DynamicObject expenseItemDO = BusinessDataServiceHelper.loadSingleFromCache("er_expenseitemedit", new QFilter[]{QFilter.of("number=?", expenseItem.getNumber())});
        if (expenseItemDO == null) {
            logger.log(rowIndex, ResManager.loadKDString("费用项目编码在系统中查不到对应的数据", "ReimCtlDeptRelationExcelImport_1", "fi-er-opplugin"));
            logger.fail();
            return false;
        }
        if (!expenseItemDO.getBoolean("enable")) {
            logger.log(rowIndex, ResManager.loadKDString("该费用项目未启用", "ReimCtlDeptRelationExcelImport_2", "fi-er-opplugin"));
            logger.fail();
            return false;
        }
        String deptCtl = "2";
        if (!StringUtils.equals(expenseItemDO.getString("isreimburseamountctl"), "2")) {
            logger.log(rowIndex, ResManager.loadKDString("该费用项目不是采用部门额度控制", "ReimCtlDeptRelationExcelImport_3", "fi-er-opplugin"));
            logger.fail();
            return false;
        }
        return true;
    }

    @Override
    public String getDefaultKeyFields() {
        return "expenseitem";
    }

    /**
     * Offers expense item as the only choice in the override field list, with a localized label,
     * matching the default key field returned above.
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        return Lists.newArrayList(new ComboItem[]{new ComboItem(new LocaleString(ResManager.loadKDString("费用项目", "ReimCtlDeptRelationExcelImport_4", "fi-er-opplugin")), "expenseitem")});
    }

    /**
     * Resolves an organisation number to its org structure record, using the view scheme
     * configured on the named org property of the deptrelation entry of er_reimctldept_relation.
     * Returns null when no bos_org record has that number.
     */
    private DynamicObject getOrgStructureDO(String orgFieldName, String orgNumber) {
        OrgProp reimDeptProp = (OrgProp)MetadataServiceHelper.getDataEntityType("er_reimctldept_relation").getAllEntities().get("deptrelation").getProperty(orgFieldName);
        String orgViewId = reimDeptProp.getOrgViewScheme().getId();
        DynamicObject orgDO = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id, number", new QFilter[]{QFilter.of("number=?", new Object[]{orgNumber})});
        if (orgDO == null) {
            return null;
        }
        DynamicObject bosOrgStructureDO = OrgServiceHelper.getBosOrgStructureDO((Long)orgDO.getPkValue(), Long.valueOf(orgViewId));
        return bosOrgStructureDO;
    }

    /**
     * Holds the importprop and number of a base data value referenced by an import row.
     */
    public static class ImportBasedata {
        private String importprop;
        private String number;

        public ImportBasedata(String importprop, String number) {
            this.importprop = importprop;
            this.number = number;
        }

        public String getImportprop() {
            return this.importprop;
        }

        public void setImportprop(String importprop) {
            this.importprop = importprop;
        }

        public String getNumber() {
            return this.number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        /**
         * Serialises to a JSON string and parses it back, giving a JSONObject built from the
         * properties exposed by the getters.
         */
        public JSONObject toJSONObject(){
            return JSON.parseObject(JSON.toJSONString(this));
        }
    }
}
