/*
 * Base for collections of records that already exist in the system, loaded in bulk before new trip
 * data is saved. Callers add bill numbers to getReqbillFilter and user numbers to getUserFilter,
 * then call query. query loads the matching travel request bills and users and fills the three
 * lookup maps, while subclasses define save. The getters return the live collections, so additions
 * made through them are what query uses.
 */
package kd.fi.er.business.trip.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.exception.TripException;

public abstract class ExistDataModel{

	private static final Log logger = LogFactory.getLog(ExistDataModel.class);

	/**
	 * 公共信息供应商
	 */
	private String server = "";
	/**
	 * 已存在差旅申请单，key：单号
	 */
	private Map<String, DynamicObject> reqbillMapping = new HashMap<>();
	/**
	 * 收集用户
	 */
	private Map<String,DynamicObject> userMapping = new HashMap<>();
	//商旅集成
	/**
	 * 已存在订单中的出差人，key：姓名
	 */
	private Map<String,DynamicObject> travelerMapping = new HashMap<>();

	/**
	 * Bill numbers of the er_tripreqbill records that query should load; add to it before calling
	 * query.
	 */
	private Set<String> reqbillFilter = new HashSet<>();
	private Set<String> userFilter = new HashSet<>();
	/**
	 * 获取 已存在单据，填充以上属性，前提是已填充相关fileter属性
	 */
	public void query() {
		// Runs two bulk loads, one for each filter set. Each request bill is keyed by bill number,
		// and every traveler on its trip entries is keyed by name, so when two travelers share a
		// name only the last one read is kept. Users are keyed by number, and a later duplicate
		// replaces an earlier one.
		String selectFields = "billno, company, org,costcompany,costdept, currency, tripentry, tripentry.from, tripentry.to, tripentry.startdate, tripentry.enddate,tripentry.travelers";
		QFilter qFilter = new QFilter("billno", "in", this.reqbillFilter);
		DynamicObject[] reqbills = BusinessDataServiceHelper.load("er_tripreqbill", selectFields, new QFilter[]{qFilter});
		for(DynamicObject reqbill : reqbills) {
			this.reqbillMapping.put(reqbill.getString("billno"), reqbill);
			DynamicObjectCollection tripentry = reqbill.getDynamicObjectCollection("tripentry");
			for(DynamicObject trip : tripentry){
				DynamicObjectCollection travelersDyn = trip.getDynamicObjectCollection("travelers");
				// Trip entries without travelers are skipped.
				if(travelersDyn != null && travelersDyn.size() > 0){
					for(DynamicObject travelerDyn : travelersDyn){
						DynamicObject user = travelerDyn.getDynamicObject("fbasedataid");
						this.travelerMapping.put(user.getString("name"),user);
						logger.info("商旅集成,已存在数据出差人：" + user.getString("name") + "," + user.getPkValue());
					}
				}
			}
		}

		String userSelectFields = "id,number,name,entryentity.id,entryentity.position,entryentity.dpt";
		QFilter userQFilter = new QFilter("number", "in", this.userFilter);
		DynamicObject[] users = BusinessDataServiceHelper.load("bos_user",userSelectFields,new QFilter[]{userQFilter});
		for(DynamicObject user : users) {
			this.userMapping.put(user.getString("number"), user);
		}

	}

	/**
	 * 保存单据
	 */
	public abstract void save() throws TripException;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Map<String, DynamicObject> getReqbillMapping() {
		return reqbillMapping;
	}

	public Map<String, DynamicObject> getUserMapping() {
		return userMapping;
	}

	public Map<String, DynamicObject> getTravelerMapping() {
		return travelerMapping;
	}

	public Set<String> getReqbillFilter() {
		return reqbillFilter;
	}

	public Set<String> getUserFilter() {
		return userFilter;
	}
}
