package kd.fi.er.formplugin.mobile.tripstandard;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.formplugin.web.tripstandard.AbstractTripStdCtrlForCardStylePlugin;

/**
 * @desc: 移动端行程标准控制卡片样式插件
 */
public class TripStdCtrlForCardStyleMobPlugin extends AbstractTripStdCtrlForCardStylePlugin {

	//方法重写是空实现
	@Override
	protected void setTripStdShowInfo(DynamicObject entry, String attribute, int parentEntryIndex, int curEntryIndex) {

	}
}
