/*
 * Builds a travel application for the Chailvyihao supplier from an expense trip request and posts
 * it to that supplier's API. convert decides whether there is anything to send: it builds a body
 * when a bill key is set, or when the "syncStatus" parameter is "1". convertPushBill turns the
 * bill's journeys, travelers, approver, creator and settlement org into the JSON body, and it
 * fetches a login token while doing so. batPushProcess serializes that body and posts it to the
 * approval endpoint. It records the request and response in the inherited tripSyncLogParam and
 * returns "200" only on success.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.Date;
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
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Description: 商旅集成,差旅壹号出差申请接口调用类
 *
 */
public class TTripReqbillInvoke extends AbstractTripReqBillInvoke<JSONObject> {

	private static final Log logger = LogFactory.getLog(TTripReqbillInvoke.class);

	/**
	 * A non-null pk makes convert take the push path whatever the syncStatus parameter says.
	 */
	public TTripReqbillInvoke(Object pk) {
		super(pk);
	}

	public TTripReqbillInvoke() {
		super();
	}

	@Override
	protected String supplier() {
		// The enum name is the supplier key, the same one setReqBillSettleOrg uses to read the
		// supplier's service settings.
		return Supplier.CHAILVYIHAO.name();
	}

	@Override
	protected JSONObject convert(Object value) {
		if (value == null) {
			return null;
		}
		if (pk != null) {
			// 单据唯一标识不为空，说明这是推送单据操作
			logger.info("商旅集成,差旅壹号出差申请单,单据billid为:" + pk);
			return convertPushBill(value);
		}
		// 单据唯一标识为空，说明这是处理之前未同步数据
		String syncStatus = (String) getParams().get("syncStatus");
		logger.info("商旅集成,差旅壹号出差申请单,同步的状态有:1_推送单据,2_关闭单据,3_启用单据,4_撤销单据,当前状态为:" + syncStatus);
		// Only a push builds a body; close, enable and revoke give null, which batPushProcess treats
		// as nothing to send.
		if ("1".equals(syncStatus)) {
			return convertPushBill(value);
		}
		return null;
	}

