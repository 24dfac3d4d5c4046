/*
 * Flags an expense entry whose expense item has the subsidy or accommodation attribute but whose
 * trip area is null, returning true only in that case; an entry with no expense item returns
 * false.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

public class TripStandardCheckUtil {
	
	public static boolean checkTripArea(DynamicObject ent) {
		DynamicObject expenseitem = ent.getDynamicObject("expenseitem");
		if(expenseitem != null){
			if((ErTripExpenseItemConstant.Attribute.Subsidy.getValue().equals(expenseitem.getString("attribute"))
					|| ErTripExpenseItemConstant.Attribute.Accommodation.getValue().equals(expenseitem.getString("attribute")))
					&& ent.get("triparea") == null) {
				return true;
			}
		}
		return false;
	}
}
