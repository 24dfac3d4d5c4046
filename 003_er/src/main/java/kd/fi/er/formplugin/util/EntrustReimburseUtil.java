/*
 * Deprecated wrapper whose only method passes the applier id and bill type straight to
 * EntrustReimburseUtils.addConsignor and returns its result.
 */
package kd.fi.er.formplugin.util;

import java.util.Set;

import kd.fi.er.business.utils.EntrustReimburseUtils;

/**
 * @deprecated
 * @see kd.fi.er.business.utils.EntrustReimburseUtils 此类将弃用，请用新类 {@link kd.fi.er.business.utils.EntrustReimburseUtils}替换
 */
@Deprecated
public class EntrustReimburseUtil{

	 @Deprecated
	 public static Set<Long> addConsignor(Long applierId, String billtype){
		 return EntrustReimburseUtils.addConsignor(applierId, billtype);
	 }
}
