/*
 * Pushes organization-structure changes to the supplier as department records. getInnerData loads
 * the last sync stamp from the er_biz_info row whose number is the supplier name. It then queries
 * view-1 org rows, either the orgs listed in params or those created or modified since that stamp,
 * and maps each row to department JSON. convert passes the array through unchanged. batPushProcess
 * splits it into groups, posts each group with the zas.syncdept method and reports "200" or "300".
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractOrgInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.ETripServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

/**
 * 商旅中兴组织同步方法类
 * 
 */
public class ETripOrgInvoke extends AbstractOrgInvoke {

	private static final int BATCH = 200;

	@Override
	protected String supplier() {
		return Supplier.ZHONGXING.name();
	}

	@Override
	protected Object getInnerData() {

		// This sets the inherited bizInfoObject and lastSyncOrgTamp. queryChangeInfo reads
		// lastSyncOrgTamp, so it must run after this load.
		bizInfoObject = BusinessDataServiceHelper.loadSingle("er_biz_info", "lastsyncorgtamp",
				new QFilter[] {new QFilter("number", "=", supplier())});
		lastSyncOrgTamp = bizInfoObject.getString("lastsyncorgtamp");
		return queryChangeInfo();
	}
	
	private JSONArray queryChangeInfo() {

		Date changetime = TripCommonUtil.convertToDate(lastSyncOrgTamp);
		QFilter qFilter = new QFilter("view", "=", 1L);
		// An orgList in params replaces the time window entirely, so the listed orgs are sent
		// whatever their change time.
		if (params != null && null != params.get("orgList")) {
			qFilter.and(new QFilter("org", "in", params.get("orgList")));
		} else {
			QFilter createtimeFilter = new QFilter("createtime", ">=", changetime);
			QFilter modifytimeFilter = new QFilter("modifytime", ">=", changetime);
			// A row qualifies if it was created or modified at or after the stamp.
			QFilter timeFilter = createtimeFilter.or(modifytimeFilter);
			qFilter.and(timeFilter);
		}

		// Rows come back ordered by level.
		DynamicObjectCollection orgDOs = QueryServiceHelper.query("bos_org_structure",
				"number, org, org.id,org.name,parent, parent.id, createtime, modifytime, isfreeze", new QFilter[] {qFilter}, "level");

		JSONArray orgEntryList = new JSONArray();
		orgDOs.stream().forEach(v -> buildOrgList(orgEntryList, v));
		return orgEntryList;
	}

	private void buildOrgList(JSONArray entryList, DynamicObject v) {

		JSONObject entryObj = new JSONObject();
		// deptCode is the org id as a number, while parentDeptCode is the parent id as a string.
		entryObj.put("deptCode", v.getLong("org.id"));// 部门代码
		entryObj.put("deptName", v.getString("org.name"));// 部门名称
		entryObj.put("parentDeptCode", v.getString("parent.id"));// 上级部门

		// 冻结的组织标记为停用
		boolean isfreeze = v.getBoolean("isfreeze");
		// A frozen org is sent with enabledFlag "N", and any other org with "Y".
		String enabledFlag = isfreeze ? "N" : "Y";
		entryObj.put("enabledFlag", enabledFlag);
		entryList.add(entryObj);
	}

	@Override
	protected Object convert(Object info) {

		// The array is passed through unchanged, so batPushProcess receives the JSONArray built by
		// queryChangeInfo.
		return info;
	}

	@Override
	protected String batPushProcess(Object data) {
		
		String backCode = "200";
		JSONArray orgDataJson = (JSONArray)data;
		// A null or empty array sends nothing and returns "200".
		if(orgDataJson != null && orgDataJson.size() > 0) {
			Map<Integer, List<JSONObject>> groupPostDataMap = TripSyncConfigUtil.groupPostDataMap(orgDataJson);
			// Groups are looked up by the integer keys 0 to size minus 1.
			for (int i = 0; i < groupPostDataMap.size(); i++) {
				List<JSONObject> currentData = groupPostDataMap.get(i);

				// 请求方法
				String method = "zas.syncdept";
				String supplier = supplier();

				// The group list is turned back into a JSONArray through a JSON string, and the
				// sync log params are passed along with the request.
				String groupCode = ETripServiceUtil.syncPushOrgOrUserDataToZTE(JSONArray.parseArray(JSON.toJSONString(currentData)), 
										supplier, method, tripSyncLogParam, tripSyncLogParamList);
				// Any failed group marks the result "300", and a later group's success does not
				// set it back to "200".
				if(!"200".equals(groupCode))
					backCode = "300";
			}
		}
		
		return backCode;
	}
}
