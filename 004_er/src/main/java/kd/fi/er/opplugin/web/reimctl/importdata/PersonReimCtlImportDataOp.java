/*
 * Validates each row of a personal reimbursement-quota import before the batch importer stores it,
 * and drops failing rows with a logged reason. save walks the rows and passes each, together with
 * one shared key map, to validBillData. That method checks in turn: the company, expense item,
 * employee and currency codes; the amount columns that fit the item's control method; duplicates
 * of the same company, employee, item, currency and year within this file; and any existing record
 * in er_reimburseamount. A row that matches an existing record gets that record's id written into
 * it, so the override path can use the id key field declared at the bottom of the class.
 */
package kd.fi.er.opplugin.web.reimctl.importdata;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 人员报销额度 简单模板引入 增加单据校验逻辑
 */
public class PersonReimCtlImportDataOp extends BatchImportPlugin {
    /**
     * Platform log for diagnostic details; save's ImportLogger parameter shadows it, so only
     * validBillData and validateNumber write here.
     */
    private static final Log logger = LogFactory.getLog(PersonReimCtlImportDataOp.class);
    /**
     * Values compared with the importtype option. Only NEW is tested by name below; any other
     * value takes the overwrite path once an existing record is found.
     */
    public static final String NEW = "new";
    public static final String OVERRIDE = "override";
    public static final String OVERRIDE_NEW = "overridenew";

    /**
     * Rows are checked in file order, so the first occurrence of a key wins and later copies are
     * reported as duplicates. Removing a failed row through the iterator keeps it out of
     * super.save, while the ImportLogger still records the row's start index and a failure.
     */
    @Override
    public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        // 校验 引入数据中是否有重复行
        HashMap<String, Integer> validMap = new HashMap<>();

