/*
 * Describes one report column. The name is the source field, the alias is the column name in the
 * result, entryKey is the entry path and is empty for header fields, and type sets its role in
 * summing or grouping. The static constants are shared predefined columns: those prefixed trip_
 * sit under tripentry paths or the header, and the rest sit under expenseentryentity or the
 * header. getFilterKey joins the entry path and the name with a dot, the same way TableDO builds
 * its select list.
 */
package kd.fi.er.business.reportmb.core;

import kd.bos.dataentity.utils.StringUtils;

public class FieldDO {

	/**
	 * This field sits two entry levels deep, so its filter key is "tripentry.entryappamount"
	 * prefixed by "tripentry.entryentity", giving "tripentry.entryentity.entryappamount".
	 */
	public static final FieldDO trip_AmountField = new FieldDO("entryappamount", "curamount", "tripentry.entryentity",
			FieldType.SUM);

	/**
	 * This uses the same alias, expenseitem, as trip_expenseitemField_grid but reads a different
	 * source field one entry level higher. A table should therefore hold only one of the two.
	 */
	public static final FieldDO trip_expenseitemField = new FieldDO("tripexpenseitem", "expenseitem", "tripentry",
			FieldType.GROUP_BY);

	public static final FieldDO trip_expenseitemField_grid = new FieldDO("travelexpenseitem", "expenseitem",
			"tripentry.entryentity", FieldType.GROUP_BY);

	/*展示用tripexpenseitem*/
	public static final FieldDO trip_tripexpenseitemField = new FieldDO("expenseitem", "tripexpenseitem",
			"tripentry.entryentity", FieldType.GROUP_BY);

	public static final FieldDO trip_projectField = new FieldDO("std_project", "project", "tripentry",
			FieldType.COMMON);
	
	/*已冲销金额*/
	public static final FieldDO trip_encashedAmtField = new FieldDO("encashamount", "encashamount", "",
			FieldType.COMMON);
	/*部门*/
	public static final FieldDO trip_orgField = new FieldDO("entrycostdept", "costdept", "tripentry", FieldType.GROUP_BY);

	/**
	 * This is the nested-entry counterpart of trip_orgField and shares its alias, costdept.
	 */
	public static final FieldDO trip_orgField_grid = new FieldDO("travelcostdept", "costdept",
			"tripentry.entryentity", FieldType.GROUP_BY);

	/*行程待冲销余额*/
	public static final FieldDO trip_entry_balanceAmtField = new FieldDO("accbalanceamount", "balanceamount",
			"tripentry", FieldType.SUM);

	/**
	 * An empty entryKey makes this a header field, so its filter key is just "currency".
	 */
	public static final FieldDO currencyField = new FieldDO("currency", "currency", "", FieldType.COMMON);

	/** 费用 **/

	/*项目*/
	public static final FieldDO projectField = new FieldDO("std_project", "project", "expenseentryentity", FieldType.COMMON);

	/*金额*/
	public static final FieldDO amountField = new FieldDO("expeapprovecurramount", "curamount", "expenseentryentity",
			FieldType.SUM);

	/*支出项目*/
	public static final FieldDO expenseitemField = new FieldDO("expenseitem", "expenseitem", "expenseentryentity",
			FieldType.GROUP_BY);

	/*申请日期*/
	public static final FieldDO dateField = new FieldDO("bizdate", "bizdate", "", FieldType.GROUP_BY);

	/**
	 * The repayment date is grouped on, so in CollIndex it lands in the group-by list.
	 */
	public static final FieldDO repayDateField = new FieldDO("repaymentdate", "repaymentdate", "", FieldType.GROUP_BY);

	/**单据状态*/
	public static final FieldDO billStatusField = new FieldDO("billstatus", "billstatus", "", FieldType.COMMON);

	/*单据编号*/
	public static final FieldDO billnoField = new FieldDO("billno", "billno", "", FieldType.GROUP_BY);

	/*申请人*/
	public static final FieldDO applierField = new FieldDO("applier", "applier", "", FieldType.GROUP_BY);

	/*部门*/
	public static final FieldDO orgField = new FieldDO("entrycostdept", "costdept", "expenseentryentity", FieldType.GROUP_BY);

	/*单据id*/
	public static final FieldDO pkFIeld = new FieldDO("id", "id", "", FieldType.GROUP_BY);

	/*待冲销余额*/
	public static final FieldDO balanceAmtField = new FieldDO("balanceamount", "balanceamount", "", FieldType.SUM);

	/*待冲销余额*/
	public static final FieldDO entry_balanceAmtField = new FieldDO("expebalanceamount", "balanceamount",
			"expenseentryentity", FieldType.SUM);
	
	/*已冲销金额*/
	public static final FieldDO encashedAmtField = new FieldDO("payamount", "encashamount", "", FieldType.COMMON);
	/**摘要*/
	public static final FieldDO descriptionField = new FieldDO("description", "description", "", FieldType.COMMON);
	
	private String              name;
	private String              alias;
	private String              entryKey;
	private FieldType           type;

	public FieldDO(String name, String alias, String entryKey, FieldType type) {
		this.name = name;
		this.alias = alias;
		this.entryKey = entryKey;
		this.type = type;
	}

	/**
	 * For example, orgField gives "expenseentryentity.entrycostdept" and dateField gives
	 * "bizdate". A blank or null entryKey adds no prefix.
	 */
	public String getFilterKey() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(entryKey)) {
			sb.append(entryKey).append(".");
		}
		sb.append(name);
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public FieldType getType() {
		return type;
	}

	/**
	 * The constants are shared static instances, so changing the type of one affects every user of
	 * that constant.
	 */
	public void setType(FieldType type) {
		this.type = type;
	}

	public String getEntryKey() {
		return entryKey;
	}

	@Override
	public String toString() {
		return "FieldDO [name=" + name + ", alias=" + alias + ", entryKey=" + entryKey + ", type=" + type + "]";
	}
}
