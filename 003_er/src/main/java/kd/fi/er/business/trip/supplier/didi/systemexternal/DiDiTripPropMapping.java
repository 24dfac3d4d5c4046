/*
 * Translates DiDi ride-hailing codes into the trip model's enums. Pay type codes go through a
 * fixed string map and are then matched against ProductType keys. Vehicle type strings pick a
 * VehicleType constant, and integer order statuses pick an OrderStatus constant. No state is kept
 * between calls, and payTypeMap builds a new map on each call.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 滴滴出行相关字段、属性等mapping
 */
public class DiDiTripPropMapping {
	
	/**
	 * 获取费用类型
	 * @param payType
	 * @return
	 */
	public static AbstractOrderModel.ProductType getPayTypeEnumByKey(String payType) {
		// The raw code is first translated through payTypeMap: for example "2" becomes "1", and
		// the loop then returns the ProductType whose getKey() equals "1". An unmapped or null
		// code gives a null value, so null is returned unless some ProductType key is itself null.
		String payTypeValue = payTypeMap().get(payType);
		
		for (AbstractOrderModel.ProductType payTypeEnum : AbstractOrderModel.ProductType.values()) {
			if(StringUtils.equals(payTypeValue, payTypeEnum.getKey())) {
				return payTypeEnum;
			}
		}
		
		return null;
	}
	
	/**
	 * 获取费用类型Mapping
	 * @return
	 */
	public static Map<String, String> payTypeMap(){
		Map<String, String> payTypeMap = new HashMap<String, String>();
		payTypeMap.put("0", "1");
		payTypeMap.put("1", "2");
		payTypeMap.put("2", "1");
		return payTypeMap;
	}
	
	/**
	 * 车辆类型mapping
	 * @param vehicleType
	 * @return
	 */
	public static VehicleOrderModel.VehicleType setVehicleType(String vehicleType){
		// equalsIgnoreCase on the literal accepts a null argument. Null and any unlisted code fall
		// through to the final return of A, the same result as "600".
		if("600".equalsIgnoreCase(vehicleType)){
			return VehicleOrderModel.VehicleType.A;
		}
		if("100".equalsIgnoreCase(vehicleType)
				||"900".equalsIgnoreCase(vehicleType)){
			return VehicleOrderModel.VehicleType.B;
		}
		if("200".equalsIgnoreCase(vehicleType)){
			return VehicleOrderModel.VehicleType.C;
		}
		if("400".equalsIgnoreCase(vehicleType)){
			return VehicleOrderModel.VehicleType.D;
		}
		return VehicleOrderModel.VehicleType.A;
	}
	
	public static VehicleOrderModel.OrderStatus setOrderStatus(int orderStatus){
		// Only 2, 3, 4 and 7 are mapped; every other status returns null, so callers must handle
		// null.
		switch(orderStatus){
		case 2:return VehicleOrderModel.OrderStatus.G;
		case 3:return VehicleOrderModel.OrderStatus.I;
		case 4:return VehicleOrderModel.OrderStatus.F;
		case 7:return VehicleOrderModel.OrderStatus.J;
		default:
			return null;
		}
	}
}
