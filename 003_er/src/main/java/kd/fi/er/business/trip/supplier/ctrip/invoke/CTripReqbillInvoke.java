/*
 * Turns an expense trip-request model into the JSON approval body a travel supplier expects, then
 * posts it over HTTP. convert chooses the body: a bill-level call (pk set) or a syncStatus of "1"
 * builds the full push through convertPushBill, a syncStatus of "2" builds a closing body through
 * convertStatusChange, and any other status yields null. batPushProcess wraps that body, records
 * URL, request and response in the inherited tripSyncLogParam, and reports success as "200".
 * convertPushBill first asks getTripSetting for the company's control settings, whose object and
 * precomputed skip values shape the flight, hotel and car sections.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.JourneyModel;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.service.function.AbstractTripReqBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.StringUtils;

/**
 * The JSONObject type argument is the body type that convert returns and batPushProcess receives.
 */
public class CTripReqbillInvoke extends AbstractTripReqBillInvoke<JSONObject> {

	/**
	 * pk identifies a single bill; when it is non-null, convert always takes the push path
	 * whatever syncStatus says.
	 */
	public CTripReqbillInvoke(Object pk) {
		super(pk);
	}

	/**
	 * When pk stays null, convert dispatches on the syncStatus parameter from getParams() instead.
	 */
	public CTripReqbillInvoke() {
	}

	@Override
	protected String supplier() {
		// Also passed to TripCommonUtil.getTripControlSettings, so control settings are looked up
		// for this supplier only.
		return Supplier.XIECHENG.name();
	}

	private static final Log logger = LogFactory.getLog(CTripReqbillInvoke.class);

	/**
	 * Key of the boolean inside SetApprovalResult.Status that batPushProcess checks.
	 */
	private static final String SUCCESS = "Success";

	@Override
	protected JSONObject convert(Object value) {
		// 操作类型
		if(pk != null) { // 单据级
			logger.info("商旅集成,携程出差申请单,单据billid为:"+pk);
			return convertPushBill(value);
		} else {
			String syncStatus = (String) getParams().get("syncStatus");// 同步推送状态
			logger.info("商旅集成,携程出差申请单,同步的状态有:1_推送单据,2_关闭单据,3_启用单据,4_撤销单据,当前状态为:"+syncStatus);
			// Only "1" and "2" produce a body; for example "3" or "4" fall to default and return
			// null, and batPushProcess returns null for a null value without posting.
			switch (syncStatus) {
			case "1"://推送单据
				return convertPushBill(value);
			case "2":
				return convertStatusChange((TripReqbillModel) value, "2");//关闭、作废
			default:
				return null;
			}
		}
	}

	@Override
	protected String batPushProcess(Object value) {
		if (value == null) {
			return null;
		}
		JSONObject t = (JSONObject) value;
		// jsonObject to String
		JSONObject requestJson = new JSONObject();
		// The body is nested under a request key before serializing;
		// DisableCircularReferenceDetect stops fastjson from writing $ref references for objects
		// that appear more than once, such as cityCodes, which is put under both DepartCityCodes
		// and ArrivalCityCodes.
		requestJson.put("request", t);
		String jsonStr = JSON.toJSONString(requestJson,
				SerializerFeature.DisableCircularReferenceDetect);
		// 访问url、请求数据、返回结果
		String url = "https://ct.ctrip.com/switchapi/approval.svc/rest/setapproval";
		// jsonStr was serialized above, so removing Auth here only keeps credentials out of the
		// stored request log; the posted body still carries them.
		JSONObject logJson = t.clone();
		logJson.remove("Auth");
		tripSyncLogParam.setRequestdata(logJson);
		tripSyncLogParam.setRequesturl(url);

		String result = HttpServiceHelper.PostData(url, jsonStr);
		// The raw response is stored before parsing, so even a reply that cannot be parsed is
		// recorded.
		tripSyncLogParam.setResponsedata(result);

		logger.info("商旅集成,携程出差申请单,requestJson"+jsonStr + ",responseJson:"+result);
		// 解析返回结果
		JSONObject jsonObject = JSONObject.parseObject(result);
		// Success needs the whole path SetApprovalResult, Status, Success to be present and true;
		// a missing level or a false flag yields null.
		if (jsonObject != null) {
			JSONObject ApprovalJson = jsonObject
					.getJSONObject("SetApprovalResult");
			JSONObject status = ApprovalJson == null ? null : ApprovalJson.getJSONObject("Status");
			if (status != null && Boolean.TRUE.equals(status.getBoolean(SUCCESS)))
				return "200";
		}
		return null;
	}

