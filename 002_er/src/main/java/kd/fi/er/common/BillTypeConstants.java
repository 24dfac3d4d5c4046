/*
 * Holds the entity ids of the trip request bill, its trip entry, the trip reimbursement bill and
 * the trip loan bill.
 */
package kd.fi.er.common;

/**
 * 单据类型
 *
 */
public interface BillTypeConstants {
	public static final String TRIPREQBILL = "er_tripreqbill";
	public static final String TRIPREQENTRY = "tripentry";
	public static final String TRIPREIMBURSEBILL = "er_tripreimbursebill";
	public static final String TRIPLOANBILL = "er_triploanbill";
}
