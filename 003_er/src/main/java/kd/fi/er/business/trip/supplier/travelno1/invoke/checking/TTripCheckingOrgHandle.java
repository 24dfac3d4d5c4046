/*
 * Fills the settlement body, department, org, company and currency of a checking-bill
 * DynamicObject, from a request object when one is given and from the booker's user record
 * otherwise. The company step runs after the request values are copied, and currency is defaulted
 * last.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 已废弃
 */
@Deprecated
public class TTripCheckingOrgHandle {


	/**
	 * Settlement body and department are filled only when empty. Org, company and currency are
	 * overwritten whenever reqObject is present, even with null values. Currency falls back to 1L
	 * when it is null or its string form is blank.
	 */
	@Deprecated
	public static void handleTTripCheckingOrg(DynamicObject checkingDynamic, AbstractCheckingBillDetailModel checkingModel, DynamicObject reqObject) {
		if (checkingDynamic.get("settlemain") == null && reqObject != null) {
			checkingDynamic.set("settlemain", reqObject.get("costcompany"));
		}
		if (checkingDynamic.get("settledept") == null && reqObject != null) {
			checkingDynamic.set("settledept", reqObject.get("costdept"));
		}
		if (reqObject != null) {
			DynamicObject company = reqObject.getDynamicObject("company");
			DynamicObject dept = reqObject.getDynamicObject("org");
			checkingDynamic.set("org", dept);
			checkingDynamic.set("company", company);
			checkingDynamic.set("currency", reqObject.get("currency"));
		}
		TTripCheckingOrgHandle.handleTTripCheckingCompany(checkingDynamic, checkingModel, reqObject);
		if (checkingDynamic.get("currency") == null || StringUtils.isBlank(checkingDynamic.get("currency").toString())) {
			checkingDynamic.set("currency", 1l);
		}
	}

	/**
	 * 处理公司
	 * @param checkingDynamic
	 */
	@Deprecated
	private static void handleTTripCheckingCompany(DynamicObject checkingDynamic, AbstractCheckingBillDetailModel checkingModel, DynamicObject reqObject) {
		// Returns early only when a request object exists and company is already set. In every
		// other case the company is looked up from the booker.
		if (checkingDynamic.get("company") != null && reqObject != null) {
			return;
		} else {
			if (checkingDynamic.get("company") == null || reqObject == null) {
				String bookedUserNo = checkingModel.getSourceBookedId();
				// Matches the bos_user whose number equals the model's source booked id and which
				// has an entry with ispartjob false, loaded through the cache.
				QFilter uFilter = new QFilter("entryentity.ispartjob", "=", false);
				QFilter noFilter = new QFilter("number", "=", bookedUserNo);
				QFilter[] qFilters = new QFilter[] {uFilter, noFilter};
				DynamicObject bookUserDO =  BusinessDataServiceHelper
						.loadSingleFromCache("bos_user", "id, number, name, entryentity.dpt",qFilters);
				if (bookUserDO != null && bookUserDO.getDynamicObjectCollection("entryentity") != null
						&& bookUserDO.getDynamicObjectCollection("entryentity").size() > 0 &&
						bookUserDO.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt") != null) {
					// The first entry's department becomes the org and overwrites any org copied
					// from reqObject. The cast requires its primary key to be a Long. If no user
					// or department is found, org and company stay as they were.
					Long orgId = (Long) bookUserDO.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt").getPkValue();
					checkingDynamic.set("org", orgId);
					// The company is whatever the org service returns under "id" for that
					// department.
					Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(orgId);
					checkingDynamic.set("company", companyfromOrg.get("id"));
				}
			}
		}
	}
}
