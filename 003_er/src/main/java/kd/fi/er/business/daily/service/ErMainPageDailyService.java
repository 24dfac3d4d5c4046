package kd.fi.er.business.daily.service;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 费用报销首页的二开扩展服务：由扩展注册到首页视图（视图的 getService 取得），没有注册时按标准逻辑处理
 */
public interface ErMainPageDailyService {

    /**
     * 当前用户的费用承担公司
     *
     * @param formPlugin 首页的表单插件
     * @return 费用承担公司id，取不到时为空
     */
    Long getCostCompanyId(AbstractFormPlugin formPlugin);
}