	/**
	 * 单据级推送
	 *
	 * @param info 出差申请单模型
	 * @return
	 */
	protected JSONObject convertPushBill(Object info) {
		logger.info("商旅集成,携程出差申请单,pushConvert");
		// Any input that is not a TripReqbillModel fails here with ClassCastException.
		TripReqbillModel reqbill = (TripReqbillModel) info;
		// 请求体
		JSONObject bodyDataJson = new JSONObject();
		// 行程信息
		List<JourneyModel> journeyModelList = reqbill.getJourneyModelList();
		// 同步机票行程
		JSONArray flightEndorsementDetails = new JSONArray();
		// 同步酒店行程
		JSONArray hotelEndorsementDetails = new JSONArray();
		// 同步用车行程
		JSONArray CarQuickEndorsementDetails = new JSONArray();
		// 同步火车行程
		JSONArray TrainEndorsementDetails = new JSONArray();

		// 整单级别出行的最早出发时间与最晚到份时间
		List<Date> dates = new ArrayList<>(journeyModelList.size());

		// Dates from all journeys are pooled into one window: journeys on days 3–5 and 4–9 give
		// firstStartDate day 3 and lastEndDate day 9, and every product below uses that same
		// window.
		for (JourneyModel journeyModel : journeyModelList) {
			// 最早出发时间与最晚到达时间取值
			dates.add(journeyModel.getStartDate());
			dates.add(journeyModel.getEndDate());
		}
		// An empty journey list makes Collections.min and max throw NoSuchElementException, and a
		// null start or end date fails the comparison.
		String firstStartDate = TripCommonUtil.date2TimeStamp(Collections.min(dates), "yyyy-MM-dd");
		String lastEndDate = TripCommonUtil.date2TimeStamp(Collections.max(dates), "yyyy-MM-dd");

		// JSONObject compares by content, so a traveler on several journeys is added once;
		// passengerSet holds name and number together, while the other two sets hold one field
		// each.
		Set<JSONObject> passengerSet = new HashSet<>();
		Set<JSONObject> passengerNumSet = new HashSet<>();
		Set<JSONObject> passengerNameSet = new HashSet<>();

		Set<Long> admindivisionIDs = new HashSet<>(journeyModelList.size() * 2);
		for (int i = 0; i < journeyModelList.size(); i++) {
			JourneyModel journeyModel = journeyModelList.get(i);

			// ##############################获取行程出行人信息start####################################
			admindivisionIDs.add(journeyModel.getFromCityID());
			admindivisionIDs.add(journeyModel.getToCityID());
			// 行程出行人信息
			Set<DynamicObject> travelers = journeyModel.getTravelers();
			travelers.stream().forEach(traveler -> {
				JSONObject passengerOb = new JSONObject();
				JSONObject passengerNumOb = new JSONObject();
				JSONObject passengerNameOb = new JSONObject();
				passengerOb.put("Name", traveler.getString("name"));
				passengerOb.put("EID", traveler.getString("number"));
				passengerNameOb.put("Name", traveler.getString("name"));
				passengerNumOb.put("EID", traveler.getString("number"));
				passengerSet.add(passengerOb);
				passengerNumSet.add(passengerNumOb);
				passengerNameSet.add(passengerNameOb);
			});
		}
		// Index 0 holds codes and index 1 holds ids for every from and to city of every journey;
		// all sections below share these pooled cities instead of per-leg pairs.
		List<Set<String>> citylist = TripCityUtil.getCityCodeAndIds(admindivisionIDs);
		Set<String> cityCodes = citylist.get(0);
		Set<String> cityIds = citylist.get(1);
		String cityIdsStr = StringUtils.join(cityIds.toArray(), ",");
		logger.info("商旅集成,携程出差申请单,passengerSet:"+passengerSet+passengerNumSet);
		Map<String,Object> tripControlSettingMap = new HashMap<>();
		// The map stays empty when there is no companyId or no settings, leaving tripCtrlObject
		// null so each section falls back to fixed defaults.
		tripControlSettingMap = getTripSetting(tripControlSettingMap,reqbill.getCompanyId());
		DynamicObject tripCtrlObject = (DynamicObject) tripControlSettingMap.get("tripCtrlObject");
		// 机票行程
		JSONObject flightEndorsementDetail = new JSONObject();
		flightEndorsementDetail.put("DepartCityCodes", cityCodes);//出发城市
		flightEndorsementDetail.put("ArrivalCityCodes", cityCodes);//到达城市
		flightEndorsementDetail.put("ReturnDateBegin", firstStartDate);//机票返回开始时间
		flightEndorsementDetail.put("ReturnDateEnd", lastEndDate);//返程晚于什么时间
		flightEndorsementDetail.put("DepartDateBegin", firstStartDate);//机票出票开始时间
		flightEndorsementDetail.put("DepartDateEnd", lastEndDate);//晚于什么时间出发
		flightEndorsementDetail.put("CurrencyType", reqbill.getCurrency());//币种
		flightEndorsementDetail.put("SeatClass", 0);//机艇等级，0代表不限、1代表头等舱、2代表公务舱
		flightEndorsementDetail.put("ProductType","1");//机票类型，1是国内机票、2是国际机票

		if (tripCtrlObject != null) {
			flightEndorsementDetail.put("FlightWay", tripCtrlObject.getString("domairroundtripctrl"));//1、可预订单程、2、往返(默认)、3、忽略行程相关字段 'skipfields'
			flightEndorsementDetail
					.put("Discount", tripCtrlObject.getBigDecimal("domairdiscountctrl").toString());//折扣
			//处理出行人差异化
			String domPeopleCtr = tripCtrlObject.getString("domairtrippeoplectrl");
			// The traveler rule picks what is sent: "1" sends numbers only, "0" names only, "2"
			// names with 32 added to the precomputed skip value, and any other value sends no
			// PassengerList.
			Integer flightSkipFields = (Integer) tripControlSettingMap.get("flightSkipFields");
			if (StringUtils.isNotEmpty(domPeopleCtr) && "1".equals(domPeopleCtr)) {
				flightEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNumSet.toString()));
			} else if (StringUtils.isNotEmpty(domPeopleCtr) && "0".equals(domPeopleCtr)) {
				flightEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));

			} else if (StringUtils.isNotEmpty(domPeopleCtr) && "2".equals(domPeopleCtr)) {
				flightEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));
				flightSkipFields += 32;

			}
			flightEndorsementDetail.put("SkipFields", flightSkipFields);
		} else {
			flightEndorsementDetail.put("FlightWay", "2");//1、可预订单程、2、往返(默认)、3、忽略行程相关字段 'skipfields'
			// Without settings, neither Discount nor PassengerList is sent for flights.
			flightEndorsementDetail.put("SkipFields", 64991);//默认忽略字段
		}
		// The international entry copies every field, settings included, and changes only
		// ProductType; cloning after all edits keeps both entries identical otherwise.
		JSONObject flightEndorsementIntDetail = flightEndorsementDetail.clone();
		flightEndorsementIntDetail.put("ProductType", "2");
		flightEndorsementDetails.add(flightEndorsementDetail);
		flightEndorsementDetails.add(flightEndorsementIntDetail);
		// 酒店行程
		JSONObject hotelEndorsementDetail = new JSONObject();
		hotelEndorsementDetail.put("CheckInDateBegin", firstStartDate);//入住时间开始
		hotelEndorsementDetail.put("CheckInDateEnd", lastEndDate);//入住时间截至
		hotelEndorsementDetail.put("CheckOutDateBegin", firstStartDate);//退房时间开始
		hotelEndorsementDetail.put("CheckOutDateEnd", lastEndDate);//退房时间截至
		hotelEndorsementDetail.put("CheckInCityCodes", cityIds);//入住城市Ids
		hotelEndorsementDetail.put("CurrencyType", reqbill.getCurrency());//币种
		hotelEndorsementDetail.put("ProductType","3");//3国内，4国际

		if (tripCtrlObject != null) {
			hotelEndorsementDetail.put("MaxStarRating", tripCtrlObject.getInt("maxstarclass"));//星级上限
			hotelEndorsementDetail.put("MinStarRating", tripCtrlObject.getInt("mixstarclass"));//星级下限
			//房间数最多取8
			int dayroomcount = tripCtrlObject.getInt("dayroomcount");
			// Room count is capped at 8: a setting of 10 sends 8, while 3 sends 3.
			dayroomcount = dayroomcount >= 8 ? 8: dayroomcount;
			hotelEndorsementDetail.put("RoomCount", dayroomcount);//房间数

			//处理出行人的差异化
			String hotelPeopleCtr = tripCtrlObject.getString("hoteltrippeoplectrl");
			// Same traveler rule as flights, except option "2" adds 16 to the hotel skip value.
			Integer hotelSkipFields = (Integer) tripControlSettingMap.get("hotelSkipFields");
			if (StringUtils.isNotEmpty(hotelPeopleCtr) && "1".equals(hotelPeopleCtr)) {
				hotelEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNumSet.toString()));
			} else if (StringUtils.isNotEmpty(hotelPeopleCtr) && "0".equals(hotelPeopleCtr)) {
				hotelEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));

			} else if (StringUtils.isNotEmpty(hotelPeopleCtr) && "2".equals(hotelPeopleCtr)) {
				hotelEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));
				hotelSkipFields += 16;
			}
			hotelEndorsementDetail.put("SkipFields",hotelSkipFields);
		}else {
			//默认忽略字段
			hotelEndorsementDetail.put("SkipFields",16367);
		}
		// As with flights, the international hotel entry differs from the domestic one only in
		// ProductType "4".
		JSONObject hotelEndorsementIntDetail = hotelEndorsementDetail.clone();
		hotelEndorsementIntDetail.put("ProductType", "4");
		hotelEndorsementDetails.add(hotelEndorsementDetail);
		hotelEndorsementDetails.add(hotelEndorsementIntDetail);
		// 用车行程
		JSONObject CarQuickEndorsementDetail = new JSONObject();
		CarQuickEndorsementDetail.put("ProductType","10");//固定值10
		// Cars receive cities as one comma-joined string of ids in set iteration order, so ids 10
		// and 20 become "10,20", while other products get the set itself.
		CarQuickEndorsementDetail.put("Cities", cityIdsStr);//城市Id  String
		CarQuickEndorsementDetail.put("BeginUseDate", firstStartDate);//最早于什么时间使用
		CarQuickEndorsementDetail.put("EndUseDate", lastEndDate);//最晚于什么时间使用

		if (tripCtrlObject != null) {
			//用处理出行人的差异化
			Integer carSkipFields = (Integer) tripControlSettingMap.get("carSkipFields");
			String carPeopleCtr = tripCtrlObject.getString("cartrippeoplectrl");
			if (StringUtils.isNotEmpty(carPeopleCtr) && "1".equals(carPeopleCtr)) {
				CarQuickEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNumSet.toString()));
			} else if (StringUtils.isNotEmpty(carPeopleCtr) && "0".equals(carPeopleCtr)) {
				CarQuickEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));

			} else if (StringUtils.isNotEmpty(carPeopleCtr) && "2".equals(carPeopleCtr)) {
				CarQuickEndorsementDetail.put("PassengerList",
						com.alibaba.fastjson.JSONArray.parse(passengerNameSet.toString()));
				carSkipFields += 1;
			}
			CarQuickEndorsementDetail.put("SkipFields",carSkipFields);
		}else {
			//默认忽略字段
			CarQuickEndorsementDetail.put("SkipFields",2046);
		}
		CarQuickEndorsementDetails.add(CarQuickEndorsementDetail);
		// 火车及其他行程
		JSONObject TrainEndorsementDetail = new JSONObject();
		// ProductType为5的火车行程
		TrainEndorsementDetail.put("ProductType","5");
		// The train entry ignores control settings: it always sends passengerSet with both name
		// and number, a fixed skip value and cityIds under all four city keys.
		TrainEndorsementDetail.put("TripType","1");//1-单程往返、2-联程往返
		TrainEndorsementDetail.put("DepartDateBegin", firstStartDate);//出发时间起始
		TrainEndorsementDetail.put("DepartDateEnd", lastEndDate);//出发时间截至(不含)
		TrainEndorsementDetail.put("PassengerList", JSONArray.parse(passengerSet.toString()));//出行人列表
		TrainEndorsementDetail.put("FromCities", cityIds);//出发城市
		TrainEndorsementDetail.put("ToCities", cityIds);//到达城市
		TrainEndorsementDetail.put("ArrivalCityCodes",cityIds);
		TrainEndorsementDetail.put("DepartCityCodes", cityIds);
		TrainEndorsementDetail.put("TrainSkipFields",1792);//忽略列表
		TrainEndorsementDetails.add(TrainEndorsementDetail);

		// 查询订单的成本公司
		// 扩展字段
		JSONObject extendField = new JSONObject();
		// The cost company is sent as a single extension field named CostCenter1.
		extendField.put("FieldName", "CostCenter1");
		extendField.put("FieldValue", reqbill.getCostCompany());
		extendField.put("FieldType", "String");

		JSONArray extendFieldList = new JSONArray();
		extendFieldList.add(extendField);

		// 权限
		try {
			// On an authentication failure the sync log gets a URL and status B before a new
			// KDBizException is thrown, combining the localized message with the original
			// exception text.
			JSONObject auth =CorpSync.getAuthentification();
			bodyDataJson.put("Auth", auth);
		}catch (KDBizException e){
			tripSyncLogParam.setRequesturl("https://ct.ctrip.com/SwitchAPI/Order/Ticket");
			tripSyncLogParam.setStatus("B");
			throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s", ResManager.loadKDString("执行请求过程中出现异常。", "CTripReqbillInvoke_0", "fi-er-business"), e)));
		}
		String employeeID = reqbill.getApplyEmpNum();
		//查询携程设置单据制单人字段。 -是否同步单据制单人
		Boolean isdoc = TripSyncConfigUtil.getBoolean("ctrip_reqbill_DocumentMaker");
		// The creator is appended only when they differ from the applicant and the config flag is
		// on: applicant E001 and creator E002 give "E001,E002".
		if(!employeeID.equals(reqbill.getCreatEmpNum())//当前单据申请人 != 当前单据制单人
				&& isdoc){	//携程设置单据制单人字段。 -是否同步单据制单人 是否勾选
			employeeID += ","+reqbill.getCreatEmpNum();
		}

		bodyDataJson.put("EmployeeID",employeeID);//员工ID
		bodyDataJson.put("ApprovalNumber", reqbill.getBillNo());//外部审批单号
		// Status 1 marks the approval valid; convertStatusChange sends 0 for the same
		// ApprovalNumber to close it.
		bodyDataJson.put("Status", 1);//审批单状态  0-无效,1-有效,2-待审批
		bodyDataJson.put("FlightEndorsementDetails", flightEndorsementDetails);
		bodyDataJson.put("HotelEndorsementDetails", hotelEndorsementDetails);
		bodyDataJson.put("CarQuickEndorsementDetails", CarQuickEndorsementDetails);
		bodyDataJson.put("TrainEndorsementDetails", TrainEndorsementDetails);
		bodyDataJson.put("ExtendFieldList", extendFieldList);
		logger.info("商旅集成,携程出差申请单,bodyDataJson:"+bodyDataJson);
		return bodyDataJson;
	}

	/**
	 * 获取差旅控制设置，并计算各产品的忽略字段
	 * @param tripControlSettingMap
	 * @param orgId
	 * @return
	 */
	private Map<String,Object> getTripSetting(Map<String,Object> tripControlSettingMap,Long orgId){
		// A null orgId or missing settings returns the map unchanged, which convertPushBill reads
		// as no settings.
		if(orgId !=null){
			DynamicObject tripCtrlObject = TripCommonUtil.getTripControlSettings(orgId,supplier());
			if(tripCtrlObject != null){
				logger.info("商旅集成,携程出差申请单,tripCtrlObject != null");
				//各产品默认忽略字段
				int flightSkipFields = 64991;
				int hotelSkipFields = 16367;
				int carSkipFields = 2046;
				// The 8 is always removed; with date and city control both on, 64991 becomes
				// 64983, then 64593 after the date step, then 63553 after the city step.
				flightSkipFields-=8;
				//国内航班相关字段跳转
				String datectrl = tripCtrlObject.getString("domairdatectrl");//日期控制
				// Any value other than "0", null included, counts as enabled here and in every
				// check below.
				if(!"0".equals(datectrl)){//不为否 勾选了就可以进行默认日期控制 那就放开日期编辑
						flightSkipFields+=-2-4-128-256;//返回日期、去程日期、仓位、常客卡号
				}
				//国内航班相关字段跳转-城市
				String cityctrl = tripCtrlObject.getString("domaircityctrl");//城市控制
				if(!"0".equals(cityctrl)){//不为否 勾选了就可以进行默认城市点控制  那就放开城市编辑
					flightSkipFields+=-16-1024;//到达城市、折扣
				}
				//酒店相关字段跳转
				String hoteldatectrl = tripCtrlObject.getString("hoteldatectrl");//日期控制
				//是否勾选了日期默认控制
				if(!"0".equals(hoteldatectrl)){//不为否 勾选了就可以进行默认日期控制 那就放开日期编辑
					hotelSkipFields+=-1-2-4-8;//入住日期、退房日期
				}
				//酒店相关字段跳转-城市
				String hotelcityctrl = tripCtrlObject.getString("hotelcityctrl");//城市控制-酒店
				if(!"0".equals(hotelcityctrl)){//不为否 勾选了就可以进行默认城市点控制  那就放开城市编辑
					hotelSkipFields+=-32;//酒店城市Id
				}
				// These three subtractions always apply: with no hotel controls the value is 16367
				// - 5632 = 10735; date control takes 15 more to 10720, and city control takes 32
				// more to 10688.
				hotelSkipFields+=-4096;//带浴室
				hotelSkipFields+=-512;//酒店名称
				hotelSkipFields+=-1024;//床型
				//用车相关字段跳转-城市
				String carcityctrl = tripCtrlObject.getString("carcityctrl");//城市控制-用车
				// Car values: 2046 with no controls, 2044 with city control only, 2022 with date
				// control only, 2020 with both.
				if(!"0".equals(carcityctrl)){
					carSkipFields+=-2;//城市
				}
				String cardatectrl = tripCtrlObject.getString("cardatectrl");//日期控制-用车
				if(!"0".equals(cardatectrl)){//不为否 勾选了就可以进行默认日期控制 那就放开日期编辑
					carSkipFields+=-8-16;//开始时间
				}
				// tripCtrlObject and the three skip values are stored together, so whenever
				// convertPushBill finds a non-null settings object, its Integer casts find values.
				tripControlSettingMap.put("orgId",orgId);
				tripControlSettingMap.put("tripCtrlObject",tripCtrlObject);
				tripControlSettingMap.put("flightSkipFields",flightSkipFields);
				tripControlSettingMap.put("hotelSkipFields", hotelSkipFields);
				tripControlSettingMap.put("carSkipFields",carSkipFields);
			}
		}
		return tripControlSettingMap;
	}
	/**
	 * 关闭单据
	 *
	 * @param reqbill 出差申请单模型
	 * @param syncStatus 同步状态
	 * @return
	 */
	private JSONObject convertStatusChange(TripReqbillModel reqbill, String syncStatus) {
		// The close body carries only Auth, one flight entry, the employee and the bill number;
		// unlike convertPushBill, an authentication failure here propagates without updating the
		// sync log.
		JSONObject bodyDataJson = new JSONObject();
		JSONObject auth = CorpSync.getAuthentification();
		bodyDataJson.put("Auth", auth);

		JSONArray flightEndorsementDetails = new JSONArray();
		JSONObject flightEndorsementDetail = new JSONObject();
		flightEndorsementDetail.put("FlightWay", "2");// 飞行的方式(单程、来回)
		flightEndorsementDetail.put("ProductType", "1");
		flightEndorsementDetails.add(flightEndorsementDetail);//机票行程
		bodyDataJson.put("FlightEndorsementDetails", flightEndorsementDetails);//机票行程
		bodyDataJson.put("EmployeeID", reqbill.getApplyEmpNum());//员工ID
		bodyDataJson.put("ApprovalNumber", reqbill.getBillNo());//单据编号
		// Status 0 marks the approval invalid for the same bill number, which closes it.
		bodyDataJson.put("Status", 0);//关闭单据
		return bodyDataJson;
	}
}
