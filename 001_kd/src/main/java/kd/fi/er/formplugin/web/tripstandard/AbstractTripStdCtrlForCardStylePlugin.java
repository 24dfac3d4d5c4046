/*
 * After new data is created, refreshes high-season days and standards for every detail row of
 * every trip row through the base class's updateAllStd.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.util.EventObject;

/**
 * 差旅标准控制卡片样式公共插件：行程卡片（行程及其费用明细）打开时按当前数据刷新全部明细的标准，
 * 之后随明细字段的变化更新标准和超标标识。PC 端、移动端和行程卡片编辑页面共用。
 */
public abstract class AbstractTripStdCtrlForCardStylePlugin extends AbstractTripStdCtrlPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.updateAllStd();
    }
}
