/*
 * Checks payee rows during batch import and fills a default bank account name before passing the
 * rows to the base save. save walks the rows with an iterator and calls validate on each. It logs
 * and removes any row whose message is not blank, then defaults payeraccountname from the outside
 * payer name or from the employee payer's name. validate runs three checks in order: a duplicate
 * or existing default through hasDefaultPayee, that only employees may be default, and that a
 * currency is present when the organization parameter requires it. The cached parameter and the
 * set of default payer ids live on the plugin instance, so they carry over between rows and calls
 * to save on that instance.
 */
package kd.fi.er.opplugin.daily.web.importplugin;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 收款人导入插件
 */
public class ErPayeerImportDataPlugin extends BatchImportPlugin {


    @Override
    protected void importData() throws Throwable {
        super.importData();
    }

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {

        // An explicit iterator lets failing rows be removed from rowdatas during the loop, so
        // super.save receives only the rows that passed.
        Iterator<ImportBillData> iterator = rowdatas.iterator();
        while (iterator.hasNext()) {
            ImportBillData data = iterator.next();
            String errorMsg = validate(data);
            if (StringUtils.isNotBlank(errorMsg)) {
                logger.log(data.getStartIndex(), errorMsg);
                logger.fail();
                iterator.remove();
            }

            JSONObject jsonObject = data.getData();
            // 银行卡账户名给默认值
            if (jsonObject != null && StringUtils.isEmpty(jsonObject.getString("payeraccountname"))) {
                // Only a blank account name is filled. A non-employee row copies outpayer, an
                // employee row copies the name inside the payer object, and otherwise the field
                // stays empty.
                if (!Boolean.TRUE.equals(jsonObject.getBoolean("isemployee")) && StringUtils.isNotEmpty(jsonObject.getString("outpayer"))) {
                    // 外部人员取姓名
                    jsonObject.put("payeraccountname", jsonObject.get("outpayer"));
                } else if (Boolean.TRUE.equals(jsonObject.getBoolean("isemployee")) && jsonObject.getJSONObject("payer") != null && StringUtils.isNotEmpty(jsonObject.getJSONObject("payer").getString("name"))) {
                    // 员工取 员工标识 name 字段
                    jsonObject.put("payeraccountname", jsonObject.getJSONObject("payer").getString("name"));
                }
            }

        }
        return super.save(rowdatas, logger);
    }

    /**
     * Returns the first localized error message that applies, or null when the row passes. A
     * default-payee conflict is reported before the employee and currency checks.
     */
    private String validate(ImportBillData data) {
        // 校验收款人是否已经存在默认的收款信息
        if (hasDefaultPayee(data)) {
            return ResManager.loadKDString("收款人已经存在默认的收款信息，不能再设置。", "BankCardManagementPlugin_0", "fi-er-formplugin");
        }

        JSONObject jsonObject = data.getData();
        // 校验收款人非员工，默认值不能设置为默认
        if (Boolean.TRUE.equals(jsonObject.getBoolean("isdefault")) && !Boolean.TRUE.equals(jsonObject.getBoolean("isemployee"))) {
            return ResManager.loadKDString("非职员的收款信息不能设置成默认。", "BankCardManagementPlugin_1", "fi-er-formplugin");
        }

        // 校验币别，默认为系统参数设置(收款分录是否取账户币别)
        if (isgetaccountcurrency == null) {
            // The parameter is looked up once per plugin instance and reused for every later row.
            // The organization is resolved in order: the current user's company, then the user's
            // main business organization, then the request's current organization when the main
            // organization id is 0.
            Long currentUserID = CommonServiceHelper.getCurrentUserID();
            Long createOrgId = CommonServiceHelper.getCompanyIdByUserId(currentUserID);
            if (createOrgId == null) {
                // 不属于公司的员工，取主业务组织
                createOrgId = UserServiceHelper.getUserMainOrgId(currentUserID);
                if (createOrgId.floatValue() == 0) {
                    // 主业务组织也没有，取当前组织
                    createOrgId = RequestContext.get().getOrgId();
                }
            }
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(createOrgId);
        }

        // Only the value "1" makes currency mandatory. Any other value, including null, lets a row
        // through without a currency.
        if ("1".equals(isgetaccountcurrency) && jsonObject.get("currency") == null) {
            return ResManager.loadKDString("收款分录是否取账户币别值为是，请输入“币别”。", "PayeeSaveOp_0", "fi-er-opplugin");
        }

        return null;
    }


    /**
     * Ids of employees already seen as default in this import. A second default row for the same
     * employee is rejected before anything has been saved.
     */
    private Set<Long> hasDefautPayer = Sets.newHashSetWithExpectedSize(4);
    private String  isgetaccountcurrency = null;

    /**
     * Returns true only for rows flagged both isdefault and isemployee whose payer resolves to a
     * bos_user record that is a repeat in this run or already has stored default account data.
     */
    private boolean hasDefaultPayee(ImportBillData data){
        JSONObject jsonObject = data.getData();
        // 收款人为员工时，校验是否存在默认的收款信息
        if (Boolean.TRUE.equals(jsonObject.getBoolean("isdefault")) && Boolean.TRUE.equals(jsonObject.getBoolean("isemployee"))) {
            JSONObject payerInfo = jsonObject.getJSONObject("payer");
            if (payerInfo != null) {
                // importprop names the field the file used to identify the user. For example, if
                // importprop is "number", bos_user is searched by the value of payer.number.
                String importprop = payerInfo.getString("importprop");
                String importValue = payerInfo.getString(importprop);
                DynamicObject payer = QueryServiceHelper.queryOne("bos_user", "id", new QFilter[]{new QFilter(importprop, "=", importValue)}); // 获取员工真正的id
                if (payer != null) {
                    Long payerId = payer.getLong("id");
                    // Set.add returns false for an id already present, which catches a repeat
                    // within the run. The id is recorded before the stored-account check runs.
                    if (!hasDefautPayer.add(payerId)) {
                        return true;
                    }

                    // Any stored default account returned for this payer makes the row fail.
                    List<DynamicObject> otherDefaultAccountByPayerID = PayeeServiceHelper.getOtherDefaultAccountByPayerID(payerId, 0, false);
                    if (!otherDefaultAccountByPayerID.isEmpty()) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

}
