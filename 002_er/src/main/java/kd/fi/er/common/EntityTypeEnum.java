/*
 * Maps each bill kind to the entity ids that make it up. Most kinds have one id, while trip
 * reimbursement also carries a grid entity id.
 */
package kd.fi.er.common;

/**单据实体枚举
 *
 */
public enum EntityTypeEnum {
	
	TRIPREQBILL(new String[]{BillTypeConstants.TRIPREQBILL}),
	/**
	 * Adds a second id to the shared trip reimbursement constant, so a check against this kind
	 * must scan the whole array, not just its first element.
	 */
	TRIPREIMBURSEBILL(new String[]{BillTypeConstants.TRIPREIMBURSEBILL, "er_tripreimbill_grid"}),
	DAILYAPPLYBILL(new String[]{"er_dailyapplybill"}),
	DAILYLOANBILL(new String[]{"er_dailyloanbill"}),
	DAILYREIMBURSEBILL(new String[]{"er_dailyreimbursebill"}),
	PUBLICREIMBURSEBILL(new String[]{"er_publicreimbursebill"}),
	REPAYMENTBILL(new String[]{"er_repaymentbill"}),
	PREPAYBILL(new String[]{"er_prepaybill"}),
	APPLYPROJECTBILL(new String[]{"er_applyprojectbill"}),
	WITHHOLDINGBILL(new String[]{"er_withholdingbill"}),
	EXPENSERECORDBILL(new String[]{"er_expense_recordbill"}),
	TRIPRECORDBILL(new String[]{"er_trip_recordbill"}),
	ER_APPLYPAYBILL(new String[]{"er_applypaybill"}),
	REIMCTLAPPLYBILL(new String[]{"er_reimctlapplybill"}),
	EXPENSESHAREBILL(new String[]{"er_expensesharebill"}),
	COSTESTIMATEBILL(new String[]{"er_costestimatebill"}),
	DAILYVEHICLEBILL(new String[]{"er_dailyvehiclebill"}),
	CHECKINGPAYBILL(new String[]{"er_checkingpaybill"}),
	CONTRACTBILL(new String[]{"er_contractbill"});

	private String[] entityIds;
	
	EntityTypeEnum(String[] entityIds) {
		this.entityIds = entityIds;
	}
	
	/**
	 * Returns the enum's own array rather than a copy, so all callers share it and must not change
	 * its elements.
	 */
	public String[] getEntityIds() {
		return entityIds;
	}
}
