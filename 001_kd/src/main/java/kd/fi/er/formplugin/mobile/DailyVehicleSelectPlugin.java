/*
 * Lets a mobile user pick one of their daily vehicle bills in status E and open the external trip
 * page for it. The static getData queries the bills of one vehicle type that the current user
 * applied for or created, drops bills outside a configured day window, and turns each remaining
 * bill into a map. showData reads such a list from the form's bills custom parameter and writes
 * one card row per map before binding. Clicking a card takes its bill id, gathers trip section
 * info for it and opens the er_externalsystem page, passing through the key custom parameter.
 */
package kd.fi.er.formplugin.mobile;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class DailyVehicleSelectPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {
	private static Log logger = LogFactory.getLog(DailyVehicleSelectPlugin.class);



	@Override
	public void registerListener(EventObject e) {
		// Row clicks on the entryentity card list go to entryRowClick, which is why this plugin
		// adds itself as listener after the base registration.
		super.registerListener(e);

		((CardEntry) this.getControl("entryentity")).addRowClickListener(this);
	}

	@Override
	public void beforeBindData(EventObject e) {

		// Rows are filled before binding so the cards show the passed bills on first render.
		showData();


	}

	private void showData() {
		FormShowParameter parameter = this.getView().getFormShowParameter();
		// Each map is read by the same keys getData puts, such as id, billNo, from and toDate.
		List<Map<String, Object>> bills = (List<Map<String, Object>>) parameter.getCustomParams().get("bills");

		// With no list or an empty one the entry is left untouched, so any rows already there
		// stay.
		if (bills == null) {
			logger.info("bills is null");
			return;
		}

		if (bills.isEmpty()) {
			logger.info("bills is empty");
			return;
		}
		IDataModel model = this.getModel();
		// Old rows are cleared first so that, after size new rows are created, row idx matches the
		// map at list position idx.
		model.deleteEntryData("entryentity");
		int size = bills.size();
		model.batchCreateNewEntryRow("entryentity", size);

		for (int idx = 0; idx < size; idx++) {

			model.setValue("billid", bills.get(idx).get("id"), idx);
			model.setValue("billNo", bills.get(idx).get("billNo"), idx);
			model.setValue("title", bills.get(idx).get("title"), idx);
			model.setValue("info", bills.get(idx).get("info"), idx);
			model.setValue("from", bills.get(idx).get("from"), idx);
			model.setValue("to", bills.get(idx).get("to"), idx);
			// 增加起止日期字段
			model.setValue("fromDate", bills.get(idx).get("fromDate"), idx);
			model.setValue("toDate", bills.get(idx).get("toDate"), idx);

		}

	}


	/**
	 * 获取当前人员下的用车申请单。
	 **/
	public static List<Map<String, Object>> getData(String vehicletype, String number) {
		// 筛选某类车
		QFilter qFilter = getFilter(vehicletype);

		// Matches the filter's user, status and vehicle type, and reads only the fields copied
		// into the maps.
		DynamicObjectCollection queryDatas = QueryServiceHelper.query("er_dailyvehiclebill",
				"id,description,billno,startdate,enddate,createtime,from,to,vehiclecity.id,vehiclecity.name", new QFilter[]{qFilter});
		logger.info("DailyVehicleSelectPlugin getFilter query value is:" + qFilter);

		// No matching bills gives an empty list, and the vehicle setting is then not loaded.
		if (queryDatas == null || queryDatas.size() == 0) {
			return new ArrayList<>(2);
		}

		//判断时间类型
		QFilter qA = new QFilter("enable", "=", "1");
		QFilter qB = new QFilter("vehicletype", "=", vehicletype);
		QFilter qC = new QFilter("server", "=", number);
		// The enabled vehicle setting for this vehicle type and server number supplies datenum,
		// the number of days the date window is widened on each side; when none is found every
		// queried bill is kept.
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
				"er_trip_vehicle_setting",
				"number,name,vehicletype,datenum", new QFilter[]{qA, qB, qC});


		List<Map<String, Object>> ret = new ArrayList<>(queryDatas.size());
		// 重组数据，把业务对象整理到hash表里，转成list对象返回给调用者。
		int len = queryDatas.size();
		for (int i = 0; i < len; i++) {
			Map<String, Object> m = new HashMap<>(9);
			DynamicObject queryData = queryDatas.get(i);
			m.put("id", queryData.get("id"));
			m.put("billNo", queryData.get("billno"));

			m.put("title", queryData.get("description"));
			Date startdate = queryData.getDate("startdate");
			logger.info("DailyVehicleSelectPlugin queryid:" + queryData.get("id") + "--querybillno:" + queryData.get("billno") + "startDate value is:" + startdate + "startDate value is togetString:" + queryData.get("startdate"));

			// info and fromDate use MM-dd while toDate uses yyyy-MM-dd, so the two dates are not
			// in the same format for callers.
			DateFormat df = new SimpleDateFormat("MM-dd");
			if (startdate != null) {
				String format = df.format(startdate);
				m.put("info", format);
				m.put("fromDate", format);
			}
			m.put("from", queryData.getString("from"));
			m.put("to", queryData.getString("to"));
			// vehiclecity_id is put into the map, but showData does not copy it into a row.
			m.put("vehiclecity_id", queryData.getLong("vehiclecity.id"));

			df = new SimpleDateFormat("yyyy-MM-dd");
			Date enddate = queryData.getDate("enddate");
			if (enddate != null) {
				m.put("toDate", df.format(enddate));
			}


			//startdate,enddate 字段与用车创建单据时间判断。
			List<Date> dates = new ArrayList<>();
			// Collections.min and max below would throw on a null element, so a bill with a
			// missing start or end date is skipped once a nonzero datenum is configured.
			dates.add(startdate);
			dates.add(enddate);

			//根据单据字段日期，判断用车创建时间是否合规。
			if (null != dynamicObject) {
				// A missing or zero datenum turns off the window check, so bills with absent dates
				// are kept as well.
				if (null != dynamicObject.get("datenum")) {
					//内部自行配置的 时间
					if (0 != dynamicObject.getInt("datenum")) {
						Integer datenum = dynamicObject.getInt("datenum");
						if (startdate == null || enddate == null) {
							continue;
						}

						Date date = new Date();
						// Example: start on day 10, end on day 12 and datenum 2 give a window from
						// day 8 to day 14; min and max keep the window ordered even when the start
						// is later than the end.
						Date sdate = TripCommonUtil.addDayByDate(Collections.min(dates), -datenum);
						Date edate = TripCommonUtil.addDayByDate(Collections.max(dates), datenum);

						// The bill is dropped when today falls before the window opens or after it
						// closes, and the map built above is discarded.
						if (sdate.after(date) || edate.before(date)) {
							logger.info("商旅集成，选择用车申请单，时间不在在选择范围内：{} {} ,dates:{}", sdate, edate, dates);
							continue;
						}
					}
				}
			}
			ret.add(m);

		}
		return ret;
	}

	private static QFilter getFilter(String vehicletype) {
		RequestContext requestContext = RequestContext.get();
		Long userId = Long.valueOf(requestContext.getUserId());
		Object[] paramObj = new Object[]{userId, userId};

		// The user id fills both placeholders, so bills applied for or created by the current user
		// both match.
		QFilter qFilter = QFilter.of("(applier=? or creator=?)", paramObj);
		qFilter = qFilter.and("billstatus", "=", "E");

		qFilter.and("vehicletype", "=", vehicletype);

		return qFilter;
	}


	@Override
	public void entryRowClick(RowClickEvent evt) {
		IDataModel model = ((CardEntry) evt.getSource()).getModel();
		FormShowParameter parameter = this.getView().getFormShowParameter();
		String key = (String) parameter.getCustomParams().get("key");

		// The bill id is held as text in the row and parsed to a long here; with no row index the
		// value comes from the entry's current row.
		Long billId = Long.valueOf((String) model.getValue("billid"));
		Map<String, Object> paraMap = TripCommonUtil.getBusinessSectionInfoByDaily(billId);
		// The caller's key custom parameter is forwarded along with fixed mobile values for the
		// external system form, type 5, before the trip page opens.
		paraMap.put("key", key);

		paraMap.put("isPC", false);
		paraMap.put("formId", "er_externalsystem");
		paraMap.put("formName", ResManager.loadKDString("用车", "DailyVehicleSelectPlugin_0", "fi-er-formplugin", new Object[0]));
		paraMap.put("formType", "5");
		TripCommonUtil.openTripPage(this.getView(), paraMap);
	}




}
