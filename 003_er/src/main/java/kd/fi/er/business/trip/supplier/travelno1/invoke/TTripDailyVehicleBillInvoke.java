/*
 * Turns a daily vehicle application (DailyVehicleBillModel) into a CHAILVYIHAO request body and
 * posts it. convert builds the body whenever pk is set; without pk it does so only when the
 * syncStatus parameter is "1". convertPushBill nests voyageList and staffList inside applyList and
 * that inside data, adds the settlement organisation through setReqBillSettleOrg and fetches a
 * login token. batPushProcess serialises the body, picks the URL by syncStatus and records request
 * and response on the inherited tripSyncLogParam. It then reduces the reply to "200", "300" or
 * null.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.service.function.AbstractDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Description: 商旅集成,用车申请接口调用类
 *
 */

public class TTripDailyVehicleBillInvoke extends AbstractDailyVehicleBillInvoke<JSONObject> {

	public TTripDailyVehicleBillInvoke(Object pk) {
		super(pk);
	}
	
	public TTripDailyVehicleBillInvoke() {
		super();
	}
	
	@Override
	protected String supplier() {
		return Supplier.CHAILVYIHAO.name();
	}
	
	private static final Log logger = LogFactory.getLog(TTripDailyVehicleBillInvoke.class);

	@Override
	protected JSONObject convert(Object value){
		if(pk != null){
			//单据唯一标识不为空，说明这是推送单据操作
			logger.info("商旅集成,差旅壹号用车申请单,单据billid为:"+pk);
			return convertPushBill(value);
		}else{
			//单据唯一标识为空，说明这是处理之前未同步数据
			String syncStatus = (String) getParams().get("syncStatus");
			logger.info("商旅集成,差旅壹号用车申请单,同步的状态有:1_推送单据,2_关闭单据,3_启用单据,4_撤销单据,当前状态为:"+syncStatus);
			// syncStatus must be present, because a switch on a null String throws
			// NullPointerException. Any status other than "1" yields null, and batPushProcess
			// returns null for a null body.
			switch(syncStatus){
			case "1":return convertPushBill(value);
			default:return null;
			}
		}
	}	
	
