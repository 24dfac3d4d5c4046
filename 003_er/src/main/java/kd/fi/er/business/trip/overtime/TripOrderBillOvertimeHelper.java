/*
 * Finds plane, hotel, vehicle and train orders whose expense date is further back than a
 * configured number of days, either to remind one booker or to feed an automatic submission batch.
 * getOrderToRemind and getOrderToAutoSubmit build the order filters and call
 * getAllOvertimeOrderBill. That method loads the four order entities and pairs each order with the
 * enabled er_overtime_setting rows of its service type and provider. It then drops orders with
 * unusable dates and keeps those past the setting's day threshold. autoSubmit wraps the result in
 * AutoSubmitEntry objects, attaches request and reimbursement bill keys found by SQL, submits the
 * AutoSubmit batch and logs its lines.
 */
package kd.fi.er.business.trip.overtime;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.trip.model.AbstractOrderModel;

/**
 * <p>
 * 超期规则服务
 * </p>
 */
public class TripOrderBillOvertimeHelper {
	/**
	 * Passed to DB.queryDataSet in buildAutoSubmit as the query's algorithm key.
	 */
	private static final String ALGO_KEY = "kd.fi.er.business.trip.overtime.TripOrderBillOvertimeHelper";

	private static Log logger = LogFactory.getLog(TripOrderBillOvertimeHelper.class);

	/**
	 *
	 * @param remind 执行规则: true:提醒;false: 自动提交
	 * @param filtersMap 查询单据过滤条件
	 * @return
	 */
	private List<DynamicObject> getAllOvertimeOrderBill(boolean remind, Map<String, Object> filtersMap) {
		// 查询所有超期的订单
		String onOffField;
		String overdueDayField;
		String actionDesc;
		// The flag chooses both the setting's on/off field and its day-threshold field, e.g. true
		// reads "remind" and "remindday".
		if (remind) {
			onOffField = "remind";
			overdueDayField = "remindday";
			actionDesc = ResManager.loadKDString("查询超期提醒订单", "TripOrderBillOvertimeHelper_0",
					"fi-er-business");
		} else {
			onOffField = "submit";
			overdueDayField = "submitday";
			actionDesc = ResManager.loadKDString("查询超期提交订单", "TripOrderBillOvertimeHelper_1",
					"fi-er-business");
		}

		String selectFields = "server,happenddate,totalamount,oabillnum,ordernum";

		// The keys must match those written by the public callers; getOrderToAutoSubmit fills only
		// "filters", so the other two are null here and go into the filter arrays as null.
		QFilter filtersCommon = (QFilter) filtersMap.get("filters");
		QFilter filterProducttype = (QFilter) filtersMap.get("filterProducttype");
		QFilter filterServicefeePaytype = (QFilter) filtersMap.get("filterServicefeePaytype");

		// Plane bills leave out the service-fee filter that the other three types use.
		DynamicObject[] planeOrderBills = BusinessDataServiceHelper.load("er_planebill", selectFields,
				new QFilter[] {filtersCommon, filterProducttype});
		DynamicObject[] hotelOrderBills = BusinessDataServiceHelper.load("er_hotelbill", selectFields,
				new QFilter[] {filtersCommon, filterProducttype, filterServicefeePaytype});
		DynamicObject[] vehicleOrderBills = BusinessDataServiceHelper.load("er_vehiclebill", selectFields,
				new QFilter[] {filtersCommon, filterProducttype, filterServicefeePaytype});
		DynamicObject[] trainOrderBills = BusinessDataServiceHelper.load("er_trainbill", selectFields,
				new QFilter[] {filtersCommon, filterProducttype, filterServicefeePaytype});

		// Keyed by OperationType key strings, which the loop compares with each setting's
		// servicetype value.
		Map<String, DynamicObject[]> ordersByType = new HashMap<>();
		ordersByType.put(AbstractOrderModel.OperationType.A.getKey(), hotelOrderBills);
		ordersByType.put(AbstractOrderModel.OperationType.B.getKey(), planeOrderBills);
		ordersByType.put(AbstractOrderModel.OperationType.C.getKey(), vehicleOrderBills);
		ordersByType.put(AbstractOrderModel.OperationType.F.getKey(), trainOrderBills);

		// Only settings whose on/off field is true are loaded.
		QFilter[] filters = new QFilter[] {
				new QFilter(onOffField, "=", true),
		};

		// selectFields is reused for the settings query, and the threshold field name later
		// reaches checkNeedToDoAction as its actionType.
		selectFields = "isp,servicetype," + overdueDayField;

		List<DynamicObject> orderBillToDoAction = new ArrayList<>();

		String ordernums = "";
		try {
			DynamicObject[] settings = BusinessDataServiceHelper.load("er_overtime_setting", selectFields, filters);

			for (DynamicObject setting : settings) {
				// A setting whose service type has no entry in the map yields null and is
				// skipped, so the other settings still run.
				DynamicObject[] orderBills = ordersByType.get(setting.getString("servicetype"));
				if (orderBills == null) {
					continue;
				}

				// Two enabled settings with the same service type and provider would both select
				// an order, so the result can hold an order twice.
				List<DynamicObject> needToDoAction = Stream.of(orderBills)
						.filter(v -> this.match(v, setting))
						.collect(Collectors.toList());

				List<String> orderNum_ofInvalidDate = new ArrayList<>();
				// Walks from the end so that remove(i) does not shift the indexes still to be
				// visited.
				for (int i = needToDoAction.size() - 1;i >= 0;i--) {
					boolean invalid = false;

					DynamicObject orderBill = needToDoAction.get(i);

					Object happenddate = orderBill.get("happenddate");

					if (happenddate == null || "".equals(happenddate.toString().trim())) {
						invalid = true;
					} else {
						try {
							// The result is discarded; the call only checks that the date can be
							// read and stripped, so checkNeedToDoAction later does not throw on
							// this order.
							OvertimeUtil.stripTime(orderBill.getDate("happenddate")).getTime();
						} catch (Exception e) {
							invalid = true;
						}
					}

					if (invalid) {
						orderNum_ofInvalidDate.add(orderBill.getString("ordernum"));
						needToDoAction.remove(i);
					}
				}

				if (orderNum_ofInvalidDate.size() > 0) {
					String errfmt = ResManager.loadKDString("【费用发生日期不合法的订单】订单号: %s",
							"TripOrderBillOvertimeHelper_2", "fi-er-business");
					// Order numbers are quoted and comma-joined, e.g. 'A1','B2'.
					logger.info(String.format(errfmt, "'" + OvertimeUtil.join(orderNum_ofInvalidDate, "','") + "'"));
				}

				needToDoAction = needToDoAction.stream()
						.filter(v -> this.checkNeedToDoAction(v, setting, overdueDayField))
						.collect(Collectors.toList());
				orderBillToDoAction.addAll(needToDoAction);
			}

			// logging
			ordernums = orderBillToDoAction.stream()
					.map(v -> v.getString("ordernum"))
					.collect(Collectors.joining(","));
		} catch (Exception ex) {
			// Any failure while loading settings or filtering is logged with its stack trace and
			// turned into an empty list, so callers see no overdue orders instead of an exception.
			StackTraceElement[] stackTrace = ex.getStackTrace();
			String stackTraceStr = Stream.of(stackTrace)
					.map(v -> v.toString())
					.collect(Collectors.joining(OvertimeUtil.CR));
			logger.info("跟踪一个被吃掉的异常" + OvertimeUtil.CR + stackTraceStr + ",exmsg:" + ex.getMessage());

			return new ArrayList<>();
		}

		// Reached only on success; it logs the mode, today's date as yyyy-MM-dd and the chosen
		// order numbers.
		String fmt = ResManager.loadKDString("【%1$s】当前日期%2$s，超期的订单号有: %3$s",
				"TripOrderBillOvertimeHelper_6", "fi-er-business");
		logger.info(String.format(fmt, actionDesc,
				new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ordernums));

		return orderBillToDoAction;
	}

