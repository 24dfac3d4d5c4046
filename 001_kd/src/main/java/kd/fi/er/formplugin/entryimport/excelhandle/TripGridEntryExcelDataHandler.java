/*
 * Validates trip entry rows imported from a spreadsheet and appends one message per problem to a
 * shared error buffer through the inherited buildErrorInfo. doConvert makes two passes over the
 * rows. The first checks each row's trip area, start and end dates and amount on the spot, and
 * gathers lookup values into sets. Between the passes, one batched query per entity type removes
 * every value that exists from its set. The second pass then reports each row whose value is still
 * left in a set.
 */
package kd.fi.er.formplugin.entryimport.excelhandle;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.locale.converters.DateLocaleConverter;
import org.apache.commons.lang3.StringUtils;

/**
 * 行程分录导入处理
 * 1.范围校验
 * 2.格式校验
 */
public class TripGridEntryExcelDataHandler extends AbstractEntryExcelDataHandler {

	// 费用承担公司
	private static final String tripCostCompany_id = "travelcostcompany.number";
	// 费用承担部门
	private static final String tripCostdept_id = "travelcostdept.number";
	// 费用项目
	private static final String expItem_id = "travelexpenseitem.number";
	// 差旅费项目
	private static final String travelExpItem_id = "expenseitem.number";
	// 到达地
	private static final String tripTo_id = "trip2to.name";
	// 出发地
	private static final String tripFrom_id = "trip2from.name";
	// 币别
	private static final String currency_id = "entrycurrency.number";
	// 同行人员
	private static final String travelers_id = "trip2travelers.number";
	// 多出差人
	private static final String mulTravelers_id = "trip2travelers.number";

	/**
	 * Passes "entryentity" to the superclass as the entry key this handler works on.
	 */
	public TripGridEntryExcelDataHandler() {
		super("entryentity");
	}

	/**
	 * Drops null and empty strings from each set given. This keeps blank cells out of the batched
	 * "in" queries, and stops them from being matched and reported in the second pass.
	 */
	@SafeVarargs
	private final void removeNullStrElement(Set<String>... sets) {
		// Each set is cleaned by its own stream task. The one call in this class passes eight
		// distinct sets.
		Arrays.stream(sets).parallel().forEach(set -> set.removeIf(r -> r == null || StringUtils.equalsIgnoreCase(r, "")));
	}

	/**
	 * 从set中剔除数据库中已存在的值，剩余的即为无效值
	 * 
	 * @param set
	 * @param element
	 * @param dyms
	 */
	private void removeTmpSet(Set<String> set, String element, DynamicObjectCollection dyms) {
		// Removes from the set every value that the given field holds in the query results. What
		// remains are the values with no matching record. For example, {A, B} with results holding
		// only A leaves {B}.
		dyms.forEach(e -> {
			set.remove(e.getString(element));
		});
	}

	/**
	 * Returns null when DateLocaleConverter throws ConversionException, so the caller treats null
	 * as "not a valid date". Other exceptions pass through.
	 */
	private static Object convertDate(DateLocaleConverter converter, String value) {
		try {
			return converter.convert(value);
		} catch (ConversionException e) {
			return null;
		}
	}

