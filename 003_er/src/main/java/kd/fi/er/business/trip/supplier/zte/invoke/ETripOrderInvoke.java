/*
 * Receives supplier order callbacks and turns them into order models or direct updates of stored
 * plane records. process records the raw request map on the sync log and wraps it as JSON, keeping
 * the method name and parsing the data string into an array. convert expects that JSON and
 * dispatches on the method name. Hotel, domestic or international air, train and car messages go
 * through per-type converters, and each resulting model is passed to an extension hook together
 * with its source JSON. Ticket-info messages instead update saved plane orders and plane checking
 * bills, and convert returns null.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripReimUpdateOrderEntrysUtil;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.HotelOrderModel;
import kd.fi.er.business.trip.model.PlaneOrderModel;
import kd.fi.er.business.trip.model.TrainOrderModel;
import kd.fi.er.business.trip.model.VehicleOrderModel;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripCarOrderConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripHotelOrderConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripPlaneOrderConvert;
import kd.fi.er.business.trip.supplier.zte.invoke.convert.ETripTrainOrderConvert;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 商旅中兴订单回调方法类
 * 
 */
public class ETripOrderInvoke extends AbstractOrderInvoke<JSONObject>{

	private static final Log logger = LogFactory.getLog(ETripOrderInvoke.class);
	
	public ETripOrderInvoke() {
		super();
	}

	public ETripOrderInvoke(Map<String, ?> params) {
		super(params);
	}
	
	@Override
	protected String supplier(){
		return Supplier.ZHONGXING.name();
	}
	
	@Override
	protected JSONObject process(Map params) {

		logger.info("商旅集成,中兴订单,接收数据入参:" + params.toString());
		// The raw params are stored as response data before the data string is parsed, so the log
		// holds the input as received.
		tripSyncLogParam.setResponsedata(params);
		JSONObject json = new JSONObject();
		json.put("method", params.get("method"));
		// The data value must be a String holding JSON; any other type fails this cast.
		json.put("data", JSONArray.parse((String) params.get("data")));

		return json;
	}

	@Override
	protected Object convert(Object obj) throws TripException {

		JSONObject t = (JSONObject) obj;
		logger.info("商旅集成,中兴订单,转换数据入参:" + t.toJSONString());
		JSONArray billArray = t.getJSONArray("data");
		int length = billArray.size();

		List<AbstractOrderModel> details = new ArrayList<>();
		// A method name not matched here leaves details empty. A missing method makes getString
		// return null, and switching on a null String throws NullPointerException.
		switch (t.getString("method")) {
			case "hotel.syncorder":
				// The hotel converter can throw CloneNotSupportedException, which is logged and
				// rethrown unchecked.
				try {
					for (int i = 0; i < length; i++) {
						JSONObject orderJson = billArray.getJSONObject(i);
						details.addAll(ETripHotelOrderConvert.convert(orderJson));
						// The model at index i of the accumulated list is paired with the i-th
						// order JSON for the hotel extension hook.
						HotelOrderModel orderModel = (HotelOrderModel)details.get(i);
						handleHotelOrderExtCovert(orderModel, orderJson);
					}
				} catch (CloneNotSupportedException e) {
					logger.error("商旅集成,中兴订单,CloneNotSupportedException:", e);
					throw new RuntimeException(e);
				}
				break;
			case "domair.syncorder":
			// Domestic and international air messages share the plane converter and hook.
			case "intair.syncorder":
				for (int i = 0; i < length; i++) {
					JSONObject orderJson = billArray.getJSONObject(i);
					details.addAll(ETripPlaneOrderConvert.convert(orderJson));
					PlaneOrderModel orderModel = (PlaneOrderModel)details.get(i);
					handlePlaneOrderExtCovert(orderModel, orderJson);
				}
				break;
			case "train.syncorder":
				for (int i = 0; i < length; i++) {
					JSONObject orderJson = billArray.getJSONObject(i);
					details.addAll(ETripTrainOrderConvert.convert(orderJson));
					TrainOrderModel orderModel = (TrainOrderModel)details.get(i);
					handleTrainOrderExtCovert(orderModel, orderJson);
				}
				break;
			case "car.syncorder":
				for (int i = 0; i < length; i++) {
					JSONObject orderJson = billArray.getJSONObject(i);
					details.addAll(ETripCarOrderConvert.convert(orderJson));
					VehicleOrderModel orderModel = (VehicleOrderModel)details.get(i);
					handleCarOrderExtCovert(orderModel, orderJson);
				}
				break;
			case "domair.syncticketinfo":
				// Ticket-info sync writes straight to stored records, so convert returns null
				// rather than a model list.
				updateTickitInfo(t);
				return null;
		}
		return details;
	}
	
