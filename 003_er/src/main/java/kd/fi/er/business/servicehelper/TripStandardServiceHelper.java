/*
 * Fills in the travel reimbursement standard amount and control method on expense detail rows of a
 * trip bill. Each of the three public entry points collects values into one parameter map:
 * bill-header fields from headProps, the trip row's destination from tripEntryProps, and the
 * detail row's expense item and currency from entryProps. They then call queryTripStandard(Map).
 * That method resolves the destination's trip area, then a standard scheme valid on the business
 * date for the company, then a standard for the applier or their position, and finally the entry
 * matching expense item, area and currency. Callers write back -1 as the amount whenever no
 * standard applies.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 差旅报销标准查询服务类
 */
@Deprecated
public class TripStandardServiceHelper{
	/**
	 * Used both as the field name read from a standard entry and as the key under which the result
	 * map reports it.
	 */
	public static final String ISCONTROL = "iscontrol";
	/**
	 * These names serve both as model field names and as keys in the parameter map, so
	 * queryTripStandard(Map) reads its inputs under exactly these keys.
	 */
	protected static final String[] headProps = new String[] { "company", "applier", "applierpositionstr", "bizdate" },
			tripEntryProps = new String[] { "to" },
			entryProps = new String[] { "expenseitem", "entrycurrency" };

	/**
	 * 初始化差旅费报销标准数据
	 *
	 * @param formPlugin 表单插件
	 * @param iTripEntry 行程分录索引
	 */
	public static void initTripStandard(AbstractFormPlugin formPlugin, int iTripEntry) {
		// Sized for all six property names that end up as keys.
		Map<String, Object> paramMap = new HashMap<>(headProps.length + tripEntryProps.length + entryProps.length);

		IFormView iFormView = formPlugin.getView();
		IDataModel iDataModel = iFormView.getModel();
		// A null row means the index does not exist, and the method leaves the form untouched.
		DynamicObject dyTripEntry = iDataModel.getEntryRowEntity("tripentry", iTripEntry);
		if (dyTripEntry == null)
			return;

		DynamicObjectCollection dycTripEntry = dyTripEntry.getDynamicObjectCollection("entryentity");

		//获取单头预设值
		for (String prop : headProps) {
			// Header and trip values are put into the map once; the per-row loop below overwrites
			// only the entry keys, so each query combines shared header and trip values with the
			// current row's item and currency.
			paramMap.put(prop, iDataModel.getValue(prop));
		}

		//获取行程分录预设值
		for (String prop : tripEntryProps) {
			paramMap.put(prop, dyTripEntry.get(prop));
		}

		for (DynamicObject dyRow : dycTripEntry) {
			//获取明细行数据
			for (String prop : entryProps) {
				paramMap.put(prop, dyRow.get(prop));
			}

			//设置差旅标准
			BigDecimal tripSTDAmount = new BigDecimal(-1);
			Map<String, Object> tripStandardMap = queryTripStandard(paramMap);
			if (!tripStandardMap.isEmpty()) {
				// A non-empty map is only produced after a matching entry is found, and that step
				// always stores "amount".
				tripSTDAmount = (BigDecimal) tripStandardMap.get("amount");
			}

			//填充数据
			dyRow.set("tripstandardamount", tripSTDAmount);
			// Null when nothing was found, which clears any earlier control method on the row.
			dyRow.set("controlmethod", tripStandardMap.get("controlmethod"));
		}

		iFormView.updateView("entryentity");
	}

	/**
	 * 初始化差旅费报销标准数据
	 */
	public static void initTripStandard(AbstractFormPlugin formPlugin) {

		IFormView iFormView = formPlugin.getView();
		IDataModel iDataModel = iFormView.getModel();

		Map<String, Object> paramMap = new HashMap<>(headProps.length + tripEntryProps.length + entryProps.length);

		//获取单头预设值
		for (String prop : headProps) {
			paramMap.put(prop, iDataModel.getValue(prop));
		}

		// Works on whichever trip row is currently selected.
		int iTripEntry = iDataModel.getEntryCurrentRowIndex("tripentry");
		int iEntry = iDataModel.getEntryRowCount("entryentity");

		DynamicObject dyTripEntry = iDataModel.getEntryRowEntity("tripentry", iTripEntry);
		if (dyTripEntry == null)
			return;

		//获取行程分录预设值
		for (String prop : tripEntryProps) {
			paramMap.put(prop, dyTripEntry.get(prop));
		}

		DynamicObjectCollection dycTripEntry = dyTripEntry.getDynamicObjectCollection("entryentity");
		// The same index i addresses the row in the collection and the row passed to setValue.
		for (int i = 0; i < iEntry; i++) {
			DynamicObject dyRow = dycTripEntry.get(i);

			//获取明细行数据
			for (String prop : entryProps) {
				paramMap.put(prop, dyRow.get(prop));
			}

			//设置差旅标准
			BigDecimal tripSTDAmount = new BigDecimal(-1);
			Map<String, Object> tripStandardMap = queryTripStandard(paramMap);
			if (!tripStandardMap.isEmpty()) {
				tripSTDAmount = (BigDecimal) tripStandardMap.get("amount");
			}

			iDataModel.setValue("tripstandardamount", tripSTDAmount, i);
			iDataModel.setValue("controlmethod", tripStandardMap.get("controlmethod"), i);
		}
	}