	@SuppressWarnings("unchecked")
	protected JSONObject convertPushBill(Object info) {
		// The value must be a DailyVehicleBillModel, or this cast throws ClassCastException.
		DailyVehicleBillModel reqbill = (DailyVehicleBillModel) info;
		logger.info("商旅集成,差旅壹号用车申请单,推送转换:"+reqbill.getBillNo());
		JSONObject bodyDataJson = new JSONObject();
		
		JSONArray dataArray = new JSONArray();	
		//applyList在外层
		JSONArray applyList = new JSONArray();
		
		//voyageList、staffList在内层
		JSONArray voyageList = new JSONArray();
		JSONArray staffList = new JSONArray();
		
		//data中的申请单对象
		JSONObject dataObject = new JSONObject();
		//在外层applyList对象
		JSONObject applyObject = new JSONObject();
		//交接人、提交人对象
		JSONObject handoverStaff = new JSONObject();
		JSONObject submitStaff = new JSONObject();

		
		/** 内层voyageList对象添加数据 */
		JSONObject voyageObject=new JSONObject();
		// Both dates are converted by date2TimeStamp with the pattern yyyy-MM-dd. fromCity and
		// toCity receive the same vehicle city, matching the round-trip voyageType 1 set below.
		voyageObject.put("beginDate",TripCommonUtil.date2TimeStamp(reqbill.getStartdate(), "yyyy-MM-dd"));	
		voyageObject.put("endDate",TripCommonUtil.date2TimeStamp(reqbill.getEnddate(), "yyyy-MM-dd"));	
		voyageObject.put("fromCity",reqbill.getVehiclecityName());	
		voyageObject.put("toCity",reqbill.getVehiclecityName());	
		//行程序号固定为1
		voyageObject.put("travelNo",1);
		//出行类型固定为2（汽车）
		voyageObject.put("travelType",2);
		voyageObject.put("travelTypeName",ResManager.loadKDString("汽车","TTripDailyVehicleBillInvoke_0", "fi-er-business", new Object[0]));
		voyageObject.put("voyageType", 1);
		voyageObject.put("voyageTypeName",ResManager.loadKDString("往返","TTripDailyVehicleBillInvoke_1", "fi-er-business", new Object[0]));
		voyageList.add(voyageObject);
		
		//内层staffList添加申请人
		JSONObject staffObject1 = new JSONObject();
		staffObject1.put("staffName", reqbill.getApplyEmpName());
		staffObject1.put("empID", reqbill.getApplyEmpNum());
		staffList.add(staffObject1);
		//如果创建人编码与申请人编码相同，则staffList只添加一条申请人的staffObject
		//反之，则staffList添加2条staffObject
		if(!reqbill.getCreatEmpNum().equals(reqbill.getApplyEmpNum())) {
			JSONObject staffObject2 = new JSONObject();		
			staffObject2.put("staffName", reqbill.getCreatEmpName());
			staffObject2.put("empID", reqbill.getCreatEmpNum());
			staffList.add(staffObject2);
		}
		applyObject.put("staffList", staffList);
		applyObject.put("voyageList", voyageList);
		applyList.add(applyObject);
				
		/** 填写交接人、提交人数据 */
		//交接人为审批人,提交人为创建人
		handoverStaff.put("staffName", reqbill.getAduitEmpName());
		handoverStaff.put("empID", reqbill.getAduitEmpNum());
		
		submitStaff.put("staffName", reqbill.getCreatEmpName());
		submitStaff.put("empID", reqbill.getCreatEmpNum());
		
		//外层对象添加数据
		//申请单ID
		dataObject.put("applyId", reqbill.getBillNo());	
		//行程信息
		dataObject.put("applyList", applyList);			
		dataObject.put("applyPassState", 0);
		//申请事由
		dataObject.put("applyPurpose", reqbill.getDesc());
		dataObject.put("applyReason", reqbill.getDesc());
		dataObject.put("businessType", 2);
		// Reads from cache an enabled er_trip_vehicle_setting row matching this application
		// source, the bill's vehicle type and this supplier. Without a match, travelTypeCode and
		// travelTypeName are simply absent from dataObject.
		QFilter qA = new QFilter("enable", "=", "1");
		QFilter qB = new QFilter("applysource", "=", "er_dailyvehiclebill");	
		QFilter qC = new QFilter("vehicletype", "=", (reqbill.getVehicletype()));
		QFilter qD = new QFilter("server", "=", Supplier.CHAILVYIHAO.name());
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("er_trip_vehicle_setting",
				"number,name,vehicletype", new QFilter[] { qA,qB,qC,qD });
		if (null!=dynamicObject) {
			dataObject.put("travelTypeCode", dynamicObject.getString("number"));
			dataObject.put("travelTypeName", dynamicObject.getString("name"));
		}
	
		// The remaining-use count starts at 0, against a maximum taken from the bill's vehicle
		// number.
		dataObject.put("applicationUseMaxCounts", reqbill.getVehiclenumber());	//最大使用次数	
		dataObject.put("applicationUseCount", 0);
		dataObject.put("applyState", 1);
		
		//成本公司,成本中心信息
		setReqBillSettleOrg(reqbill, dataObject);
		
		
		dataObject.put("costCenterType", 1);
		
		//交接人、提交人信息
		dataObject.put("handoverStaff",handoverStaff);
		dataObject.put("submitStaff",submitStaff);
		
		dataArray.add(dataObject);		

		
		//获取tocken
		try {
			// If the token call throws KDBizException, the log parameter records the token URL and
			// status "B". A new KDBizException is then thrown, whose message joins the localized
			// text with the original exception's string form. Other exception types propagate
			// unchanged.
			String	token = TravelNoOneSync.getLoginToken();
			bodyDataJson.put("access_token",token);
		}catch(KDBizException e) {
			tripSyncLogParam.setRequesturl(TripCommonUtil.getTravelNoOneApiUrl("tokenurlkey"));
			tripSyncLogParam.setStatus("B");
			throw new KDBizException(new ErrorCode("doPost", String.format("%1$s%2$s",
					ResManager.loadKDString("执行请求过程中出现异常。","TTripDailyVehicleBillInvoke_3", "fi-er-business", new Object[0]), e)));		
		}
		
		//内外层数据
		bodyDataJson.put("data",dataArray);
		
		//requestId时间戳		
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");	
		// The pattern produces a 17-digit string down to milliseconds, used as the requestid. A
		// new SimpleDateFormat is created on each call.
		String datestr = dataFormat.format(new Date());
		bodyDataJson.put("requestid",datestr);	
		bodyDataJson.put("version","0.0.1");

		return bodyDataJson;
	}
	
