/*
 * Names the expense-amount release page er_amountfreed and the keys of its rows.
 */
package kd.fi.er.common.constant;

/**
 * 费用额度释放页面常量
 *
 */
public class AmountFreedPageConstant {


    public static final String PAGE_ID = "er_amountfreed";


	// 费用类型
	public static final String EXPENSE_ITEM = "expenseitem";
	/**
	 * Adds a str suffix to expenseitem, making it a separate key.
	 */
	public static final String EXPENSE_ITEM_STR = "expenseitemstr";

	// 分录实体
	public static final String ENTRY_ENTITY = "entryentity";

	// 释放天数
	public static final String FREED_DAY = "freedday";
	
	// 释放比例
	public static final String FREED_RATE = "freedrate";
	
	// 是否默认
	public static final String IS_DEFAULT = "isdefault";
	

	
	
}