	/**
	 * Restricts the query to orders booked by userId and runs it in remind mode, so the remindday
	 * threshold applies.
	 */
	public List<DynamicObject> getOrderToRemind(long userId) {
		Map<String, Object> filtersMap = new HashMap<>();
		// 差旅员工的订单，没有报销
		QFilter filters =  new QFilter("isreimburse", "!=", true)
				.and(new QFilter("sourcebookedid", "=", userId));
		filters.and("totalamount", "!=", BigDecimal.ZERO); // 金额为0的订单不走提醒
		// 去除机票的线下订单
		QFilter filterProducttype =  new QFilter("producttype", "!=", "2");
		// 去除服务费个人支付的订单
		QFilter filterServicefeePaytype =  new QFilter("servicefeepaytype", "!=", "2");

		filtersMap.put("filters", filters);
		filtersMap.put("filterProducttype", filterProducttype);
		filtersMap.put("filterServicefeePaytype", filterServicefeePaytype);

		return getAllOvertimeOrderBill(true, filtersMap);
	}

	/**
	 * Applies only the not-reimbursed filter, across all bookers, and runs in submit mode with the
	 * submitday threshold.
	 */
	public List<DynamicObject> getOrderToAutoSubmit() {
		Map<String, Object> filtersMap = new HashMap<>();
		QFilter filters =  new QFilter("isreimburse", "!=", true);

		filtersMap.put("filters", filters);

		return getAllOvertimeOrderBill(false, filtersMap);
	}

	/**
	 * 比较单据日期是否超期
	 */
	public boolean checkNeedToDoAction(DynamicObject orderBill, DynamicObject setting, String actionType) {
		// Both times pass through OvertimeUtil.stripTime, and the millisecond gap is divided down
		// to whole days with truncation. A gap of 4 days passes a threshold of 3 but not 4,
		// because the test is strictly greater.
		long orderTime = OvertimeUtil.stripTime(orderBill.getDate("happenddate")).getTime();
		long curTime = OvertimeUtil.stripTime(new Date()).getTime();
		// 判断方向: 单据日期超期
		int overDay = (int) ((curTime - orderTime) / 1000 / 60 / 60 / 24);
		// 只判断 >(大于)
		return overDay > setting.getInt(actionType);
	}