	/**
	 * One apply with a voyage per journey (stop-over legs included) and every traveler of the bill
	 * plus the applicant as staff.
	 */
	protected JSONObject convertPushBill(Object info) {
		// value must be a TripReqbillModel; anything else fails here with a ClassCastException.
		TripReqbillModel reqbill = (TripReqbillModel) info;
		logger.info("商旅集成,差旅壹号出差申请单,推送转换:" + reqbill.getBillNo());
		JSONObject bodyDataJson = new JSONObject();
		JSONArray dataArray = new JSONArray();
		JSONArray applyList = new JSONArray();
		JSONArray voyageList = new JSONArray();
		JSONArray staffList = new JSONArray();

		List<JourneyModel> journeyModelList = reqbill.getJourneyModelList();
		// Holds the employee numbers already written. Adding the applicant first means a traveler
		// with the same number is skipped. For example, applicant E01 with travelers E01 and E02
		// gives the staff list [E01 applicant, E02].
		Set<String> staffNums = new HashSet<>();
		// 申请人在前
		JSONObject applyStaff = new JSONObject();
		applyStaff.put("staffName", reqbill.getApplyEmpName());
		applyStaff.put("empID", reqbill.getApplyEmpNum());
		staffList.add(applyStaff);
		staffNums.add(reqbill.getApplyEmpNum());
		// With no journeys the voyage list stays empty, but the applicant is still sent as staff.
		if (journeyModelList != null) {
			for (JourneyModel journey : journeyModelList) {
				JSONObject voyageObject = new JSONObject();
				voyageObject.put("beginDate", TripCommonUtil.date2TimeStamp(journey.getStartDate(), "yyyy-MM-dd"));
				voyageObject.put("endDate", TripCommonUtil.date2TimeStamp(journey.getEndDate(), "yyyy-MM-dd"));
				voyageObject.put("fromCity", journey.getFromCity());
				voyageObject.put("toCity", journey.getToCity());
				voyageObject.put("travelNo", journey.getSeqNo());
				// Maps the bill's transport code to the supplier's code. Train and bus swap
				// numbers: the bill's "2" (train) becomes travelType 3.
				String[] travelType = getTravelType(journey.getTrafficTool());
				voyageObject.put("travelType", Integer.valueOf(travelType[0]));
				voyageObject.put("travelTypeName", travelType[1]);
				// Every leg is sent as one-way (0). A return trip reaches the supplier as separate
				// journeys.
				voyageObject.put("voyageType", 0);
				voyageObject.put("voyageTypeName", ResManager.loadKDString("单程", "TTripReqbillInvoke_0", "fi-er-business", new Object[0]));
				voyageList.add(voyageObject);
				// 出行人只加一次
				Set<DynamicObject> travelers = journey.getTravelers();
				if (travelers != null) {
					for (DynamicObject traveler : travelers) {
						// Set.add returns false for a number already present, so each employee
						// appears once across all journeys.
						if (staffNums.add(traveler.getString("number"))) {
							JSONObject staffObject = new JSONObject();
							staffObject.put("staffName", traveler.getString("name"));
							staffObject.put("empID", traveler.getString("number"));
							staffList.add(staffObject);
						}
					}
				}
			}
		}
		JSONObject applyObject = new JSONObject();
		applyObject.put("staffList", staffList);
		applyObject.put("voyageList", voyageList);
		// The bill always maps to exactly one apply entry, which holds every voyage and every
		// staff member.
		applyList.add(applyObject);

		// 交接人为审批人,提交人为创建人
		JSONObject handoverStaff = new JSONObject();
		handoverStaff.put("staffName", reqbill.getAduitEmpName());
		handoverStaff.put("empID", reqbill.getAduitEmpNum());
		JSONObject submitStaff = new JSONObject();
		submitStaff.put("staffName", reqbill.getCreatEmpName());
		submitStaff.put("empID", reqbill.getCreatEmpNum());

		JSONObject dataObject = new JSONObject();
		// 申请单ID
		dataObject.put("applyId", reqbill.getBillNo());
		dataObject.put("applyList", applyList);
		dataObject.put("applyPassState", 0);
		// 申请事由
		dataObject.put("applyPurpose", reqbill.getDesc());
		dataObject.put("applyReason", reqbill.getDesc());
		// 业务类型：1-出差
		dataObject.put("businessType", 1);
		dataObject.put("applyState", 1);
		// 成本公司,成本中心信息
		setReqBillSettleOrg(reqbill, dataObject);
		dataObject.put("costCenterType", 1);
		dataObject.put("handoverStaff", handoverStaff);
		dataObject.put("submitStaff", submitStaff);
		dataArray.add(dataObject);

		// 获取tocken
		try {
			// A token is fetched on every conversion. On failure, the log records the token URL
			// with status "B", and the error is rethrown with the original exception's text
			// appended to the message.
			String token = TravelNoOneSync.getLoginToken();
			bodyDataJson.put("access_token", token);
		} catch (KDBizException e) {
			tripSyncLogParam.setRequesturl(TripCommonUtil.getTravelNoOneApiUrl("tokenurlkey"));
			tripSyncLogParam.setStatus("B");
			throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s",
					ResManager.loadKDString("执行请求过程中出现异常。", "TTripReqbillInvoke_1", "fi-er-business", new Object[0]), e)));
		}
		bodyDataJson.put("data", dataArray);
		// requestId时间戳
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		bodyDataJson.put("requestid", dataFormat.format(new Date()));
		bodyDataJson.put("version", "0.0.1");
		return bodyDataJson;
	}

	/**
	 * 交通工具编码（1-飞机，2-火车，3-汽车，4-轮船，其他）转为差旅壹号的出行类型：1-飞机，2-汽车，3-火车，4-轮船，5-其他
	 */
	private String[] getTravelType(String trafficTool) {
		// An unknown or null transport code falls through to "5" (other).
		if ("1".equals(trafficTool)) {
			return new String[] {"1", ResManager.loadKDString("飞机", "TTripReqbillInvoke_2", "fi-er-business", new Object[0])};
		}
		if ("2".equals(trafficTool)) {
			return new String[] {"3", ResManager.loadKDString("火车", "TTripReqbillInvoke_3", "fi-er-business", new Object[0])};
		}
		if ("3".equals(trafficTool)) {
			return new String[] {"2", ResManager.loadKDString("汽车", "TTripReqbillInvoke_4", "fi-er-business", new Object[0])};
		}
		if ("4".equals(trafficTool)) {
			return new String[] {"4", ResManager.loadKDString("轮船", "TTripReqbillInvoke_5", "fi-er-business", new Object[0])};
		}
		return new String[] {"5", ResManager.loadKDString("其他", "TTripReqbillInvoke_6", "fi-er-business", new Object[0])};
	}

	/**
	 * Same rule as the vehicle bill: the supplier's syncreqbillsettleorg decides between the cost
	 * company and department and the applicant's, and the org switch between numbers and ids.
	 */
	private void setReqBillSettleOrg(TripReqbillModel reqbill, JSONObject dataObject) {
		// Reads the supplier's settings. A null or empty map leaves dataObject untouched.
		Map<String, String> tripInfoDynamic = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
		if (tripInfoDynamic == null || tripInfoDynamic.size() <= 0) {
			return;
		}
		String param = tripInfoDynamic.get("syncreqbillsettleorg");
		// 是否传输成本中心标志
		boolean flag = (param == null || StringUtils.isBlank(param) || "0".equalsIgnoreCase(param));
		String companyName;
		String deptName;
		// When the config is true, org numbers (text) are sent; otherwise org ids (Long) go under
		// the same two keys.
		if (TripSyncConfigUtil.getBoolean("ttrip_issyncorg_num")) {
			String companyNum;
			String deptNum;
			if (flag) {
				companyName = reqbill.getCostCompany();
				companyNum = reqbill.getCostCompanyNum();
				deptName = reqbill.getCostdept();
				deptNum = reqbill.getCostdeptNum();
			} else {
				companyName = reqbill.getCompany();
				companyNum = reqbill.getCompanyNum();
				deptName = reqbill.getDept();
				deptNum = reqbill.getDeptNum();
			}
			dataObject.put("settlementEntityCode", companyNum);
			dataObject.put("costCenterNo", deptNum);
		} else {
			Long companyId;
			Long deptId;
			if (flag) {
				companyName = reqbill.getCostCompany();
				companyId = reqbill.getCostCompanyId();
				deptName = reqbill.getCostdept();
				deptId = reqbill.getCostdeptId();
			} else {
				companyName = reqbill.getCompany();
				companyId = reqbill.getCompanyId();
				deptName = reqbill.getDept();
				deptId = reqbill.getDeptId();
			}
			dataObject.put("settlementEntityCode", companyId);
			dataObject.put("costCenterNo", deptId);
		}
		// The names are written in both branches, so they follow the same cost-versus-applicant
		// choice as the codes.
		dataObject.put("settlementEntityName", companyName);
		dataObject.put("costCenterName", deptName);
	}

	/**
	 * Posts the apply; only an explicit "successful": true counts as success ("200").
	 */
	@Override
	protected String batPushProcess(Object value) {
		// A null from convert (a close, enable or revoke status) sends nothing and returns null.
		if (value == null) {
			return null;
		}
		// With circular-reference detection off, fastjson writes repeated objects out in full
		// instead of as "$ref" references, which the remote API could not read.
		String jsonStr = JSON.toJSONString(value, new SerializerFeature[] {SerializerFeature.DisableCircularReferenceDetect});
		String url = TripCommonUtil.getTravelNoOneApiUrl("addTravelApproval");
		// The log parameters are filled before the post, so they already hold the request if the
		// post fails.
		tripSyncLogParam.setRequestdata(value);
		tripSyncLogParam.setRequesturl(url);
		String result = HttpServiceHelper.PostData(url, jsonStr);
		tripSyncLogParam.setResponsedata(result);
		logger.info("商旅集成,差旅壹号出差申请单,requestJson:" + jsonStr + ",responseJson:" + result);
		JSONObject jsonObject = JSONObject.parseObject(result);
		// getBoolean gives null for a missing key, and Boolean.TRUE.equals treats that as failure
		// without throwing.
		if (jsonObject != null && Boolean.TRUE.equals(jsonObject.getBoolean("successful"))) {
			return "200";
		}
		return null;
	}
}
