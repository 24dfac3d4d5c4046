/*
 * Helpers for travel order records: marking an aggregated order record as confirmed, and mapping
 * an order bill type key to its localized display name.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 差旅订单相关的util类
 */
public class TripOrderUtil {

    /**
     * Loads er_allorderbill records whose orderid matches id, sets isconfirm on the first record
     * only and saves it. A null id or no matching record changes nothing.
     */
    public static void confrimAllOrder(Long id) {
        if (id == null) {
            return;
        }
        // The id is passed to the in filter as a string.
        QFilter qFilter = new QFilter("orderid", "in", String.valueOf(id));
        DynamicObject[] allDynamicObjects = BusinessDataServiceHelper.load("er_allorderbill",
                "isconfirm", new QFilter[] { qFilter });
        if (allDynamicObjects != null && allDynamicObjects.length > 0) {
            allDynamicObjects[0].set("isconfirm", true);
            SaveServiceHelper.save(new DynamicObject[] { allDynamicObjects[0] });
        }
    }

    /**
     * 根据订单类型获取对应的订单名称
     */
    public static String convertNameByOrderType(String type) {
        // Type keys outside the four cases return an empty string, and a null type makes the
        // String switch throw NullPointerException.
        String orderTitle = "";
        switch (type) {
            case "er_planebill":
                orderTitle = ResManager.loadKDString("机票", "TripOrderUtil_2", "fi-er-formplugin",
                        new Object[0]);
                break;
            case "er_trainbill":
                orderTitle = ResManager.loadKDString("火车", "TripOrderUtil_3", "fi-er-formplugin",
                        new Object[0]);
                break;
            case "er_hotelbill":
                orderTitle = ResManager.loadKDString("酒店", "TripOrderUtil_4", "fi-er-formplugin",
                        new Object[0]);
                break;
            case "er_vehiclebill":
                orderTitle = ResManager.loadKDString("用车", "TripOrderUtil_5", "fi-er-formplugin",
                        new Object[0]);
                break;
        }
        return orderTitle;
    }

}
