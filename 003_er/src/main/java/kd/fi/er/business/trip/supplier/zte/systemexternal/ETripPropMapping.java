/*
 * Static lookups that translate the supplier's codes for order type, status, seat, product,
 * vehicle class and errand kind into this system's enum or code values. Each method returns a
 * fixed default for a code it does not recognize.
 */
package kd.fi.er.business.trip.supplier.zte.systemexternal;

import java.util.Map;

import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TTripPropMapping;

/**
 * @describe : 商旅集成,中兴系统外部数据
 *                  转换为 单据数据属性值
 *                  根据数据字典来维护单据属性值
 */

public class ETripPropMapping {


    /**
     * Matching ignores case, and null or an unlisted letter falls back to O, the same result as
     * "O".
     */
    public static AbstractOrderModel.OrderType setOrderType(String orderType) {
        if ("O".equalsIgnoreCase(orderType)){
            return AbstractOrderModel.OrderType.O;
        }else if("T".equalsIgnoreCase(orderType)){
            return AbstractOrderModel.OrderType.T;
        }else if("G".equalsIgnoreCase(orderType)){
            return AbstractOrderModel.OrderType.G;
        }
        return AbstractOrderModel.OrderType.O;
    }

    /**
     * For example, "5003" gives "2", "6001" gives "7", and any other code such as "1000" gives
     * "4". The argument must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static String setOrderStatus(String orderStatus) {
        String type = null;
        switch (orderStatus) {
            case "3003":type = "1";break;
            case "5003":type = "2";break;
            case "6003":type = "3";break;
            case "5001":type = "6";break;
            case "6001":type = "7";break;
            default:type = "4";
        }
        return type;
    }

    public static String setTrainseat(String trainseat) {
        Map<String, String> seatMap = TTripPropMapping.trainSeatMap();
        // containsKey is checked first, so a code absent from the shared seat map yields "E"
        // rather than the null that get would return.
        if (!seatMap.containsKey(trainseat)) return "E";
        return seatMap.get(trainseat);
    }

    /**
     * Only "2" maps to B here, and every other value, null included, maps to A.
     */
    public static AbstractOrderModel.ProductType setProductType(String productType) {
        if ("2".equals(productType)) return AbstractOrderModel.ProductType.B;
        else return AbstractOrderModel.ProductType.A;
    }

    /**
     * The test here is the reverse of setProductType: only "1" maps to A. So for a value like "3",
     * this method returns B where setProductType returns A.
     */
    public static AbstractOrderModel.ProductType setProductType2(String productType) {
        if ("1".equals(productType)) return AbstractOrderModel.ProductType.A;
        else return AbstractOrderModel.ProductType.B;
    }
    /**
     * Names are compared ignoring case, and unknown or null vehicle classes default to A, the same
     * result as ECONOMY.
     */
    public static VehicleOrderModel.VehicleType setVehicleType(String vehicleType) {
        if ("ECONOMY".equalsIgnoreCase(vehicleType)) return VehicleOrderModel.VehicleType.A;
        else if("COMFORTABLE".equalsIgnoreCase(vehicleType)) return VehicleOrderModel.VehicleType.B;
        else if("LUXURIOUS".equalsIgnoreCase(vehicleType)) return VehicleOrderModel.VehicleType.C;
        else if("COMMERCIAL".equalsIgnoreCase(vehicleType)) return VehicleOrderModel.VehicleType.D;
        return VehicleOrderModel.VehicleType.A;
    }
    /**
     * The comparison is exact and case-sensitive: "1" gives A and anything else gives B.
     */
    public static AbstractOrderModel.OrderNatrue setOrderNatrue(String orderNatrue) {
        if ("1".equals(orderNatrue)) return AbstractOrderModel.OrderNatrue.A;
        else return AbstractOrderModel.OrderNatrue.B;
    }


}
