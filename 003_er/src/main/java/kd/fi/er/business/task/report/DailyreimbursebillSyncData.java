package kd.fi.er.business.task.report;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.utils.ErCommonUtils;

/*
 * 员工为主体,费用为拆分行, 费用报销单表
 * */
public class DailyreimbursebillSyncData extends AbstrackSyncData {
	/**
	 * The query has one row per expense line. The line id is aliased as "id", while the bill id
	 * is aliased as "billid".
	 */
	private static final String SQL = "id as billid, creator, modifier, createtime, modifytime, auditdate,'er_dailyreimbursebill' as billtype,"
			+ "billno, company, org, bizdate, applier, billstatus, currency, costdept, costcompany, "
			+ "expenseentryentity.id as id, expenseentryentity.entrycostcompany as entrycostcompany, "
			+ "expenseentryentity.entrycostdept as entrycostdept, expenseentryentity.expenseitem as expenseitem, "
			+ "expenseentryentity.project as stdproject, expenseentryentity.entrycurrency as oricurrency, "
			+ "expenseentryentity.reimburser as reimburser, expenseentryentity.happendate as happendate, "
			+ "expenseentryentity.expenseamount as orientryamount, expenseentryentity.currexpenseamount as entryamount, "
			+ "expenseentryentity.expeapproveamount as orientryappamount, expenseentryentity.expeapprovecurramount as entryappamount, "
			+ "payamount as encashamount, expenseentryentity.price as price, expenseentryentity.curprice as curprice, "
			+ "expenseentryentity.deductibletax as deductibletax, description";

	@Override
	protected String getBillType() {
		// Must match the billtype literal in SQL exactly, because the public subclass finds that
		// literal by its text and swaps in its own bill type.
		return "er_dailyreimbursebill";
	}

	@Override
	protected String getSql() {
		return SQL;
	}

	@Override
	protected void dataConvertPostProcessor(Row row, DynamicObject targetDataEntity) {
		// The reimburser of the expense line is the person the expense belongs to.
		Long reimburser = ErCommonUtils.getPk(row.get("reimburser"));
		// A key of 0 is treated like a missing one, so no empty reimburser row is added to the
		// collection.
		if (reimburser != null && reimburser != 0L) {
			targetDataEntity.getDynamicObjectCollection("reimbursers").addNew().set("fbasedataid_id", reimburser);
		}
		// The cost company and department of the expense line win over those of the bill head.
		Long entryCostCompany = ErCommonUtils.getPk(row.get("entrycostcompany"));
		// The line's department is taken together with the line's company, even when it is empty.
		// This keeps company and department from mixing line and head values.
		if (entryCostCompany != null && entryCostCompany != 0L) {
			targetDataEntity.set("costcompany", entryCostCompany);
			targetDataEntity.set("costdept", ErCommonUtils.getPk(row.get("entrycostdept")));
		} else {
			// Head values are used only when the line has no cost company, null or 0.
			targetDataEntity.set("costcompany", ErCommonUtils.getPk(row.get("costcompany")));
			targetDataEntity.set("costdept", ErCommonUtils.getPk(row.get("costdept")));
		}
	}

	@Override
	protected QFilter getQfilter() {
		// Bills without expense lines are left out of the sync.
		return QFilter.isNotNull("expenseentryentity.id");
	}

	@Override
	protected Map<String, String> getFieldMap() {
		Map<String, String> fieldMap = new HashMap<>(32);
		// Each key maps to a target field of the same name. "id" is the expense line id, so each
		// target row stands for one expense line. costcompany, costdept and reimburser are left
		// out because dataConvertPostProcessor sets them.
		List<String> keyList = Arrays.asList("billid", "creator", "modifier", "createtime", "modifytime", "auditdate", "id", "billno", "billstatus",
				"org", "billtype", "company", "bizdate", "applier", "expenseitem", "stdproject", "orientryamount", "entryamount",
				"orientryappamount", "entryappamount", "happendate", "oricurrency", "currency", "encashamount", "price", "curprice", "deductibletax", "description");
		for (String key : keyList) {
			fieldMap.put(key, key);
		}
		return fieldMap;
	}

	/**
	 * The synced rows of a bill are replaced whenever the bill is synced again, so nothing else
	 * is removed here.
	 */
	@Override
	protected void deleteNotExist() {

	}

	@Override
	protected String getBillName() {
		return ResManager.loadKDString("费用报销单",
				"DailyreimbursebillSyncData_0", "fi-er-business",
				new Object[0]);
	}
}
