package kd.fi.er.formplugin.trip.checking;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 酒店、机票对账单列表插件；列表的行为都来自平台，此类的名称用作该列表的数据查询标识
 */
public class HotelAndPlaneCheckingBillList extends AbstractListPlugin {
}