	/**
	 * Row-level format errors are written during the first loop. Existence errors for the
	 * looked-up fields come after all of them, in the second loop, because those lookups need
	 * every row's values first.
	 */
	@Override
	public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo) {
		// 处理范围
		int size = returnData.size();
		// The first loop counts this up to give each row its 1-based number, so it ends equal to
		// size. The second loop counts it back down from there.
		int startIndex = 0;
		// Sets collapse values repeated across rows, so each distinct value is looked up only
		// once.
		Set<String> costDept = new HashSet<>(size);
		Set<String> costCompany = new HashSet<>(size);
		Set<String> expItem = new HashSet<>(size);
		Set<String> travelExpItem = new HashSet<>(size);
		// Gets twice the capacity because each row adds both a departure and an arrival place.
		Set<String> admindivision = new HashSet<>(size * 2);
		Set<String> currency = new HashSet<>(size * 2);
		Set<String> date = new HashSet<>(size * 2);
		Set<String> travelers = new HashSet<>(size * 2);
		for (Map<String, String> row : returnData) {
			startIndex++;
			// 费用承担部门
			costDept.add(row.getOrDefault(tripCostdept_id, ""));
			// 费用承担公司
			costCompany.add(row.getOrDefault(tripCostCompany_id, ""));
			// 费用项目
			expItem.add(row.getOrDefault(expItem_id, ""));
			// 到达地
			admindivision.add(row.getOrDefault(tripTo_id, ""));
			// 出发地
			admindivision.add(row.getOrDefault(tripFrom_id, ""));
			// 币别
			currency.add(row.getOrDefault(currency_id, ""));
			// 差旅费项目
			travelExpItem.add(row.getOrDefault(travelExpItem_id, ""));
			// 同行人员
			String travelersId = row.get(travelers_id);
			// Rows without a travelers cell add nothing. The cell is split on commas without
			// trimming, so "u1,u2" adds u1 and u2, while "u1, u2" adds " u2" with its space.
			if (travelersId != null) {
				// 人员多值，需要进行分割
				String[] split = travelersId.split(",");
				travelers.addAll(Arrays.asList(split));
			}
			// 校验出差地域有效性
			String triparea = row.getOrDefault("triparea.number", "");
			// Unlike the other lookups, trip area is queried once per row. An error is written
			// when no er_triparea record has that number.
			if (triparea != null && !triparea.isEmpty()) {
				DynamicObject tripArea = QueryServiceHelper.queryOne("er_triparea", "enable", new QFilter[] { new QFilter("number", "=", triparea) });
				if (tripArea == null) {
					buildErrorInfo(errorInfo, String.valueOf(startIndex),
							ResManager.loadKDString("出差地域 ", "TripGridEntryExcelDataHandler_10", "fi-er-formplugin", new Object[0]), triparea,
							ResManager.loadKDString("在系统中不存在或已封存!", "TripGridEntryExcelDataHandler_12", "fi-er-formplugin", new Object[0]));
				}
			}
			// 校验开始时间和结束时间格式有效性
			DateLocaleConverter dateLocaleConverter = new DateLocaleConverter();
			// A missing cell defaults to "". A key mapped to null gives null, which the null check
			// below covers.
			String tripStartDate = row.getOrDefault("trip2startdate", "");
			Object startdate = convertDate(dateLocaleConverter, tripStartDate);
			// Missing, empty and unparsable start dates all produce the same format error.
			if (tripStartDate == null || tripStartDate.isEmpty() || startdate == null) {
				buildErrorInfo(errorInfo, String.valueOf(startIndex),
						ResManager.loadKDString("开始时间 ", "TripGridEntryExcelDataHandler_13", "fi-er-formplugin", new Object[0]), tripStartDate,
						ResManager.loadKDString("格式有误, 请修改后重新导入", "TripGridEntryExcelDataHandler_14", "fi-er-formplugin", new Object[0]));
			}
			String tripEndDate = row.getOrDefault("trip2enddate", "");
			Object enddate = convertDate(dateLocaleConverter, tripEndDate);
			if (tripEndDate == null || tripEndDate.isEmpty() || enddate == null) {
				buildErrorInfo(errorInfo, String.valueOf(startIndex),
						ResManager.loadKDString("结束时间 ", "TripGridEntryExcelDataHandler_15", "fi-er-formplugin", new Object[0]), tripEndDate,
						ResManager.loadKDString("格式有误, 请修改后重新导入", "TripGridEntryExcelDataHandler_14", "fi-er-formplugin", new Object[0]));
			}
			// 校验开始时间是否晚于结束时间
			if (startdate instanceof Date && enddate instanceof Date && ((Date) startdate).compareTo((Date) enddate) > 0) {
				// Runs only when both dates parsed and the start is later than the end. Both dates
				// are then shown as yyyy-MM-dd in the message.
				SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
				buildErrorInfo(errorInfo, String.valueOf(startIndex),
						ResManager.loadKDString("开始时间晚于结束时间：", "TripGridEntryExcelDataHandler_3", "fi-er-formplugin", new Object[0]),
						ResManager.loadKDString(String.format("%1$s 晚于 %2$s", simple.format(startdate), simple.format(enddate)),
								"TripGridEntryExcelDataHandler_22", "fi-er-formplugin", new Object[0]),
						ResManager.loadKDString(" 请修改后重新导入", "TripGridEntryExcelDataHandler_16", "fi-er-formplugin", new Object[0]));
			}
			// 校验报销金额格式有效性
			String orientryamountStr = row.getOrDefault("orientryamount", "");
			// A blank amount becomes "0", so leaving the cell empty is never an error.
			if (orientryamountStr == null || orientryamountStr.isEmpty()) {
				orientryamountStr = "0";
			}
			BigDecimal orientryamount = BigDecimal.ZERO;
			try {
				// Text such as "12.50" parses; "12,50" or "abc" throws, and the catch reports the
				// raw string.
				orientryamount = new BigDecimal(orientryamountStr);
			} catch (Exception e) {
				buildErrorInfo(errorInfo, String.valueOf(startIndex),
						ResManager.loadKDString("报销金额 ", "TripGridEntryExcelDataHandler_17", "fi-er-formplugin", new Object[0]), orientryamountStr,
						ResManager.loadKDString("格式有误, 请修改后重新导入", "TripGridEntryExcelDataHandler_14", "fi-er-formplugin", new Object[0]));
			}
		}
		// 处理空串
		removeNullStrElement(costDept, costCompany, expItem, travelExpItem, admindivision, currency, date, travelers);
		// 查询费用承担部门
		QFilter orgFilter = new QFilter("isfreeze", "=", false).and("view", "=", 1);
		// Departments must be unfrozen and under view 1. One orgFilter is shared with the company
		// query below.
		DynamicObjectCollection deptDyms = QueryServiceHelper.query("bos_adminorg_structure", "id,org.number", new QFilter[] { orgFilter, new QFilter("org.number", "in", costDept) });
		// From here on, costDept holds only department numbers that matched no record.
		removeTmpSet(costDept, "org.number", deptDyms);
		// 查询费用承担公司
		DynamicObjectCollection companyDyms = QueryServiceHelper.query("bos_adminorg_structure", "id,org.number",
				new QFilter[] { orgFilter, new QFilter("org.fisaccounting", "=", true), new QFilter("org.number", "in", costCompany) });
		// Companies also need org.fisaccounting true, so a number accepted as a department can
		// still be rejected as a company.
		removeTmpSet(costCompany, "org.number", companyDyms);
		// 查询费用项目
		QFilter enableFilter = new QFilter("enable", "=", true);
		// Values from the expItem_id column must be enabled and leaf records of
		// er_expenseitemedit.
		DynamicObjectCollection expItemDyms = QueryServiceHelper.query("er_expenseitemedit", "id, number, isleaf", new QFilter[] { new QFilter("number", "in", expItem), enableFilter,
				new QFilter("isleaf", "=", true) });
		removeTmpSet(expItem, "number", expItemDyms);
		// 查询币别
		DynamicObjectCollection currencyDyms = QueryServiceHelper.query("bd_currency", "id, number", new QFilter[] { new QFilter("number", "in", currency), enableFilter });
		removeTmpSet(currency, "number", currencyDyms);
		// 查询同行人员
		DynamicObjectCollection travlesDyms = QueryServiceHelper.query("bos_user", "id, number", new QFilter[] { new QFilter("number", "in", travelers), enableFilter });
		removeTmpSet(travelers, "number", travlesDyms);
		// 查询差旅费项目
		DynamicObjectCollection travelExpItemDyms = QueryServiceHelper.query("er_tripexpenseitem", "id,number", new QFilter[] { new QFilter("number", "in", travelExpItem), enableFilter });
		removeTmpSet(travelExpItem, "number", travelExpItemDyms);
		// 查询地点
		DynamicObjectCollection admindivisionDyms = QueryServiceHelper.query("bd_admindivision", "id,name", new QFilter[] { new QFilter("name", "in", admindivision), enableFilter });
		removeTmpSet(admindivision, "name", admindivisionDyms);
		// The row number is recomputed as size - startIndex + 1 while startIndex counts down. With
		// 3 rows, startIndex runs 3, 2, 1, giving row numbers 1, 2, 3, which match the first
		// loop's numbering.
		for (Map<String, String> rowData : returnData) {
			// 当前行的行号（从1开始）
			int currentRowIndex = size - startIndex + 1;
			// 判断费用承担部门
			if (costDept.contains(rowData.get(tripCostdept_id))) {
				// A missing cell gives null from get. The sets hold no null after cleanup, so
				// empty cells are never reported here.
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("费用承担部门", "TripGridEntryExcelDataHandler_18", "fi-er-formplugin", new Object[0]), rowData.get(tripCostdept_id),
						ResManager.loadKDString("在系统中不存在或已封存!", "TripGridEntryExcelDataHandler_12", "fi-er-formplugin", new Object[0]));
			}
			// 判断费用承担公司
			if (costCompany.contains(rowData.get(tripCostCompany_id))) {
				// Uses the company set, whose results were filtered by org.fisaccounting, not the
				// department set.
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("费用承担公司", "TripGridEntryExcelDataHandler_9", "fi-er-formplugin", new Object[0]), rowData.get(tripCostCompany_id),
						ResManager.loadKDString("在系统中不存在或已封存!", "TripGridEntryExcelDataHandler_12", "fi-er-formplugin", new Object[0]));
			}
			// 判断费用项目
			if (expItem.contains(rowData.get(expItem_id))) {
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("费用项目", "TripGridEntryExcelDataHandler_19", "fi-er-formplugin", new Object[0]), rowData.get(expItem_id),
						ResManager.loadKDString("在系统中不存在或不可用!", "TripGridEntryExcelDataHandler_20", "fi-er-formplugin", new Object[0]));
			}
			// 判断币别
			if (currency.contains(rowData.get(currency_id))) {
				// Only values left after the enabled-currency query are reported.
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("币别", "TripGridEntryExcelDataHandler_21", "fi-er-formplugin", new Object[0]), rowData.get(currency_id),
						ResManager.loadKDString("在系统中不存在或不可用!", "TripGridEntryExcelDataHandler_20", "fi-er-formplugin", new Object[0]));
			}
			// 判断同行人员（多值，逐个判断）
			String rowTravelers = rowData.get(travelers_id);
			// The cell is split the same way as in the first pass. If any part is unknown, the
			// whole cell is reported once: "u1,u9" with only u9 unknown gives one error showing
			// "u1,u9".
			if (rowTravelers != null && Arrays.stream(rowTravelers.split(",")).anyMatch(travelers::contains)) {
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("多出差人", "TripGridEntryExcelDataHandler_6", "fi-er-formplugin", new Object[0]), rowData.get(travelers_id),
						ResManager.loadKDString("在系统中不存在或不可用!", "TripGridEntryExcelDataHandler_20", "fi-er-formplugin", new Object[0]));
			}
			// 判断差旅费项目
			if (travelExpItem.contains(rowData.get(travelExpItem_id))) {
				// Uses the set checked against er_tripexpenseitem, which was filled from the
				// travelExpItem_id column.
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("差旅项目", "TripGridEntryExcelDataHandler_7", "fi-er-formplugin", new Object[0]), rowData.get(travelExpItem_id),
						ResManager.loadKDString("在系统中不存在或不可用!", "TripGridEntryExcelDataHandler_20", "fi-er-formplugin", new Object[0]));
			}
			// 判断出发地、目的地
			if (admindivision.contains(rowData.get(tripFrom_id)) || admindivision.contains(rowData.get(tripTo_id))) {
				// A single error covers either place being unknown. Its value shows departure and
				// arrival joined by "/".
				buildErrorInfo(errorInfo, String.valueOf(currentRowIndex),
						ResManager.loadKDString("出发地/目的地", "TripGridEntryExcelDataHandler_8", "fi-er-formplugin", new Object[0]),
						rowData.get(tripFrom_id) + "/" + rowData.get(tripTo_id),
						ResManager.loadKDString("在系统中不存在或不可用!", "TripGridEntryExcelDataHandler_20", "fi-er-formplugin", new Object[0]));
			}
			// 每处理一行，startIndex 递减
			startIndex--;
		}
	}
}
