/*
 * Maps each page kind (PC and mobile lists, forms, bills, base data, modals, plus PC reports, tree
 * lists and a share dialog) to a numeric code held as a string.
 */
package kd.fi.er.common;

/**
 * The codes "0" through "15" each occur once, with WEB_MODAL ("14") placed out of numeric order;
 * they are Strings, so compare them with equals, not ==.
 */
public class FormType {

	/**
	 * PC列表
	 */
	public static final String WEB_LIST = "0";

	/**
	 * PC普通表单
	 */
	public static final String WEB_FORM = "1";

	/**
	 * PC单据
	 */
	public static final String WEB_BILL = "2";

	/**
	 * PC报表
	 */
	public static final String WEB_REPORT = "3";

	/**
	 * PC端模态页面
	 */
	public static final String WEB_MODAL = "14";

	/**
	 * 移动端单据列表页面
	 */
	public static final String MOBILE_BILL_LIST = "4";

	/**
	 * 移动端普通表单
	 */
	public static final String MOBILE_FORM = "5";

	/**
	 * 移动端单据
	 */
	public static final String MOBILE_BILL = "6";

	/**
	 * PC基础资料
	 */
	public static final String WEB_BASE = "7";

	/**
	 * 移动端基础资料
	 */
	public static final String MOBILE_BASE = "8";

	/**
	 * PC树形列表
	 */
	public static final String WEB_TREE_LIST = "9";

	/**
	 * 移动端基础资料列表
	 */
	public static final String MOBILE_BASE_LIST = "10";

	/**
	 * 移动端主页表单
	 */
	public static final String MOBILE_MAINPAGE_FORM = "11";

	/**
	 * 移动端主页列表
	 */
	public static final String MOBILE_MAINPAGE_LIST = "12";

	/**
	 * 分享弹窗页面
	 */
	public static final String SHARE_DIALOG = "13";

	/**
	 * 移动端模态页面
	 */
	public static final String MOBILE_MODAL = "15";

}
