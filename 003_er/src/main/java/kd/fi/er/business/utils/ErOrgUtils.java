/*
 * Finds the expense-bearing company for the current user. A supplied extension service takes over
 * entirely. Otherwise the user's department is read from the user map and converted to an
 * accounting org, and a missing department or company shows an error notification on the plugin's
 * view and returns null.
 */
package kd.fi.er.business.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.service.ErMainPageDailyService;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

public class ErOrgUtils {

    private static final Log log = LogFactory.getLog(ErOrgUtils.class);

    /**
     * 存储法人组织类型编号集合
     */
    public static final List<String> COMPANY_TYPES = Arrays.asList("1", "5", "2");


    /**
     * 根据组织获取法人组织（尚未实现，始终返回空）
     */
    public static DynamicObject getCommpanyLevelOrgByOrgId(Object orgId) {
        //TODO 待实现
        return null;
    }

    /**
     * 获取当前用户的费用承担公司
     *
     * @param formPlugin        表单插件
     * @param mainPageService 二开扩展，不为空时由其获取费用承担公司
     * @return 费用承担公司id，获取不到时为空
     */
    public static Long getCostCompanyId(AbstractFormPlugin formPlugin, ErMainPageDailyService mainPageService) {
        if (mainPageService != null) {//有二开扩展时以二开扩展为准
            log.info("getCostCompanyId方法采用二开扩展的方法: " + mainPageService);
            // Its result is returned as is, including null, with no notification from this method.
            return mainPageService.getCostCompanyId(formPlugin);
        }
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        Map<String, Object> userMap = CommonServiceHelper.getUserMap(userId);
        // A null department ends the method before the accounting org lookup.
        Long deptId = ErCommonUtils.getPk(userMap.get("org"));
        if(null == deptId){
            log.info("当前用户：" + userId);
            formPlugin.getView().showErrorNotification(ResManager.loadKDString("当前用户的部门不能空。", "ErOrgUtils_0", "fi-er-business", new Object[0]));
            return null;
        }

        // The department id is converted here into the accounting org that serves as the
        // expense-bearing company.
        Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(deptId,false);
        log.info("当前用户{}, 详细的用户信息：{}, 获取的费用承担公司：{}", userId, userMap, costCompanyId);
        // Both error paths call getView, so formPlugin must have a view attached.
        if (costCompanyId == null) {
            formPlugin.getView().showErrorNotification(ResManager.loadKDString("当前用户的费用承担公司不能为空。", "ErOrgUtils_1", "fi-er-business", new Object[0]));
            return null;
        }
        return costCompanyId;
    }
}
