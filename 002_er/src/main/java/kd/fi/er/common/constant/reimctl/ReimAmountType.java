/*
 * String codes for the reimbursement amount type, stored as digit text rather than numbers.
 */
package kd.fi.er.common.constant.reimctl;

public class ReimAmountType {
    /**
	 * 个人额度类型
	 */
	public final static String PERSON = "1";
	/**
	 * 部门额度
	 */
	public final static String DEPT = "2";

}
