/*
 * Supplies the trip reimbursement handler for the shared sync. It gives a query that returns one
 * row per expense detail under each trip entry, a filter, and a field mapping that turn those rows
 * into target records. A post-step then fills in travellers, the cost owner and header fallbacks.
 * Rows without a detail id are filtered out, and each row's detail id becomes the target id while
 * the bill id is carried as billid.
 */
package kd.fi.er.business.task.report;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/*
 * 员工为主体,费用为拆分行, 差旅报销单表
 * */
public class TripreimbursebillSyncData extends AbstrackSyncData {
	/**
	 * The aliases matter: the header id becomes billid and the detail id becomes id, and
	 * happendate is always selected as null. The head columns feed only the fallbacks below, and
	 * the raw tripentry and tripentry.entryentity columns supply the ids used to look up
	 * travellers.
	 */
	private static final String TRIP_REIMBURSE_SQL = "id as billid, creator, modifier, createtime, modifytime, auditdate,'er_tripreimbursebill' as billtype,"
			+ "billno, company, org, bizdate, applier, billstatus, currency, costdept, costcompany, tripentry.entrycostdept as entrycostdept, " +
			"tripentry.entrycostcompany as entrycostcompany," +
			"tripentry.entryentity.id as id, tripentry.entryentity.travelcostcompany as travelcostcompany, " +
			"tripentry.entryentity.travelcostdept as travelcostdept, headexpenseitem, headproject, tripentry.entryentity.entrycurrency as oricurrency, tripentry.entryentity.expenseitem as travelitem, " +
			"tripentry.tripexpenseitem as expenseitem, tripentry.std_project as stdproject," +
			" tripentry.entryentity.orientryamount as orientryamount, tripentry.entryentity.entryamount as entryamount, tripentry.entryentity.orientryappamount as orientryappamount, " +
			"tripentry.entryentity.entryappamount as entryappamount, tripentry.entryentity, tripentry, null as happendate, encashamount, " +
			"tripentry.entryentity.price as price, tripentry.entryentity.curprice as curprice, tripentry.entryentity.deductibletax as deductibletax,description";

	@Override
	protected String getBillType() {
		return "er_tripreimbursebill";
	}

	@Override
	protected String getSql() {
		return TRIP_REIMBURSE_SQL;
	}

	@Override
	protected void dataConvertPostProcessor(Row row, DynamicObject targetDataEntity) {
		DynamicObjectCollection travelers = null;
		// Travellers come from the detail-level list first; when that returns nothing and a trip
		// entry id exists, the trip-entry list is used instead.
		if (row.get("tripentry.entryentity") != null) {
			travelers = QueryServiceHelper.query(getBillType() + ".tripentry.entryentity.trip2travelers",
					"pkid,id,fbasedataid", new QFilter[]{new QFilter("id", "=", row.get("tripentry.entryentity"))});
			if ((travelers == null || travelers.size() == 0) && row.get("tripentry") != null) {
				travelers = QueryServiceHelper.query(getBillType() + ".tripentry.travelers", "id,pkid,fbasedataid",
						new QFilter[]{new QFilter("id", "=", row.get("tripentry"))});
			}
			if (travelers != null && travelers.size() == 0) {
			}
		}

		if (travelers != null) {
			// Each traveller adds one reimbursers row holding that traveller's primary key.
			for (DynamicObject d : travelers) {
				DynamicObjectCollection reimbursers = targetDataEntity.getDynamicObjectCollection("reimbursers");
				DynamicObject reimburser = reimbursers.addNew();
				reimburser.set("fbasedataid_id", ErCommonUtils.getPk(d.get("fbasedataid")));
			}
		}

		// A non-zero detail cost company replaces both the cost company and the cost department on
		// the target; the department is copied as it is, even when it is zero.
		if (row.get("travelcostcompany") != null && ErCommonUtils.getPk(row.get("travelcostcompany")) != 0L) {
			targetDataEntity.set("costcompany", ErCommonUtils.getPk(row.get("travelcostcompany")));
			targetDataEntity.set("costdept", ErCommonUtils.getPk(row.get("travelcostdept")));
		}

		// Example: a detail with expense item 0 and header expense item 55 ends with expenseitem
		// 55, while a non-zero detail item keeps its mapped value.
		if (row.get("expenseitem") == null || ErCommonUtils.getPk(row.get("expenseitem")) == 0L) {
			// 表体费用项目为空,取表头费用项目
			targetDataEntity.set("expenseitem", ErCommonUtils.getPk(row.get("headexpenseitem")));
		}

		if (row.get("stdproject") == null || ErCommonUtils.getPk(row.get("stdproject")) == 0L) {
			// 表体项目为空,取表头项目
			targetDataEntity.set("stdproject", ErCommonUtils.getPk(row.get("headproject")));
		}
	}

	@Override
	protected QFilter getQfilter() {
		// Restricts the query to rows with a detail id, so trip entries with no expense details
		// produce no records.
		return QFilter.isNotNull("tripentry.entryentity.id");
	}

	/**
	 * Each listed column maps to a target field of the same name; costcompany, costdept and
	 * reimbursers are not listed, and dataConvertPostProcessor sets them directly.
	 */
	@Override
	protected Map<String, String> getFieldMap() {
		Map<String, String> fieldMap = new HashMap<>(32);
		List<String> keyList = Arrays.asList("billid", "creator", "modifier", "createtime", "modifytime", "auditdate", "id", "billno", "billstatus",
				"org", "billtype", "company", "bizdate", "applier", "expenseitem", "travelitem", "stdproject", "orientryamount", "entryamount",
				"orientryappamount", "entryappamount", "happendate", "oricurrency", "currency", "encashamount", "price", "curprice", "deductibletax","description");
		for (String key : keyList) {
			fieldMap.put(key, key);
		}
		return fieldMap;
	}

	@Override
	protected void deleteNotExist() {

	}

	@Override
	protected String getBillName() {
		// The name is loaded through the resource manager, so it follows the user's language.
		return ResManager.loadKDString("差旅报销单",
				"TripreimbursebillSyncData_0", "fi-er-business",
				new Object[0]);
	}
}