	/**
	 * 判断是否符合超期规则
	 * @param orderBill 单据
	 * @param setting 超期规则
	 * @return
	 */
	public boolean match(DynamicObject orderBill, DynamicObject setting) {
		//服务运营商
		return orderBill.getString("server").equals(setting.getString("isp")); //服务运营商相等
	}

	/**
	 * 提交超期的订单
	 * @see TripOrderBillOvertimeHelper::getOrderToAutoSubmit()
	 */
	public void autoSubmit() {
		// Returns early when nothing is overdue, so no SQL query or submission runs for an empty
		// batch.
		List<DynamicObject> orders = getOrderToAutoSubmit();

		if (orders.size() == 0) {
			return;
		}

		autoSubmit(orders);
	}

	public void autoSubmit(List<DynamicObject> orders) {
		AutoSubmit autoSubmit = buildAutoSubmit(orders);
		autoSubmit.submit();

		// The batch's log lines are joined with the literal marker $NEWLINE$ into a single log
		// message.
		logger.info(OvertimeUtil.join(autoSubmit.getLog(), "$NEWLINE$"));
	}

	public AutoSubmit buildAutoSubmit(List<DynamicObject> orders) {
		AutoSubmit autoSubmit = new AutoSubmit();

		// One entry per order, in the order of the input list.
		List<AutoSubmitEntry> autoSubmitEntries = orders.stream()
				.map(this::convertToSubmit)
				.collect(Collectors.toList());

		autoSubmitEntries.forEach(autoSubmit::addEntry);

		// Raw request numbers from the orders are deduplicated so that each appears once in the IN
		// list.
		Set<String> reqNoSet = orders.stream()
				.map(v -> v.getString("oabillnum"))
				.collect(Collectors.toSet());

		// 查询出差申请单及关联的报销单信息
		List<Object> reqNoParams = new ArrayList<>(reqNoSet);
		// Keeps the IN list from being empty, because "in ()" is invalid SQL; this only happens
		// when orders is empty.
		if (reqNoParams.isEmpty()) {
			reqNoParams.add("");
		}
		String sqlfmt =
				"select t1.FBILLNO reqBillNo, t1.fid reqBillPk, t2.fBillNo reimBillNo, t2.fid reimBillPk" + OvertimeUtil.CR +
				"from t_er_reqbill t1" + OvertimeUtil.CR +
				"left outer join t_er_reimbursebill t2 on t1.fid = t2.FSOURCEBILLID" + OvertimeUtil.CR +
				"where t1.fBillno in (%s)";
		// One placeholder per parameter, e.g. three request numbers give "in (?,?,?)".
		String sql = String.format(sqlfmt, reqNoParams.stream().map(v -> "?").collect(Collectors.joining(",")));
		// The left join returns one row per linked reimbursement bill, or one row with empty
		// reimbursement columns when there is none.
		try (DataSet ds = DB.queryDataSet(ALGO_KEY, DBRoute.of("er"), sql, reqNoParams.toArray());) {
			for (Row row : ds) {
				String reqBillNo = row.getString("reqBillNo");
				long reqBillPk = row.getLong("reqBillPk");
				String reimBillNo = row.getString("reimBillNo");
				long reimBillPk = row.getLong("reimBillPk");

				// Every entry with this request number is updated.
				List<AutoSubmitEntry> matched = autoSubmitEntries.stream()
						.filter(v -> v.getReqBillNo().equals(reqBillNo)).collect(Collectors.toList());

				// Entries whose request number matches no row, including those set to the
				// localized placeholder, are left unchanged.
				for (AutoSubmitEntry autoSubmitEntry : matched) {
					// A zero request key marks the entry as failed with status 1 and an error
					// message instead of setting a key.
					if (reqBillPk == 0) {
						autoSubmitEntry.setStatus(1);
						autoSubmitEntry.getErrMsgs().add(ResManager.loadKDString("出差申请单在系统中不存在",
								"TripOrderBillOvertimeHelper_4", "fi-er-business"));
					} else {
						autoSubmitEntry.setReqBillPk(reqBillPk);
					}
					// When a request has several reimbursement rows, each row overwrites the
					// previous one, so the entry keeps the last row read.
					if (reimBillPk > 0) {
						autoSubmitEntry.setReimBillNo(reimBillNo);
						autoSubmitEntry.setReimBillPk(reimBillPk);
					}
				}
			}
		}

		return autoSubmit;
	}

	private AutoSubmitEntry convertToSubmit(DynamicObject orderBill) {
		AutoSubmitEntry entry = new AutoSubmitEntry();
		entry.setOrdernum(orderBill.getString("ordernum"));
		entry.setReqBillNo(orderBill.getString("oabillnum"));
		// A null or blank request number is replaced by a localized placeholder, so the entry gets
		// no key from the SQL rows.
		if (entry.getReqBillNo() == null || entry.getReqBillNo().trim().equals("")) {
			entry.setReqBillNo(ResManager.loadKDString("无",
					"TripOrderBillOvertimeHelper_5", "fi-er-business"));
		}

		return entry;
	}
}
