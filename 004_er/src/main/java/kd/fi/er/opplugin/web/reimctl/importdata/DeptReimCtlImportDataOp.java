/*
 * Validates each row of a department reimbursement-quota import, then passes only the rows that
 * pass to the platform's batch save. save runs validBillData on each row and drops any row that
 * fails, after logging its message against the row's start index. validBillData checks the expense
 * item, department and currency, and checks or derives the period amounts according to the item's
 * control method. It then fills in the company and decides whether the row creates a record or
 * overwrites an existing one by setting its id. A map shared across one save call stops the same
 * department, item, currency and year from being accepted twice in a batch.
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
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.OrgServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

public class DeptReimCtlImportDataOp extends BatchImportPlugin {

    /**
     * Server log for rejected rows. Inside save, the ImportLogger parameter of the same name
     * shadows it, so there logger means the import result log.
     */
    private static final Log logger = LogFactory.getLog(DeptReimCtlImportDataOp.class);

    /**
     * Values of the importtype option. validBillData compares only against NEW, and any other
     * value takes the overwrite path when a matching record exists.
     */
    public static final String NEW = "new";

    public static final String OVERRIDE = "override";

    public static final String OVERRIDE_NEW = "overridenew";

    @Override
	public ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
		HashMap<String, Integer> validMap = new HashMap<>();// 已通过校验的数据键及其行号，用于判断重复
		for (Iterator<ImportBillData> it = rowdatas.iterator(); it.hasNext();) {
			ImportBillData data = it.next();
			String validMsg = validBillData(data, validMap); // 进行业务数据校验
			if (StringUtils.isNotBlank(validMsg)) {
				// 添加日志至导入结果，参数为导入结果的行号，和错误提示信息
				logger.log(data.getStartIndex(), validMsg);
				logger.fail();

				it.remove();// 从集合移除对象，避免保存
			}
		}
		// Removed rows never reach the save. If every row fails, an empty list is passed on.
		return super.save(rowdatas, logger);
	}

    /**
     * 进行业务数据校验
     *
     * @return 校验失败的提示信息, 校验通过时为null
     */
    private String validBillData(ImportBillData data, HashMap<String, Integer> validMap) {
        String validMsg = "";

        // 根据费用项目编码查找对应的费用项目
        String expenseItemNumber = data.getData().getJSONObject("expenseitem").getString("number");
        QFilter qfNumber = new QFilter("number", "=", expenseItemNumber);
        QFilter qfEnable = new QFilter("enable", "=", true);
        // Only an enabled item with this number counts. Its id and both control fields are read
        // later, so this lookup must run before every other check.
        DynamicObject expenseItemDO = QueryServiceHelper.queryOne("er_expenseitemedit", "id,reimburseamountctlmethod,isreimburseamountctl",
                new QFilter[] { qfNumber, qfEnable });
        if (expenseItemDO == null) {
            validMsg = ResManager.loadKDString("此条数据中的费用项目在系统中不存在或不可用, 请修改费用项目编码", "DeptReimCtlImportDataOp_0", "fi-er-opplugin");
            logger.info("对应的费用项目不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        } else if (!"2".equals(expenseItemDO.getString("isreimburseamountctl"))) {
            validMsg = ResManager.loadKDString("此条数据中的费用项目不是部门额度控制", "DeptReimCtlImportDataOp_1", "fi-er-opplugin");
            logger.info("费用项目不是部门额度控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }

        // 根据部门编码查找对应的部门
        validMsg = validateNumber(data, "dept", "bos_org", ResManager.loadKDString("部门", "DeptReimCtlImportDataOp_2", "fi-er-opplugin"));
        if (validMsg != null) {
            return validMsg;
        }

        // 根据币别编码查找对应的币别
        validMsg = validateNumber(data, "currency", "bd_currency", ResManager.loadKDString("币别", "DeptReimCtlImportDataOp_3", "fi-er-opplugin"));
        if (validMsg != null) {
            return validMsg;
        }

        // 进行费用项目控制方式 && 各期间额度校验
        String ctrlMethod = expenseItemDO.getString("reimburseamountctlmethod");
        // The period rules depend on the control method. Yearly rows must not carry month columns
        // and keep the total from the file. Monthly, accumulative and quarterly rows must carry
        // their period columns and have totalamount recomputed from them. Any other method skips
        // these checks entirely.
        if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Yearly.getValue())) {
            // The presence of month1 marks the monthly template, so a yearly item imported with it
            // is rejected.
            if (data.getData().containsKey("month1")) {
                validMsg = ResManager.loadKDString("此条费用项目为按年控制, 请使用<额度表维护(按年控制)>模板引入", "DeptReimCtlImportDataOp_4", "fi-er-opplugin");
                logger.info("按年控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
            // Only this branch reads the total from the file, so it must be present and numeric.
            // If it is missing or not a number, the row is rejected.
            BigDecimal totalAmount;
            try {
                totalAmount = new BigDecimal(StringUtils.defaultString(data.getData().getString("totalamount")));
            } catch (NumberFormatException e) {
                validMsg = ResManager.loadKDString("总额度必须填写为数字", "DeptReimCtlImportDataOp_19", "fi-er-opplugin");
                return validMsg;
            }
            // Zero is accepted, and only a total below zero fails.
            if (totalAmount.compareTo(BigDecimal.ZERO) < 0) {
                validMsg = ResManager.loadKDString("总额度不能为负数", "DeptReimCtlImportDataOp_5", "fi-er-opplugin");
                return validMsg;
            }
        } else if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Monthly.getValue()) ||
                StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Accumulative.getValue())) {
            if (data.getData().containsKey("month1")) {
                // Missing or null months count as zero. For example, month1=100, month2=200 and
                // the rest blank give totalamount "300", which replaces any total the file held.
                BigDecimal totalAmount = BigDecimal.ZERO;
                for (int i = 1; i <= 12; i++) {
                    Object monthAmount = data.getData().getOrDefault("month" + i, BigDecimal.ZERO);
                    totalAmount = totalAmount.add((monthAmount != null) ? new BigDecimal(monthAmount.toString()) : BigDecimal.ZERO);
                }
                data.getData().put("totalamount", totalAmount.toString());
                // Negatives are checked only after the total has been written, but a negative
                // month still rejects the row. The message is prefixed with the key, for example
                // "month3".
                for (int i = 1; i <= 12; i++) {
                    String name = "month" + i;
                    Object monthAmount = data.getData().getOrDefault(name, BigDecimal.ZERO);
                    BigDecimal amount = (monthAmount != null) ? new BigDecimal(monthAmount.toString()) : BigDecimal.ZERO;
                    if (amount.compareTo(BigDecimal.ZERO) < 0) {
                        validMsg = String.format("%1$s%2$s",
                                name,
                                ResManager.loadKDString("额度不能为负数", "DeptReimCtlImportDataOp_7", "fi-er-opplugin"));
                        return validMsg;
                    }
                }
            } else {
                validMsg = ResManager.loadKDString("此条费用项目为按月/累积控制, 请使用<额度表维护>模板引入", "DeptReimCtlImportDataOp_6", "fi-er-opplugin");
                logger.info("按月/累积控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
        } else if (StringUtils.equals(ctrlMethod, ErExpenseItemConstant.ReimburseAmountCtlMethod.Quarterly.getValue())) {
            // The presence of quarter1 marks the quarterly template. Without it, the row is
            // rejected.
            if (data.getData().containsKey("quarter1")) {
                BigDecimal totalAmount = BigDecimal.ZERO;
                for (int i = 1; i <= 4; i++) {
                    // A blank quarter cell counts as zero. Each quarter is checked
                    // before it is added, so the first negative quarter stops the row before the
                    // total is written.
                    BigDecimal rawAmount = data.getData().getBigDecimal("quarter" + i);
                    if (rawAmount == null) {
                        rawAmount = BigDecimal.ZERO;
                    }
                    if (rawAmount.compareTo(BigDecimal.ZERO) < 0) {
                        validMsg = String.format("%1$s%2$s%3$s",
                                "quarter",
                                i,
                                ResManager.loadKDString("额度不能为负数", "DeptReimCtlImportDataOp_7", "fi-er-opplugin"));
                        return validMsg;
                    }
                    totalAmount = totalAmount.add(rawAmount);
                }
                // For example, quarters 10, 20, blank and 5 give totalamount "35".
                data.getData().put("totalamount", totalAmount.toString());
            } else {
                validMsg = ResManager.loadKDString("此条费用项目为按季控制, 请使用<额度表维护(按季控制)>模板引入", "DeptReimCtlImportDataOp_8", "fi-er-opplugin");
                logger.info("按季控制, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
                return validMsg;
            }
        }

        // 校验数据中是否存在重复数据
        String importType = (String) ctx.getOption().get("importtype");
        String deptNumber = getBasedataNumber(data, "dept");
        String currencyNumber = getBasedataNumber(data, "currency");
        String year = data.getData().getString("dateyear");

        // The key joins the four numbers with no separator. The map value is the start index of
        // the first accepted row with that key, and it is shown in the duplicate message.
        String pk_key = deptNumber + expenseItemNumber + currencyNumber + year;
        // Only a row that passed every check reaches the put at the end, so a rejected earlier row
        // does not block a later one with the same key.
        if (null != validMap.get(pk_key)) {
            validMsg = String.format(ResManager.loadKDString("第%1$s行 %2$s年, %3$s部门, 费用项目为%4$s, 币别为%5$s的报销额度数据已存在,不能新增, 请选择覆盖方式导入",
                    "DeptReimCtlImportDataOp_9", "fi-er-opplugin"), validMap.get(pk_key), year, deptNumber, expenseItemNumber, currencyNumber);
            return validMsg;
        }

        QFilter qfDeptNumber = new QFilter("number", "=", deptNumber);
        QFilter qfDeptEnable = new QFilter("enable", "=", true);
        DynamicObject deptDO = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id", new QFilter[] { qfDeptNumber, qfDeptEnable });
        ErCommonUtils.getPk(deptDO);
        // 获取部门所属公司
        DynamicObject companyDO = OrgServiceHelper.getCompanyBy(ErCommonUtils.getPk(deptDO));
        if(null == companyDO){
            validMsg = String.format(ResManager.loadKDString("%s部门没有找到其上级公司","DeptReimCtlImportDataOp_10", "fi-er-opplugin"),deptNumber);
            return validMsg;
        }
        Long companyId = ErCommonUtils.getPk(companyDO);
        data.getData().get("dept");
        // The company is written as number-based import data (importprop "number") with its name
        // alongside, so the field is resolved by number like the other base-data fields.
        JSONObject company = new JSONObject();
        company.put("importprop", "number");
        company.put("number", companyDO.getString("number"));
        company.put("name", companyDO.getLocaleString("name").toString());
        data.getData().put("company", company);

        // 获取核算组织, 校验费用项目是否在其使用范围内
        Long accountOrgId = CoreBaseBillServiceHelper.getAccountOrgId(companyId, true);
        // The expense item passes only if the accounting organisation's base-data filter, combined
        // with the item's id, still finds a record.
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", accountOrgId);
        DynamicObject single = QueryServiceHelper.queryOne("er_expenseitemedit", "id", new QFilter[] {baseDataFilter,
                QFilter.of("id = ?", expenseItemDO.getLong("id"))});
        if(null==single){
            String msg=ResManager.loadKDString("费用项目:%s不在当前组织使用范围内。","DeptReimCtlImportDataOp_11", "fi-er-opplugin");
            return String.format(msg, expenseItemNumber);
        }

        // 到数据库中按照四个属性(部门, 费用项目, 币别, 年度)查询
        QFilter qFilter = QFilter.of("dept.number=? and expenseitem.number=? and currency.number=? and dateyear=? and auditstatus != '2'",
                new Object[]{deptNumber, expenseItemNumber, currencyNumber, year});
        DynamicObjectCollection reimburseAmountDOs = QueryServiceHelper.query("er_dept_reimctl",
                        "id,auditstatus", new QFilter[]{qFilter});
        // When nothing matches, the row gets no id and is treated as new in every import mode.
        if (reimburseAmountDOs != null) {
            // More than one match means the four fields do not identify a single record, so the
            // row is rejected rather than guessing which record to overwrite.
            if (reimburseAmountDOs.size() > 1) {
                validMsg = ResManager.loadKDString("部门+费用项目+币别+年度 查询结果不唯一, 有脏数据, 请先清理脏数据后再导入",
                        "DeptReimCtlImportDataOp_12", "fi-er-opplugin");
                logger.info(String.format("部门(%s)+费用项目(%s)+币别(%s)+年度(%s) 查询结果不唯一, 有脏数据, 查询结果为:%s",
                        deptNumber, expenseItemNumber, currencyNumber, year, SerializationUtils.toJsonString(reimburseAmountDOs)));
                return validMsg;
            } else if (reimburseAmountDOs.size() == 1) {
                // 新增
                if (StringUtils.equals(importType, DeptReimCtlImportDataOp.NEW)) {
                    String errorMsg = String.format(
                            ResManager.loadKDString("%1$s年, %2$s部门, 费用项目为%3$s, 币别为%4$s的报销额度数据已存在,不能新增, 请选择覆盖方式导入",
                                    "DeptReimCtlImportDataOp_13", "fi-er-opplugin"),
                            year, deptNumber, expenseItemNumber, currencyNumber);
                    validMsg = errorMsg;
                    logger.info(errorMsg);
                    logger.info(String.format("%1$s%2$s", ResManager.loadKDString("当前引入模式为新增, 但数据库中已经对应的额度数据, 新增失败>>>",
                            "DeptReimCtlImportDataOp_14", "fi-er-opplugin"), SerializationUtils.toJsonString(reimburseAmountDOs)));
                    return validMsg;
                } else {
                    // 启用参数<覆盖.已审核额度>
                    boolean iscover = ErStdConfig.getIsCoverAuditForReimburseAmount();
                    if(!iscover && "1".equals(reimburseAmountDOs.get(0).getString("auditstatus"))){
                        String errorMsg = String.format(
                                ResManager.loadKDString("%1$s年, %2$s部门, 费用项目为%3$s, 币别为%4$s的报销额度数据状态为已审核,不允许覆盖, 请反审核后重新引入。",
                                        "DeptReimCtlImportDataOp_15", "fi-er-opplugin"),
                                year, deptNumber, expenseItemNumber, currencyNumber);
                        validMsg = errorMsg;
                        logger.info(errorMsg);
                        return validMsg;
                    }

                    // 覆盖已有数据
                    data.getData().put("id", reimburseAmountDOs.get(0).getLong("id"));
                }
            }
        }
        // The row is recorded only here, after every check has passed, and null signals success to
        // save.
        validMap.put(pk_key,data.getStartIndex());
        return null;
    }

    /**
     * Looks up an enabled record of entityName by the number in the fieldName JSON object. It
     * returns a message naming showName when none is found and null otherwise. For bos_org, the
     * record must also have a bos_org_structure row with isfreeze false, so a frozen department
     * gets the same not-found message.
     */
    private String validateNumber(ImportBillData data, String fieldName, String entityName, String showName) {
        String validMsg = "";
        String number = data.getData().getJSONObject(fieldName).getString("number");
        QFilter qfNumber = new QFilter("number", "=", number);
        QFilter qfEnable = new QFilter("enable", "=", true);
        DynamicObject DO = QueryServiceHelper.queryOne(entityName, "id",
                new QFilter[] { qfNumber, qfEnable });
        // Replaces DO with the structure row, so a null here also means the department is frozen
        // or has no structure entry.
        if("bos_org".equals(entityName)&&DO!=null){
            QFilter isFreezeFilter = new QFilter("org", "=", DO.getLong("id")).and(
                    "isfreeze", "=", false);
            DO =QueryServiceHelper.queryOne("bos_org_structure", "id", new QFilter[] { isFreezeFilter });
        }
        if (DO == null) {
            validMsg = String.format("%1$s%2$s%3$s",
                    ResManager.loadKDString("此条数据中的", "DeptReimCtlImportDataOp_16", "fi-er-opplugin"),
                    showName,
                    ResManager.loadKDString("编码不存在, 请修改正确后再导入", "DeptReimCtlImportDataOp_17", "fi-er-opplugin"));
            logger.info("此条数据中的" + showName + "编码不存在, 这条数据导入失败:" + JSONObject.toJSONString(data.getData()));
            return validMsg;
        }
        return null;
    }

    /**
     * @param data
     * @param fieldName 要获取code的字段名称
     * @return 字段编码
     */
    private String getBasedataNumber(ImportBillData data, String fieldName) {
        // Reads the number property of the field's JSON object, the same value validateNumber
        // already checked for dept and currency.
        JSONObject basedataObj = data.getData().getJSONObject(fieldName);
        String number = basedataObj.getString("number");
        return number;
    }

    /**
     * <h2>设置覆盖字段</h2>
     * 当导入方式选择了按部分字段覆盖导入时，可供选择的覆盖字段，这里将ID字段加入。
     *
     * @return 可供覆盖的字段列表
     */
    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        // Offers id as the only choice when overwriting by selected fields.
        return Lists.newArrayList(new ComboItem[] { new ComboItem(
                new LocaleString(ResManager.loadKDString("内码", "DeptReimCtlImportDataOp_18", "fi-er-opplugin")), "id") });
    }

    /**
     * <h2>设置用户可选覆盖字段的默认值</h2>
     * 这里设置默认值为id
     * 
     * @return 默认的覆盖字段标识名
     */
    @Override
    public String getDefaultKeyFields() {
        // Matches the id that validBillData writes into rows that correspond to an existing
        // record.
        return "id";
    }

    /**
     * <h2>设置导入界面中锁定的字段标识</h2>
     * 
     * @return 界面中锁定的字段标识
     */
    @Override
    public List<String> getDefaultLockUIs() {
        // Returns the single identifier keyfields as the locked UI entry.
        return Lists.newArrayList("keyfields");
    }

}