	/**
	 * 查询该表单下差旅标准
	 *
	 * @param iTripEntry 行程分录索引，-1表示当前行
	 * @param iEntry 明细分录索引
	 * @param formPlugin 表单插件
	 */
	public static void queryTripStandard(int iTripEntry, int iEntry, AbstractFormPlugin formPlugin) {

		IDataModel iDataModel = formPlugin.getView().getModel();

		Map<String, Object> paramMap = new HashMap<>(headProps.length + tripEntryProps.length + entryProps.length);

		//获取单头预设值
		for (String prop : headProps) {
			paramMap.put(prop, iDataModel.getValue(prop));
		}

		//获取行程分录预设值
		if (iTripEntry == -1) {
			iTripEntry = iDataModel.getEntryCurrentRowIndex("tripentry");
		}
		for (String prop : tripEntryProps) {
			paramMap.put(prop, iDataModel.getValue(prop, iTripEntry));
		}

		//获取明细行数据
		for (String prop : entryProps) {
			// iEntry is used both to read this row's values and to write the result back to the
			// same row.
			paramMap.put(prop, iDataModel.getValue(prop, iEntry));
		}

		//设置差旅标准
		Map<String, Object> tripStandardMap = queryTripStandard(paramMap);
		BigDecimal tripSTDAmount = new BigDecimal(-1);
		if (!tripStandardMap.isEmpty()) {
			tripSTDAmount = (BigDecimal) tripStandardMap.get("amount");
		}

		iDataModel.setValue("tripstandardamount", tripSTDAmount, iEntry);
		iDataModel.setValue("controlmethod", tripStandardMap.get("controlmethod"), iEntry);
	}