        Iterator<ImportBillData> it = rowdatas.iterator();
        while (it.hasNext()) {
            ImportBillData data = it.next();
            String validMsg = validBillData(data, validMap);
            if (StringUtils.isNotBlank(validMsg)) {
                logger.log(data.getStartIndex(), validMsg);
                logger.fail();
                // 当前行校验失败不进入 存库阶段
                it.remove();
            }
        }
        // The key map only serves duplicate detection within this one call, so it is emptied
        // before the stored rows go on.
        validMap.clear();
        validMap = null;
        return super.save(rowdatas, logger);
    }

    /**
     * @Description: 引入校验
     * @Param: data
     * @Return: java.lang.String
     */
    private String validBillData(ImportBillData data, HashMap<String, Integer> validMap) {

        // Each step returns at the first failure, and null means the row passed every step; the
        // empty string here is always overwritten before it is returned.
        String validMsg = "";

        // 步骤1 校验单据 主要字段是否有效

        // 步骤1.1 公司
        validMsg = validateNumber(data, "company", "bos_org",
                ResManager.loadKDString("公司", "PersonReimCtlImportDataOp_0", "fi-er-opplugin",
                        new Object[0]));
        // validateNumber returns null on success, so any non-null text is a rejection.
        if (validMsg != null) {
            return validMsg;
        }

        //步骤1.2 费用项目
        // 费用项目需要联动查询是否 启用了个人额度控制
        String expenseItemNumber = data.getData().getJSONObject("expenseitem").getString("number");

        //步骤1.2 费用项目 及 必填控制方式
        // 1.获取 报销方会计主体
        QFilter qfNumber = new QFilter("number", "=", expenseItemNumber);
        // The same enable filter is reused for the company lookup and the expense item lookup.
        QFilter qfEnable = new QFilter("enable", "=", true);
        QFilter orgNumber = new QFilter("number", "=", getBasedataNumber(data, "company"));
        // 获取 基础组织id
        DynamicObject company = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{orgNumber, qfEnable});
        // The expense item is resolved within the accounting organisation for the reporting
        // company; a scope filter is built only when that id is non-null and not zero.
        Long costCompanyPK = CoreBaseBillServiceHelper.getAccountOrgId((Long)company.getPkValue(), Boolean.valueOf(true));
        QFilter baseDataFilter = null;
        if(null != costCompanyPK && costCompanyPK != 0L) {
            baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", costCompanyPK);
        }

        // Only the two control fields are read: whether personal quota control is on, and which
        // period method applies.
        DynamicObject expenseItemDO = QueryServiceHelper.queryOne("er_expenseitemedit",
                "reimburseamountctlmethod,isreimburseamountctl",
                new QFilter[]{qfNumber, qfEnable, baseDataFilter});
        if (expenseItemDO == null) {
            validMsg = ResManager.loadKDString("此条数据中的费用项目在系统中不存在或不可用, 请修改费用项目编码",
                    "PersonReimCtlImportDataOp_1", "fi-er-opplugin", new Object[0]);
            logger.info("对应的费用项目不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }

        // The item must have personal quota control switched on, stored as the string "1"; any
        // other value, including null, rejects the row.
        if (!"1".equals(expenseItemDO.getString("isreimburseamountctl"))) {
            validMsg = ResManager.loadKDString("此条数据中的费用项目不是个人额度控制",
                    "PersonReimCtlImportDataOp_2", "fi-er-opplugin", new Object[0]);
            logger.info("费用项目不是个人额度控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }

        // 步骤1.3 员工
        validMsg = validateNumber(data, "employee", "bos_user",
                ResManager.loadKDString("职员", "PersonReimCtlImportDataOp_3", "fi-er-opplugin",
                        new Object[0]));
        if (validMsg != null) {
            return validMsg;
        }

        // 步骤1.4 币别
        validMsg = validateNumber(data, "currency", "bd_currency",
                ResManager.loadKDString("币别", "PersonReimCtlImportDataOp_4", "fi-er-opplugin",
                        new Object[0]));
        if (validMsg != null) {
            return validMsg;
        }

        // 步骤1.5 校验金额分录
        String ctrlMethod = expenseItemDO.getString("reimburseamountctlmethod");
        // 按年控制
        if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Yearly.getValue())) {
            // A yearly item must come from the yearly template, whose columns contain no month1
            // key. A row that has one was built from the monthly template.
            if (data.getData().containsKey("month1")) {
                validMsg = ResManager.loadKDString("此条费用项目为按年控制, 请使用<额度表维护(按年控制)>模板引入",
                        "PersonReimCtlImportDataOp_5", "fi-er-opplugin", new Object[0]);
                logger.info("按年控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            // Yearly rows take the total amount as entered, with no monthly sum. A missing or
            // non-numeric value rejects the row.
            BigDecimal totalAmount;
            try {
                totalAmount = new BigDecimal(StringUtils.defaultString(data.getData().getString("totalamount")));
            } catch (NumberFormatException e) {
                validMsg = ResManager.loadKDString("总额度必须填写为数字", "PersonReimCtlImportDataOp_18",
                        "fi-er-opplugin", new Object[0]);
                return validMsg;
            }
            // Zero is allowed; only values below zero are refused.
            if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
                validMsg = ResManager.loadKDString("总额度不能为负数", "PersonReimCtlImportDataOp_6",
                        "fi-er-opplugin", new Object[0]);
                return validMsg;
            }
        } else if (StringUtils.equals(ctrlMethod,
                ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue()) || StringUtils.equals(ctrlMethod,
                ErExpenseItemConstant.ReimburseAmountCtlMethod.Accumulative.getValue())) {

            // Monthly and accumulative items share the twelve-month template, detected by the
            // presence of month1.
            if (!data.getData().containsKey("month1")) {
                validMsg = ResManager.loadKDString("此条费用项目为按月/累积控制, 请使用<额度表维护>模板引入",
                        "PersonReimCtlImportDataOp_7", "fi-er-opplugin", new Object[0]);
                logger.info("按月/累积控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            BigDecimal totalAmount = BigDecimal.ZERO;
            // Empty months count as zero. For example, month1=100, month2=50 and the rest empty
            // give a total of 150.
            for (int i = 1; i <= 12; i++) {
                Object rawAmount = data.getData().get("month" + i);
                totalAmount =
                        totalAmount.add(rawAmount == null ? BigDecimal.ZERO : new BigDecimal(rawAmount.toString()));
            }

            // The computed total replaces whatever totalamount the row carried. It is written
            // before the negative check, but a rejected row is removed in save anyway.
            data.getData().put("totalamount", totalAmount.toString());

            // A second pass rejects the first negative month, and the message starts with the
            // field name, such as month3.
            for (int i = 1; i <= 12; i++) {
                String name = "month" + i;
                Object rawAmount = data.getData().get(name);
                BigDecimal amount = rawAmount == null ? BigDecimal.ZERO : new BigDecimal(rawAmount.toString());
                if (amount.compareTo(BigDecimal.ZERO) < 0) {
                    validMsg = String.format("%1$s%2$s", name,ResManager.loadKDString("额度不能为负数", "PersonReimCtlImportDataOp_8", "fi-er-opplugin", new Object[0]));

                    return validMsg;
                }
            }

        } else if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Quarterly.getValue())) {
            // Quarterly items must use the quarterly template, recognised by its quarter1 column.
            if (!data.getData().containsKey("quarter1")) {
                validMsg = ResManager.loadKDString("此条费用项目为按季控制, 请使用<额度表维护(按季控制)>模板引入",
                        "PersonReimCtlImportDataOp_9", "fi-er-opplugin", new Object[0]);
                logger.info("按季控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            BigDecimal totalAmount = BigDecimal.ZERO;
            for (int i = 1; i <= 4; i++) {
                // An empty quarter counts as zero. The check stops at the first negative quarter.
                BigDecimal rawAmount = data.getData().getBigDecimal("quarter" + i);
                if (rawAmount == null) {
                    rawAmount = BigDecimal.ZERO;
                }
                if (rawAmount.compareTo(BigDecimal.ZERO) < 0) {
                    validMsg = String.format("%1$s%2$s%3$s", "quarter", i,
                            ResManager.loadKDString("额度不能为负数", "PersonReimCtlImportDataOp_8", "fi-er-opplugin",
                                    new Object[0]));
                    return validMsg;
                }
                // For example, quarters 10, 20, empty and 5 give a total of 35.
                totalAmount = totalAmount.add(rawAmount);
            }
            data.getData().put("totalamount", totalAmount.toString());
        }

        // The import mode chosen by the user decides whether an existing record blocks the row or
        // may be overwritten.
        String importType = (String)ctx.getOption().get("importtype");

        // 步骤1.6 校验 对应单据是否已存在， 根据引入类型做判断
        String companyNumber = getBasedataNumber(data, "company");

        String employeeNumber = getBasedataNumber(data, "employee");

        String currencyNumber = getBasedataNumber(data, "currency");

        String year = data.getData().getString("dateyear");

        // The duplicate key is the five codes joined directly, with no separator.
        String pk_key = companyNumber + employeeNumber + expenseItemNumber + currencyNumber + year;

        // The map holds the start index of the first row that passed with this key, and the
        // message reports that earlier row's number.
        if (null != validMap.get(pk_key)) {
            validMsg = String.format(
                    ResManager.loadKDString("第%1$s行 %2$s年, 职员%3$s在%4$s公司, 费用项目为%5$s, 币别为%6$s的报销额度数据已存在,不能新增, 请选择覆盖方式导入",
                            "PersonReimCtlImportDataOp_10", "fi-er-opplugin", new Object[0]),
                    validMap.get(pk_key), year, employeeNumber, companyNumber, expenseItemNumber, currencyNumber);
            return validMsg;
        }

        // Records whose auditstatus is '2' are left out, so they never block or receive an import.
        QFilter qFilter = QFilter.of(
                "company.number=? and employee.number=? and expenseitem.number=? and currency.number=? and dateyear=? and auditstatus != '2'",
                new Object[]{companyNumber, employeeNumber, expenseItemNumber, currencyNumber, year});
        DynamicObjectCollection reimburseAmountDOs =
                QueryServiceHelper.query("er_reimburseamount", "id,auditstatus", new QFilter[]{qFilter});

        if (reimburseAmountDOs != null) {
            // More than one live record for the same five values cannot be matched to one target,
            // so the row is refused whatever the import mode.
            if (reimburseAmountDOs.size() > 1) {
                validMsg = ResManager.loadKDString("公司+职员 +费用项目+币别+年度 查询结果不唯一, 有脏数据, 请先清理脏数据后再导入",
                        "PersonReimCtlImportDataOp_11", "fi-er-opplugin", new Object[0]);
                logger.info(String.format(
                        "公司(%s)+职员(%s)+费用项目(%s)+币别(%s)+年度(%s) 查询结果不唯一, 有脏数据, 查询结果为:%s",
                        companyNumber, employeeNumber, expenseItemNumber, currencyNumber, year,
                        SerializationUtils.toJsonString(reimburseAmountDOs)));
                return validMsg;
            } else if (reimburseAmountDOs.size() == 1) {
                // In new mode, a single existing record means the row would create a second one,
                // so it is refused.
                if (StringUtils.equals(importType, NEW)) {
                    // 新增, 并且数据库中已经存在的
                    String errorMsg =
                            String.format(ResManager.loadKDString(
                                    "%1$s年, 职员%2$s在%3$s公司, 费用项目为%4$s, 币别为%5$s的报销额度数据已存在,不能新增, 请选择覆盖方式导入",
                                    "PersonReimCtlImportDataOp_12", "fi-er-opplugin", new Object[0]),
                                    year, employeeNumber, companyNumber, expenseItemNumber, currencyNumber);
                    validMsg = errorMsg;
                    logger.info(errorMsg);
                    logger.info(String.format("%1$s%2$s",
                            ResManager.loadKDString("当前引入模式为新增, 但数据库中已经对应的额度数据, 新增失败>>>",
                                    "PersonReimCtlImportDataOp_13", "fi-er-opplugin", new Object[0]),
                            SerializationUtils.toJsonString(reimburseAmountDOs)));
                    return validMsg;
                } else {
                    // 覆盖方式, 需要看 单据覆盖方式参数
                    // 如果为false, 数据库中审核状态是已审核的不允许覆盖

                    boolean iscover = ErStdConfig.getIsCoverAuditForReimburseAmount();

                    // When the configuration forbids overwriting audited data, a record with
                    // auditstatus "1" blocks the override; other statuses may still be
                    // overwritten.
                    if (iscover == false && "1"
                            .equals(reimburseAmountDOs.get(0).getString("auditstatus"))) {
                        String errorMsg =
                                String.format(ResManager.loadKDString(
                                        "%1$s年, 职员%2$s在%3$s公司, 费用项目为%4$s, 币别为%5$s的报销额度数据状态为已审核,不允许覆盖, 请反审核后重新引入。",
                                        "PersonReimCtlImportDataOp_14", "fi-er-opplugin", new Object[0]),
                                        year, employeeNumber, companyNumber, expenseItemNumber, currencyNumber);
                        validMsg = errorMsg;
                        logger.info(errorMsg);
                        return validMsg;
                    }
                }
                // Copying the existing id into the row links it to that record through the id key
                // field returned by getDefaultKeyFields. With no match the row carries no id and
                // goes through as a new record in every mode.
                data.getData().put("id", reimburseAmountDOs.get(0).getLong("id"));
            }
        }

        // The key is recorded only after every check passes, so a failed row does not make a later
        // row with the same key look like a duplicate.
        validMap.put(pk_key,data.getStartIndex());
        return null;
    }

    /**
     * Looks up an enabled record of entityName by the field's number, ignoring its name, and
     * returns a localized message built from showName when nothing is found, or null when valid.
     */
    private String validateNumber(ImportBillData data, String fieldName, String entityName, String showName) {
        String validMsg = "";
        String number = data.getData().getJSONObject(fieldName).getString("number");
        // 查询对应编码
        QFilter qfNumber = new QFilter("number", "=", number);
        QFilter qfEnable = new QFilter("enable", "=", true);
        // 只区分编码, 名称不参与
        DynamicObject DO = QueryServiceHelper.queryOne(entityName, "id", new QFilter[]{qfNumber, qfEnable});
        // For companies an enabled bos_org row is not enough: the organisation must also have a
        // bos_org_structure entry with isfreeze false. If that second lookup fails, the company is
        // reported as missing.
        if (StringUtils.equals("bos_org", entityName) && DO != null) {
            // 如果是公司, 还需要判断是否冻结
            QFilter isFreezeFilter =
                    new QFilter("org", "=", DO.getLong("id")).and(new QFilter("isfreeze", "=", false));
            DO = QueryServiceHelper.queryOne("bos_org_structure", "id", new QFilter[]{isFreezeFilter});
        }
        if (DO == null) {
            validMsg = String.format("%1$s%2$s",
                    ResManager.loadKDString("此条数据中的", "PersonReimCtlImportDataOp_15", "fi-er-opplugin",
                            new Object[0]),
                    showName + ResManager.loadKDString("编码不存在, 请修改正确后再导入",
                            "PersonReimCtlImportDataOp_16", "fi-er-opplugin", new Object[0]));
            logger.info(
                    "此条数据中的" + showName + "编码不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        return null;
    }

    /**
     * 获取单据中 基础资料的编码
     */
    private String getBasedataNumber(ImportBillData data, String fieldName) {
        // Every base-data column in the import JSON is an object that holds its code under number.
        return data.getData().getJSONObject(fieldName).getString("number");
    }

    /**
     * The only field offered for matching overridden records is id, labelled with its localized
     * display name.
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        return Lists.newArrayList(new ComboItem(new LocaleString(
                ResManager.loadKDString("内码", "PersonReimCtlImportDataOp_17", "fi-er-opplugin",
                        new Object[0])), "id"));
    }

    /**
     * id is the default key field, which the id written into matched rows relies on.
     */
    @Override
    public String getDefaultKeyFields() {
        return "id";
    }

    @Override
    public List<String> getDefaultLockUIs() {
        // Returns a single entry, keyfields, as the default locked UI setting.
        return Lists.newArrayList(new String[]{"keyfields"});
    }
}
