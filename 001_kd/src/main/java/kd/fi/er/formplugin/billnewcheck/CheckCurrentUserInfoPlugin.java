/*
 * Stops a new bill form from opening when the logged-in user's base data is incomplete, and adds a
 * check that depends on the bill type. preOpenForm acts on ADDNEW opens. tips reads the form id
 * from the show parameter and cancels the open with whatever message check returns. check first
 * runs the ordered chain of primary position, department, company, cost-bearing company and base
 * currency. Then, when the company's account-currency parameter is "1", it requires the user's
 * default payee account to have a currency for loan and reimbursement bills. The first failing
 * step's localized message is returned; null lets the form open.
 */
package kd.fi.er.formplugin.billnewcheck;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * @Description 校验当前登录用户基础数据完整性
 */
public class CheckCurrentUserInfoPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(CheckCurrentUserInfoPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        if (e.getSource() instanceof FormShowParameter && ((FormShowParameter) e.getSource()).getStatus().
            equals(OperationStatus.ADDNEW)) {
            tips(Long.valueOf(RequestContext.get().getUserId()), e);
        }
    }

    private void tips(Long userId, PreOpenFormEventArgs e) {
        // The form id decides later whether the payee currency check applies.
        String entityId = ((FormShowParameter)e.getSource()).getFormId();
        String msg = check(userId, entityId,e);
        if (msg != null) {
            e.setCancelMessage(msg);
            e.setCancel(true);
        }
    }

    public static String check(Long userId, String entityId,PreOpenFormEventArgs preopenform) {
        // 校验登录人信息完整性
        DynamicObject user = CommonServiceHelper.getUser(userId);
        // 检查主职位信息
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        // An empty entry list and a list holding only part-time jobs (ispartjob true) both mean
        // there is no primary position.
        if (userEntrys.size() == 0 || userEntrys.stream().filter(e -> !(boolean) e.get("ispartjob")).count() == 0) {
            logger.warn("登录人: {}, 主职位为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("主职位为空，请联系管理员设置。", "CheckCurrentUserInfoPlugin_0",
                "fi-er-formplugin", new Object[]{});
        }
        List<DynamicObject> masterJobs =
            userEntrys.stream().filter(e -> !(boolean) e.get("ispartjob")).collect(Collectors.toList());
        // More than one primary position is rejected because the department, company and currency
        // below are all derived from a single one.
        if (masterJobs.size() > 1) {
            logger.warn("登录人: {}, 存在多个主职位，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("存在多个主职位，请联系管理员设置。", "CheckCurrentUserInfoPlugin_1",
                "fi-er-formplugin", new Object[]{});
        }
        // Because of the break, the loop body runs at most once and tests only the department of
        // the sole primary position.
        for (DynamicObject userEntry : masterJobs) {
            DynamicObject dept = userEntry.getDynamicObject("dpt");
            if (dept == null || StringUtils.isEmpty(dept.getPkValue())) {
                logger.warn("登录人: {}, 主职位为空，请联系管理员设置。", RequestContext.get().getUserId());
                return ResManager.loadKDString("申请人部门为空，请联系管理员设置。", "CheckCurrentUserInfoPlugin_2",
                    "fi-er-formplugin", new Object[]{});
            }
            break;
        }
        // 检查公司信息
        Long company =
            CoreBaseBillServiceHelper.initCompanyByDept((Long) ((DynamicObject) masterJobs.get(0).get("dpt")).getPkValue());
        // An empty company stops the chain before the cost-bearing company is looked up, since the
        // currency lookup below needs both.
        if (StringUtils.isEmpty(company)) {
            logger.warn("登录人: {}, 申请人公司为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("申请人公司为空，请联系管理员设置。", "CheckCurrentUserInfoPlugin_3",
                "fi-er-formplugin", new Object[]{});
        }
        // 检查费用承担公司及本位币信息
        Long costCompany = CoreBaseBillServiceHelper.getAccountOrgId(false,
            (Long) ((DynamicObject) masterJobs.get(0).get("dpt")).getPkValue());
        if (costCompany == null || costCompany == 0) {
            logger.warn("登录人: {}, 费用承担公司为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("费用承担公司为空，请联系管理员设置。", "CheckCurrentUserInfoPlugin_4",
                "fi-er-formplugin", new Object[]{});
        }
        // Both company ids feed the base currency lookup; a result of null or 0 means no base
        // currency is configured.
        Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(company, costCompany);
        if (currencyId == null || currencyId == 0) {
            logger.warn("登录人: {}, 本位币为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("本位币为空，请联系管理员设置。", "CheckCurrentUserInfoPlugin_5",
                "fi-er-formplugin", new Object[]{});
        }
        // needCheck stays true for every source except a mobile bill show parameter whose bill
        // status is not ADDNEW. In practice this limits the payee check to new bills.
        Boolean needCheck = true;
        if (preopenform.getSource() instanceof BillShowParameter) {
            needCheck = true;
            if (preopenform.getSource() instanceof MobileBillShowParameter) {
                if (!BillOperationStatus.ADDNEW.equals(((MobileBillShowParameter) preopenform.getSource()).getBillStatus())) {
                    needCheck = false;
                }
            }
        }
        //是否启用账簿币别  1 0
        String isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(company);
        // Any parameter value other than "1" skips the payee currency check entirely.
        if("1".equals(isgetaccountcurrency) && needCheck) {
	        // A trip request opened with an isloan custom parameter is checked as a daily loan
	        // bill. isloan may arrive as a String, which Boolean.valueOf parses so that "true" in
	        // any case gives true, or as a Boolean. Any other type leaves it false.
	        if ("er_tripreqbill".equals(entityId) &&
	            ((BillShowParameter) preopenform.getSource()).getCustomParams().get("isloan") != null) {
	            Boolean isloan = false;
	            if(((BillShowParameter) preopenform.getSource()).getCustomParams().get("isloan") instanceof String) {
	            	 String strisloan = (String) ((BillShowParameter) preopenform.getSource()).getCustomParams()
                         .get("isloan");
	            	 isloan= Boolean.valueOf(strisloan);
	            } else if(((BillShowParameter) preopenform.getSource()).getCustomParams().get("isloan") instanceof Boolean) {
	            	isloan = (Boolean) ((BillShowParameter) preopenform.getSource()).getCustomParams()
	                        .get("isloan");
	            }
	            if (isloan) {
	                entityId = "er_dailyloanbill";
	            }
	        } else if ("er_tripreqbill_mob".equals(entityId)) {
	            Boolean isloan =
	                (Boolean) ((BillShowParameter) preopenform.getSource()).getCustomParams().get("isloan");
	            if (isloan != null && isloan) {
	                entityId = "er_dailyloanbill";
	            }
	        }
	        // 检查收款信息中的币别信息是否维护完整
	        if (ErEntityTypeUtils.isDailyLoanBill(entityId) ||
	            ErEntityTypeUtils.isDailyReimburseBill(entityId) ||
	            ErEntityTypeUtils.isTripReimburseBill(entityId) ||
	            "er_tripreimbill_grid".equals(entityId) ||
	            "er_tripreim_grid_mb".equals(entityId)) {
	            DynamicObject payer = PayeeServiceHelper.getDefaultAccount(userId);
	            // A user with no default account passes. Only an existing account whose currency
	            // is empty blocks the open.
	            if (payer != null && payer.get("currency") == null) {
	                logger.warn("请先维护申请人默认收款信息的币别。", RequestContext.get().getUserId());
	                return ResManager.loadKDString("请先维护申请人默认收款信息的币别。", "CheckCurrentUserInfoPlugin_6",
	                    "fi-er-formplugin", new Object[]{});
	            }
	           }
	        }
        return null;
    }

}
