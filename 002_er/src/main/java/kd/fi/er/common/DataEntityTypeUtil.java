/*
 * Resolves the entity metadata for four bill types once, when the class loads, and shares it as
 * constants.
 */
package kd.fi.er.common;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.ORM;

public class DataEntityTypeUtil {
	
	/**
	 * Uses the same id as BillTypeConstants.TRIPREQBILL, so the two must change together.
	 */
	public static final IDataEntityType TRIP_REQ = ORM.create().getDataEntityType("er_tripreqbill");
	/**
	 * 日常借款
	 * 日常请款的BOS ENTITY实例
	 */
	public static final IDataEntityType DAILY_LOAN = ORM.create().getDataEntityType("er_dailyloanbill");
	/**
	 * 费用报销单
	 */
	public static final IDataEntityType REIMBURSE = ORM.create().getDataEntityType("er_reimbursebill");
	/**
	 * 日常费用报销单
	 */
	public static final IDataEntityType DAILY_REIMBURSE = ORM.create().getDataEntityType("er_dailyreimbursebill");

}
