/*
 * Finds the one trip expense item that a company may use for a vehicle. The vehicle is first
 * mapped to an expense item attribute, and a single match is then required.
 */
package kd.fi.er.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.common.type.RVehicleEnum;

/**
 * 差旅费用项目服务
 */
public class TripExpenseItemServiceHelper {

    /**
     * 交通工具（行程上的 vehicle）对应的差旅费用项目属性
     */
    private static final Map<String, String> VEHICLE_ATTRIBUTE = new HashMap<>(4);

    static {
        // Only these four vehicles have an attribute; any other vehicle value leads to null.
        VEHICLE_ATTRIBUTE.put(RVehicleEnum.AIR.getValue(), ErTripExpenseItemConstant.Attribute.AirPlane.getValue());
        VEHICLE_ATTRIBUTE.put(RVehicleEnum.TRAIN.getValue(), ErTripExpenseItemConstant.Attribute.Train.getValue());
        VEHICLE_ATTRIBUTE.put(RVehicleEnum.CAR.getValue(), ErTripExpenseItemConstant.Attribute.Car.getValue());
        VEHICLE_ATTRIBUTE.put(RVehicleEnum.SHIP.getValue(), ErTripExpenseItemConstant.Attribute.Ship.getValue());
    }

    /**
     * 公司可用的、与交通工具对应的差旅费用项目：只有唯一一个启用的费用项目时返回其id，没有或有多个时返回 null
     *
     * @param companyId 公司
     * @param vehicle   交通工具
     */
    public static Long getSingleTripExpItemByCompanyAndVehicle(Long companyId, String vehicle) {
        // An unknown or null vehicle returns null without running a query.
        String attribute = VEHICLE_ATTRIBUTE.get(vehicle);
        if (attribute == null) {
            return null;
        }
        // The base data filter limits the query to items the company may use; attribute and
        // enabled state are added to it.
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem", companyId);
        filter.and(new QFilter("attribute", "=", attribute)).and(new QFilter("enable", "=", Boolean.TRUE));
        DynamicObjectCollection items = QueryServiceHelper.query("er_tripexpenseitem", "id", new QFilter[]{filter});
        // Example: two enabled items for trains give null, and so does none; exactly one gives its
        // id.
        return items.size() == 1 ? items.get(0).getLong("id") : null;
    }
}