	private void setReqBillSettleOrg(DailyVehicleBillModel reqbill, JSONObject dataObject) {
		Map<String, String> tripInfoDynamic = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
		// Without service info for this supplier, none of the settlement or cost-centre name
		// fields are written.
		if (tripInfoDynamic == null || tripInfoDynamic.size() <= 0) {
			return;
		}
		String param = tripInfoDynamic.get("syncreqbillsettleorg");
		// 是否传输成本中心标志
		boolean flag = (param == null || StringUtils.isBlank(param) || "0".equalsIgnoreCase(param));
		String companyName;
		String deptName;
		// When ttrip_issyncorg_num is true the organisation numbers are sent; otherwise the Long
		// IDs go into the same settlementEntityCode and costCenterNo keys.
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
		// Both branches assign the names, so these two keys are written whichever form of code was
		// sent.
		dataObject.put("settlementEntityName", companyName);
		dataObject.put("costCenterName", deptName);
	}
	
	@Override
	protected String batPushProcess(Object value) {
		// A null body from convert means nothing is posted and no log data is recorded.
		if (value == null) {
			return null;
		}
		JSONObject t = (JSONObject) value;
		// DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
		// as $ref references.
		String jsonStr = JSON.toJSONString(t,
				new SerializerFeature[] { SerializerFeature.DisableCircularReferenceDetect });
		String url = "";
		String syncStatus = (String) getParams().get("syncStatus");
		
		// Only status "1" sets a URL; for any other status url stays empty and is passed to
		// PostData as it is.
		switch (syncStatus) {
		case "1":
			//推送
			url = TripCommonUtil.getTravelNoOneApiUrl("addCarApproval");
			break;
		default:
			break;
		}
		tripSyncLogParam.setRequestdata(value);
		tripSyncLogParam.setRequesturl(url);
		String result = HttpServiceHelper.PostData(url, jsonStr);
		tripSyncLogParam.setResponsedata(result);
		logger.info("商旅集成,差旅壹号用车申请单,requestJson:"+jsonStr+",responseJson:"+result);
		JSONObject jsonObject = JSONObject.parseObject(result);
	
		if(jsonObject != null){
			// For status "4", errcode "0" gives "200", and errcode "1" gives "200" without a
			// relateOrderList or "300" with one. Any other errcode gives null.
			if ("4".equals(syncStatus)) {
				String backCode = null;
				JSONArray relateOrderList = jsonObject.getJSONArray("relateOrderList");
				String errcode = jsonObject.getString("errcode");
				if ("0".equals(errcode)) {
					backCode = "200";
				} else if ("1".equals(errcode)) {
					if (relateOrderList == null) {
						backCode = "200";
					} else {
						backCode = "300";
					}
				}
				return backCode;
			}
			// For other statuses only a successful value of true gives "200". A false or missing
			// flag, or a null parsed reply, falls through to null.
			Boolean isSucess = jsonObject.getBoolean("successful");
			if(Boolean.TRUE.equals(isSucess)){
				return "200";
			}
		}
		
		return null;
	}
}
