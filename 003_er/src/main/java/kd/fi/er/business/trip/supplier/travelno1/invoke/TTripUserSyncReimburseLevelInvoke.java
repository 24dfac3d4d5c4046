/*
 * Pushes the reimbursement levels of non-part-time users to the supplier's staff-update API, in
 * batches of up to 1000 users. getInnerData only loads the last people-sync timestamp into
 * inherited fields and returns null, and batPushProcess does the work without using its argument.
 * batPushProcess splits all user ids into groups, getAllUserInfos builds "updatestaff" entries for
 * each group, keeping only users with a non-empty level, and exec posts them.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.dao.UserDao;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * TTripUserSyncReimburseLevelInvoke 专用于同步Travelno1用户的报销级别的invoke<br>
 */
public class TTripUserSyncReimburseLevelInvoke extends AbstractUserInvoke {
	private static final Log logger = LogFactory.getLog(TTripUserSyncReimburseLevelInvoke.class);

	@Override
	protected String supplier() {
		return Supplier.CHAILVYIHAO.name();
	}

	@Override
	protected Object getInnerData() {
		// Logs the request trace id so that each run can be matched in the logs.
		logger.info("商旅集成，当前正在同步报销级别："+(RequestContext.getOrCreate()!=null?RequestContext.get().getTraceId():""));
		bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncpeopletamp",
				new QFilter[]{new QFilter("number", "=", supplier())});
		lastSyncPeopleTamp = bizInfoObject.getString("lastsyncpeopletamp");
		// No data is produced at this stage, because the loading and posting all happen in
		// batPushProcess.
		return null;
	}

	private Map<String, JSONArray> getAllUserInfos(Set<Long> userIds) {
		Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
		String companyId = supplierMap.get("orationid");
		String companyName = supplierMap.get("reservedfield1");
		String systemID = supplierMap.get("reservedfield5");
		// Matches users that have a non-part-time entry and belong to this batch's id set.
		QFilter uFilter = new QFilter("entryentity.ispartjob", "=", false);//非兼职
		uFilter.and(new QFilter("id", "in", userIds));//只同步指定员工的级别
		QFilter[] qFilters = {uFilter};
		DynamicObject[] dosAlls = BusinessDataServiceHelper.load("bos_user", "id, number, name, phone, email, gender, enable, entryentity.dpt", qFilters);
		logger.info("商旅集成，共查询到用户数："+dosAlls.length);
		Map<Long, String> reimburseLevelMap = UserDao.getReimburseLevel(userIds);
		logger.info("商旅集成，报销级别数："+reimburseLevelMap.size());
		Map<String, JSONArray> dataMap = new HashMap<>();
		JSONArray updateStaffList = new JSONArray();
		// Name and department come from locale-aware helpers. Gender keeps its stored code, with
		// blank or "2" giving "0", which differs from the "1"/"0" collapse in TTripUserInvoke.
		// isNew is false, so update entries are built.
		Arrays.stream(dosAlls).filter(userChangeDO -> userChangeDO.get("number") != null).collect(Collectors.toList())
				.forEach(userChangeDO -> {
					buildNewMap(updateStaffList, userChangeDO.get("number"), getUserName(userChangeDO),
							userChangeDO.get("phone"), userChangeDO.get("email"),
							getDept(userChangeDO, "id"), getDept(userChangeDO, "name"),
							companyId, companyName, systemID,
							reimburseLevelMap.get(Long.valueOf(String.valueOf(userChangeDO.get("id")))),
							!StringUtils.isBlank(userChangeDO.getString("gender")) && !"2".equals(userChangeDO.getString("gender")) ? userChangeDO.getString("gender") : "0",
							false
					);
				});
		logger.info("商旅集成，报销级别不为空用户数："+updateStaffList.size());
		dataMap.put("updatestaff", updateStaffList);
		return dataMap;
	}

	/**
	 * Reads the first entryentity row's department. For "name" it returns the locale value, or ""
	 * when that is absent, and for other properties it returns the raw value. It returns null when
	 * there are no rows or no department.
	 */
	private Object getDept(DynamicObject dynamicObject, String property) {
		DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
		if (collection != null && collection.size() > 0) {
			DynamicObject d = collection.get(0).getDynamicObject("dpt");
			if (d != null) {
				if ("name".equals(property)) {
					ILocaleString localeString = d.getLocaleString(property);
					if (localeString != null) {
						return localeString.getLocaleValue();
					}
					return "";
				}
				return d.get(property);
			}
		}
		return null;
	}


	/**
	 * 获取国际化用户名称
	 */
	private String getUserName(DynamicObject userChangeDO) {
		// Falls back to "" when the user has no locale name.
		ILocaleString localeString = userChangeDO.getLocaleString("name");
		if (localeString != null) {
			return localeString.getLocaleValue();
		}
		return "";
	}


	/**
	 * 构建人员报文，报销级别为空时不加入列表
	 */
	private void buildNewMap(JSONArray newList, Object number, Object name, Object phone, Object email, Object dptId,
							 Object dptname, String companyId, String companyName, String systemID, String reimburseleveName,
							 String userGender, boolean isNew) {
		JSONObject newObj = new JSONObject();
		JSONObject createUserStaffInfo = new JSONObject();
		createUserStaffInfo.put("companyID", companyId);
		createUserStaffInfo.put("companyName", companyName);
		createUserStaffInfo.put("empID", number);
		createUserStaffInfo.put("name", name);
		createUserStaffInfo.put("phone", phone);
		createUserStaffInfo.put("gender", userGender);
		createUserStaffInfo.put("email", email);
		JSONArray deptInfoArray = new JSONArray();
		JSONObject deptInfoList = new JSONObject();
		deptInfoList.put("outDeptNO", dptId);
		deptInfoList.put("deptName", dptname);
		deptInfoArray.add(deptInfoList);
		JSONObject loginVoucherInfo = new JSONObject();
		loginVoucherInfo.put("empID", number);
		loginVoucherInfo.put("systemID", systemID);
		// New entries carry createUserStaffInfo and loginVoucherInfo, while update entries carry
		// only staffInfoTo and leave the voucher off.
		if (isNew) {
			newObj.put("createUserStaffInfo", createUserStaffInfo);
			newObj.put("loginVoucherInfo", loginVoucherInfo);
		} else {
			newObj.put("staffInfoTo", createUserStaffInfo);
		}
		newObj.put("deptInfoList", deptInfoArray);
		newObj.put("positionName", reimburseleveName);
		// Both a null level and an empty level keep the entry out of the list.
		if(org.apache.commons.lang.StringUtils.isNotEmpty(reimburseleveName)) {
			newList.add(newObj);
		}
	}

	@Override
	protected Object convert(Object info) {
		return info;
	}

	@Override
	protected String batPushProcess(Object data) {
		QFilter uFilter = new QFilter("entryentity.ispartjob", "=", false);
		// Loads only ids, because the full fields are read later, one batch at a time, in
		// getAllUserInfos.
		DynamicObject[] dosAlls = BusinessDataServiceHelper.load("bos_user", "id", new QFilter[]{uFilter});

		// Ceiling division by 1000. Example: 2500 ids give 2 with remainder 500, so 3 groups, and
		// 0 ids give no groups and no posts.
		int size = dosAlls.length / 1000;
		if (dosAlls.length % 1000 > 0) {
			size++;
		}
		Map<Integer, Set<Long>> map = new HashMap<Integer, Set<Long>>(size);
		for (int i = 0; i < size; i++) {
			map.put(i, new HashSet(1000));
		}
		for (int i = 0; i < dosAlls.length; i++) {
			// Position i goes to group i/1000, so positions 0–999 fill group 0 and 1000–1999 fill
			// group 1.
			int index = i / 1000;
			map.get(index).add(dosAlls[i].getLong("id"));
		}
		// Each group is built and posted separately. The method returns "200" whatever each exec
		// call reports.
		for (Set<Long> s : map.values()) {
			exec(getAllUserInfos(s));
		}
		return "200";
	}

	private String exec(Object data) {

		// Only the "updatestaff" key is posted, to the URL for modifystaffurlkey, and other keys
		// are ignored.
		Map<String, JSONArray> userJSONArrayMap = (Map<String, JSONArray>) data;
		if (userJSONArrayMap != null && userJSONArrayMap.size() > 0) {
			AtomicReference<Boolean> successflag = new AtomicReference<>(true);
			userJSONArrayMap.forEach((key, value) -> {
				String url = "";
				logger.info("调用人员同步接口: " + value.size());
				try {
					//移除级别为空的情况
					List list = ((List) value.stream().filter(e -> ((JSONObject) e).getString("positionName") != null).collect(Collectors.toList()));
					value = new JSONArray(list);
					switch (key) {
						//商旅集成，人员其他信息更新
						case "updatestaff":
							url = TripCommonUtil.getTravelNoOneApiUrl("modifystaffurlkey");
							TTripOrgAndUserInvokeUtil.postChangeData(successflag, "TTripSyncUser", value, url, tripSyncLogParam, tripSyncLogParamList);
							break;
						default:
							break;
					}
				} catch (Exception ex) {
					// Logs and rethrows, so an exception also ends the batch loop in
					// batPushProcess.
					logger.info("商旅集成，调用人员同步接口异常");
					logger.error(ex.getMessage(), ex);
					throw ex;
				}
			});
			// Reports "300" when any post cleared the shared flag, and "200" otherwise.
			String code = "300";
			if (successflag.get()) {
				code = "200";
			}
			return code;
		}
		return "200";
	}


}
