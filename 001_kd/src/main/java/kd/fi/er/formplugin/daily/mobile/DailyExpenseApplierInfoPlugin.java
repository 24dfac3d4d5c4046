/*
 * Reuses the inherited mobile applier-information behaviour unchanged for the daily expense
 * application, adding only a class-scoped logger.
 */
package kd.fi.er.formplugin.daily.mobile;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.formplugin.mobile.ApplierInfoMobPlugin;

/**
 * @title: 日常申请单经办人信息插件
 */
public class DailyExpenseApplierInfoPlugin extends ApplierInfoMobPlugin {

    private static final Log logger = LogFactory.getLog(DailyExpenseApplierInfoPlugin.class);
}
