package kd.fi.er.business.ext.enums;

/**
 * 获取员工累积报销金额相关常量
 *
 */
public class ErAmountMethod {
	// 点号[插件提供的方法名]-命名规则
	// 员工当前累积报销金额
	public final static String GECIRAB = "getEmployeeCurrentInReimbursedAmountBetween";
	// 员工各单据类型的累积报销金额
	public final static String GERAB = "getEmployeeReimbursedAmountBetween";
	// 员工累积报销金额明细
	public final static String GERADB = "getEmployeeReimbursedAmountDetailBetween";

	// 人力资源组织[部门]
	// 人力资源组织的累积报销金额
	public final static String GDCIRAB = "getDeptCurrentInReimbursedAmountBetween";

	// 人力资源组织各单据类型的累积报销金额
	public final static String GDRAB = "getDeptReimbursedAmountBetween";

	// 人力资源组织积报销金额明细
	public final static String GDRADB = "getDeptReimbursedAmountDetailBetween";

}
