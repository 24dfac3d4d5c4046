/*
 * Blocks a new mobile form from opening when the logged-in user's base data is incomplete.
 * preOpenForm acts only on ADDNEW opens and passes the current user id to tips, which runs check
 * and cancels the open with the message it returns. check walks a fixed chain: primary position,
 * that position's department, the company derived from the department, the cost-bearing company,
 * and the base currency. It returns the localized message of the first step that fails, or null
 * when every step passes. check is public and static, so it can also be called outside the form
 * event.
 */
package kd.fi.er.formplugin.billnewcheck;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.StringUtils;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

/**
 * @Description 移动端校验当前登录用户基础数据完整性
 */
public class CheckCurrentUserInfoMobPlugin extends AbstractMobFormPlugin {
    private static final Log logger = LogFactory.getLog(CheckCurrentUserInfoMobPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Only opens in new-document status are checked; a bill opened in any other status passes
        // through untouched.
        if (e.getSource() instanceof FormShowParameter && ((FormShowParameter) e.getSource()).getStatus().
            equals(OperationStatus.ADDNEW)) {
            tips(Long.valueOf(RequestContext.get().getUserId()), e);
        }
    }
    private void tips(Long userId, PreOpenFormEventArgs e) {
        String msg = check(userId);
        // A null message means every check passed; otherwise the open is aborted and the message
        // is shown.
        if (msg != null) {
            e.setCancelMessage(msg);
            e.setCancel(true);
        }
    }

    public static String check(Long userId) {
        // 校验登录人信息完整性 
        DynamicObject user = CommonServiceHelper.getUser(userId);
        // 检查主职位信息 
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        // Primary positions are entries whose ispartjob is false. A user with no entries, or with
        // only part-time entries, fails here.
        if (userEntrys.size() == 0 || userEntrys.stream().filter(e -> !(boolean)e.get("ispartjob")).count() == 0) {
            logger.warn("登录人: {}, 主职位为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("主职位为空，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_0",
                "fi-er-formplugin", new Object[]{});
        }
        List<DynamicObject> masterJobs =
            userEntrys.stream().filter(e -> !(boolean)e.get("ispartjob")).collect(Collectors.toList());
        // Exactly one primary position is allowed. For example, two entries with ispartjob false
        // return the multiple-primary-positions message.
        if (masterJobs.size() > 1) {
            logger.warn("登录人: {}, 存在多个主职位，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("存在多个主职位，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_1",
                "fi-er-formplugin", new Object[]{});
        }
        // The break ends the loop after the first entry, so only the department of the single
        // primary position is tested. A missing department or an empty key returns the department
        // message.
        for (DynamicObject userEntry : masterJobs) {
            DynamicObject dept = userEntry.getDynamicObject("dpt");
            if (dept == null || StringUtils.isEmpty(dept.getPkValue())) {
                logger.warn("登录人: {}, 主职位为空，请联系管理员设置。", RequestContext.get().getUserId());
                return ResManager.loadKDString("申请人部门为空，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_2",
                    "fi-er-formplugin", new Object[]{});
            }
            break;
        }
        // 检查公司信息
        Long company =
            CoreBaseBillServiceHelper.initCompanyByDept((Long)((DynamicObject)masterJobs.get(0).get("dpt")).getPkValue());
        // The company is derived from the primary department found above. get(0) cannot fail here
        // because exactly one primary position remains.
        if (StringUtils.isEmpty(company)) {
            logger.warn("登录人: {}, 申请人公司为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("申请人公司为空，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_3",
                "fi-er-formplugin", new Object[]{});
        }
        // 检查费用承担公司及本位币信息
        Long costCompany =
            CoreBaseBillServiceHelper.getAccountOrgId(false, (Long)((DynamicObject)masterJobs.get(0).get("dpt")).getPkValue());
        // A cost-bearing company id of null or 0 is treated as not configured.
        if (costCompany == null || costCompany == 0) {
            logger.warn("登录人: {}, 费用承担公司为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("费用承担公司为空，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_4",
                "fi-er-formplugin", new Object[]{});
        }
        // The base currency depends on both the applicant company and the cost-bearing company, so
        // it is looked up only after both are known.
        Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(company, costCompany);
        if (currencyId == null || currencyId == 0) {
            logger.warn("登录人: {}, 本位币为空，请联系管理员设置。", RequestContext.get().getUserId());
            return ResManager.loadKDString("本位币为空，请联系管理员设置。", "CheckCurrentUserInfoMobPlugin_5",
                "fi-er-formplugin", new Object[]{});
        }
        return null;
    }

}