	/**
	 * 请求差旅标准
	 *
	 * @param paramMap 传入的相关参数:
	 * {
	 *    "company"        : "申请单的承担公司",
	 *    "expenseitem"    : "费用项目",
	 *    "entrycurrency"  : "报销币种",
	 *    "applier"        : "申请人",
	 *    "applierpositionstr" : "申请人岗位",
	 *    "to"             : "行程目的地",
	 *    "bizdate"        : "申请时间"
	 * }
	 * @return 结果:
	 * {
	 *    "controlmethod" : "控制方式",
	 *    "iscontrol"     : "是否控制",
	 *    "tripAreaId"    : "差旅费用控制区域Id",
	 *    "expenseItemId" : "费用项目Id",
	 *    "amount"        : "差旅标准"
	 * }
	 */
	public static Map<String, Object> queryTripStandard(Map<String, Object> paramMap) {

		Map<String, Object> resultMap = new HashMap<>();

		//判断字段信息是否满足
		DynamicObject expenseItem = (DynamicObject) paramMap.get("expenseitem");
		DynamicObject to = (DynamicObject) paramMap.get("to");
		DynamicObject company = (DynamicObject) paramMap.get("company");
		String applierPosition = paramMap.get("applierpositionstr") == null ? null : paramMap.get("applierpositionstr").toString();
		DynamicObject applier = (DynamicObject) paramMap.get("applier");
		DynamicObject entryCurrency = (DynamicObject) paramMap.get("entrycurrency");
		Date bizDate = (Date) paramMap.get("bizdate");

		// If any input is missing, an empty map is returned, which callers turn into amount -1 and
		// a null control method.
		if (expenseItem == null || to == null || company == null || applierPosition == null || applier == null
				|| entryCurrency == null || bizDate == null) {

			return resultMap;
		}

		// The casts assume every referenced record has a Long primary key.
		Long expenseItemId = (Long) expenseItem.getPkValue();
		Long cityId = (Long) to.getPkValue();
		Long companyId = (Long) company.getPkValue();
		Long applierId = (Long) applier.getPkValue();
		Long currencyId = (Long) entryCurrency.getPkValue();

		// 找到差旅标准对应的地点
		ORM orm = ORM.create();
		// Finds trip areas whose entries list the destination city; if several match, only the
		// first is used.
		QFilter qFilter = new QFilter("entryentity.city.id", "=", cityId);
		DynamicObjectCollection dycTripArea = orm.query("er_triparea", "id,entryentity.id",
				new QFilter[] { qFilter });

		if (dycTripArea == null || dycTripArea.size() == 0) {
			return resultMap;
		}

		Long tripAreaId = (Long) dycTripArea.get(0).getPkValue();

		//按标准制定公司及启用、停用日期查找差旅标准方案
		qFilter = new QFilter("createorg", "=", companyId);
		qFilter = qFilter.and(new QFilter("startdate", "<=", bizDate));
		qFilter = qFilter.and(new QFilter("enddate", ">=", bizDate));

		DynamicObjectCollection tripSTDSchemes = orm.query("er_tripstandardscheme",
				"id,entryentity.id", new QFilter[] { qFilter });

		if (tripSTDSchemes == null || tripSTDSchemes.size() == 0) {

			//按适用公司及启用、停用日期查找
			qFilter = new QFilter("entryentity.applyorg", "=", companyId);
			qFilter = qFilter.and(new QFilter("startdate", "<=", bizDate));
			qFilter = qFilter.and(new QFilter("enddate", ">=", bizDate));

			tripSTDSchemes = orm.query("er_tripstandardscheme", "id", new QFilter[] { qFilter });
			if (tripSTDSchemes == null || tripSTDSchemes.size() == 0)
				return resultMap;
		}

		Long tripSTDSchemeId = (Long) tripSTDSchemes.get(0).getPkValue();

		//通过差旅标准方案表找差旅标准
		Object[] paramsA = new Object[] { tripSTDSchemeId, applierId, expenseItemId, tripAreaId, currencyId };
		// Standards assigned directly to the applier are tried first; the position-based query
		// below is used only when none exists.
		qFilter = QFilter.of(
				"tripstdscm=? and user.fbasedataid.id=? and entryentity.expenseitem=? and entryentity.triparea=? and entryentity.currency=?",
				paramsA);
		DynamicObjectCollection dycTripStandard = orm.query("er_tripstandard",
				new QFilter[] { qFilter });
		if (dycTripStandard == null || dycTripStandard.size() == 0) {
			Object[] paramsB = new Object[] { tripSTDSchemeId, applierPosition, expenseItemId, tripAreaId, currencyId };
			qFilter = QFilter.of(
					"tripstdscm=? and position=? and entryentity.expenseitem=? and entryentity.triparea=? and entryentity.currency=?",
					paramsB);

			dycTripStandard = orm.query("er_tripstandard", new QFilter[] { qFilter });
			if (dycTripStandard == null || dycTripStandard.size() == 0)
				return resultMap;
		}

		// Only the first standard is used, and its header-level control method applies to the
		// result.
		DynamicObject tripStandard = dycTripStandard.get(0);
		String controlMethod = tripStandard.getString("controlmethod");

		DynamicObjectCollection dycEntry = tripStandard.getDynamicObjectCollection("entryentity");

		// The loaded standard can hold entries for other items, areas or currencies, so entries
		// are matched again here; if none matches, the map stays empty.
		for (DynamicObject entry : dycEntry) {
			Long tmpExpenseItemId = (Long) entry.getDynamicObject("expenseitem").getPkValue();
			Long tmpTripAreaId = (Long) entry.getDynamicObject("triparea").getPkValue();
			Long tmpCurrencyId = (Long) entry.getDynamicObject("currency").getPkValue();

			if (!tmpExpenseItemId.equals(expenseItemId) || !tmpTripAreaId.equals(tripAreaId) || !tmpCurrencyId.equals(currencyId))
				continue;

			boolean isControl = entry.getBoolean(ISCONTROL);

			resultMap.put("controlmethod", controlMethod);
			resultMap.put(ISCONTROL, isControl);

			// An uncontrolled entry also reports -1, like "not found", but the map still carries
			// the control method and iscontrol false.
			if (!isControl) {
				resultMap.put("amount", new BigDecimal(-1));
			} else {
				resultMap.put("amount", entry.get("amount"));
			}
			resultMap.put("expenseItemId",expenseItemId);
			resultMap.put("tripAreaId",tripAreaId);

			// The first matching entry wins.
			break;
		}

		return resultMap;
	}
}
