/*
 * Holds three relatedtype_ string values: contract, project, and a third one, other, which the
 * class comment does not list.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

/**
 * 关联业务分录：合同，项目
 */
public class ErRelatedBizTypeConstant {
	
	public static final String RELATEDTYPE_CONTRACT = "relatedtype_contract";
	public static final String RELATEDTYPE_PROJECT = "relatedtype_project";
	public static final String RELATEDTYPE_OTHER = "relatedtype_other";

	
}
