/*
 * Provides the CTrip-backed ITripService by filling the inherited invoke fields with CTrip
 * implementations. getInstance looks up an extension map for XIECHENG. When that map has entries,
 * each call returns a new service built from it; otherwise it returns one shared instance created
 * lazily by the holder class. Both constructors run initStdInvoke before initExtInvoke.
 */
package kd.fi.er.business.trip.supplier.ctrip;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripCheckingInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripLoginInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripOrderInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripOrderUpdateInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripReqbillInvoke;
import kd.fi.er.business.trip.supplier.ctrip.invoke.CTripUserInvoke;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class CTripService extends ITripService {
	private static final long serialVersionUID = 1L;

	/**
	 * The default instance is built on first access to service, which is the first getInstance
	 * call that finds no extension entries.
	 */
	private static class loadClass {
		private static ITripService service = new CTripService();
	}

	private static void updateService(ITripService tripService) {
	}

	/**
	 * A null or empty map is replaced by one holding a disableInvoke entry, and the map is stored
	 * before the invokes are set up; initExtInvoke gets null here, unlike the private constructor,
	 * which passes the supplier name.
	 */
	public CTripService(Map extPluginMap) {
		if (extPluginMap == null || extPluginMap.size() < 1) {
			extPluginMap = new HashMap();
			extPluginMap.put("disableInvoke", "disableInvoke");
		}
		setExtInvokeMap(extPluginMap);
		initStdInvoke();
		initExtInvoke(null);
	}

	public static ITripService getInstance() {
		Map<String, String> extMap = TripCommonUtil.initExtInvokeMap(Supplier.XIECHENG.name());
		if (extMap != null && extMap.size() > 0) {
			return new CTripService(extMap);
		}
		return loadClass.service;
	}

	private CTripService() {
		initStdInvoke();
		initExtInvoke(Supplier.XIECHENG.name());
	}

	private void initStdInvoke() {
		userInvoke = new CTripUserInvoke();
		tripReqBillInvoke = new CTripReqbillInvoke();
		loginInvoke = new CTripLoginInvoke();
		orderInvoke = new CTripOrderInvoke();
		checkingInvoke = new CTripCheckingInvoke();
		invoiceSendInvoke = new CTripInvoiceSendInvoke();
		invoiceReceiveInvoke = new CTripInvoiceReceiveInvoke();
		orderUpdateInvoke = new CTripOrderUpdateInvoke();
		dailyVehicleBillInvoke = new CTripDailyVehicleBillInvoke();
	}
}
