/*
 * Maps Ctrip field codes onto the order model's type, product and status values; each method is a
 * fixed lookup with a default or null for unknown codes.
 */
package kd.fi.er.business.trip.supplier.ctrip.systemexternal;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.model.AbstractOrderModel;

/**
 * 携程字段值或者枚举值映射关系
 *
 */
public class CTripPropMapping {

    /**
     * Matching ignores case, so r and R both give T.
     */
    public static AbstractOrderModel.OrderType setOrderType(String orderType) {
        if ("R".equalsIgnoreCase(orderType)) {
            return AbstractOrderModel.OrderType.T;
        } else if ("A".equalsIgnoreCase(orderType)) {
            return AbstractOrderModel.OrderType.G;
        }
        return AbstractOrderModel.OrderType.O;
    }

    /**
     * Builds a new map on each call; keys are case-sensitive and unknown codes give null.
     */
    public static Map<String, String> ctripTrainOrderStatusMap() {
        Map<String, String> orderStatusMap = new HashMap<>();
        //订单类型O出票/R退票/A改签
        orderStatusMap.put("O", "1");
        orderStatusMap.put("A", "2");
        orderStatusMap.put("R", "3");
        return orderStatusMap;
    }

    /**
     * Only the exact upper-case M gives A, unlike setOrderType, which ignores case.
     */
    public static AbstractOrderModel.ProductType setProductType(String productType) {
        if ("M".equals(productType)) {
            return AbstractOrderModel.ProductType.A;
        }
        return AbstractOrderModel.ProductType.B;
    }
}