	/**
	 * 同步机票订单使用状态
	 * 
	 * @param json
	 */
	private void updateTickitInfo(JSONObject json) {
		logger.info("商旅集成,中兴订单,同步机票订单使用状态");
		JSONArray data = json.getJSONArray("data");
		// Entries are keyed by orderNum, so a duplicate orderNum keeps only the last entry in the
		// array.
		Map<String, JSONObject> tickits = new HashMap<String, JSONObject>();
		data.forEach(e -> {
			JSONObject tickit = (JSONObject)e;
			tickits.put(tickit.getString("orderNum"), tickit);
		});
		
		// 修改机票订单使用状态
		DynamicObject[] tickitsDymids = BusinessDataServiceHelper.load("er_planebill", "id", new QFilter[] {new QFilter("orderNum", "in", tickits.keySet())});
		// Only ids come from the orderNum query. Full entities are then loaded by id so they can
		// be modified and saved.
		Set<Long> ids = Stream.of(tickitsDymids).map(v -> v.getLong("id")).collect(Collectors.toSet());
		DynamicObject[] tickitsDyms = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("er_planebill"));
		for (DynamicObject tickitsDym : tickitsDyms) {
			JSONObject tickit = tickits.get(tickitsDym.getString("orderNum"));
			String ticketStatus = tickit.getString("ticketStatus");
			// The supplier's ticketStatus is copied into the ticketstatus field.
			tickitsDym.set("ticketstatus", ticketStatus);
		}
		SaveServiceHelper.save(tickitsDyms);
		// The saved orders are then passed on to the reimbursement order-entry update.
		TripReimUpdateOrderEntrysUtil.updateOrderEntrys(tickitsDyms);
		
		// 修改机票结算单使用状态
		DynamicObject[] planeCheckingDyms = BusinessDataServiceHelper.load("er_planecheckingbill", 
				"id,orderNum,ticketstatus,itinerarynum,itinerarydate,downloadlink", 
				new QFilter[] {new QFilter("orderNum", "in", tickits.keySet())});
		// Checking bills load only the listed fields, and each matched bill takes its status and
		// itinerary data from the same ticket entry as its order.
		for (DynamicObject planeCheckingDym : planeCheckingDyms) {
			String orderNum = planeCheckingDym.getString("orderNum");
			JSONObject tickit = tickits.get(orderNum);
			String ticketStatus = tickit.getString("ticketStatus");
			String handleRouteNum = tickit.getString("handleRouteNum");
			String handleRoutePrintDate = tickit.getString("handleRoutePrintDate");
			String handleRoutePath = tickit.getString("handleRoutePath");
			planeCheckingDym.set("ticketstatus", ticketStatus);
			planeCheckingDym.set("itinerarynum", handleRouteNum);
			// The print date arrives as a string and is converted with
			// TripCommonUtil.convertToDate before it is stored.
			planeCheckingDym.set("itinerarydate", TripCommonUtil.convertToDate(handleRoutePrintDate));
			planeCheckingDym.set("downloadlink", handleRoutePath);
			logger.info("商旅集成,中兴订单,机票订单改变更新结算单,orderNum:" + orderNum + ",ticketStatus:" + ticketStatus + ",handleRouteNum:"
					+ handleRouteNum + ",handleRoutePrintDate:" + handleRoutePrintDate + ",handleRoutePath:" + handleRoutePath);
		}
		SaveServiceHelper.save(planeCheckingDyms);
	}
}
