/*
 * Builds an ITripService for the CHAILVYIHAO supplier by filling the inherited invoke fields with
 * its TTrip* implementations and then applying extension invokes. getInstance reads extension
 * configuration through TripCommonUtil. If any entries exist it uses the public map constructor;
 * otherwise it uses the private constructor, which passes the supplier name to initExtInvoke. Both
 * constructors run initStdInvoke before initExtInvoke, and every getInstance call returns a new
 * object.
 */
package kd.fi.er.business.trip.supplier.travelno1;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripLoginInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripOrgInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripReqbillInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.TTripUserInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.checking.TTripCheckingInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.order.TTripImageInvoke;
import kd.fi.er.business.trip.supplier.travelno1.invoke.order.TTripOrderInvoke;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TTripService extends ITripService {

	private static final long serialVersionUID = 3936337665920445317L;
	
	private static class loadClass{
		private static ITripService service = new TTripService();
	}

	private static void updateService(ITripService tripService){
	}
	
	@SuppressWarnings("rawtypes")
	public TTripService(Map extPluginMap){
		// A null or empty map is replaced by one disableInvoke entry before it is stored, so the
		// map set on the service is never empty.
		if(extPluginMap==null||extPluginMap.size() < 1){
			extPluginMap = new HashMap();
			extPluginMap.put("disableInvoke", "disableInvoke");
		}
		this.setExtInvokeMap(extPluginMap);
		initStdInvoke();
		// Here initExtInvoke receives null, unlike the private constructor, which passes the
		// supplier name; the extension map has already been stored through setExtInvokeMap.
		initExtInvoke(null);
	}
	
	public static ITripService getInstance(){
		Map<String,String> extMap = TripCommonUtil.initExtInvokeMap(Supplier.CHAILVYIHAO.name());
		if(extMap!=null&&extMap.size()>0){
			return new TTripService(extMap);
		}
		return new TTripService();
	}
	
	private TTripService(){
		initStdInvoke();
		initExtInvoke(Supplier.CHAILVYIHAO.name());
	}
	
	/**
	 * Assigns one supplier-specific invoke per inherited capability field. Both constructors call
	 * it before initExtInvoke.
	 */
	private void initStdInvoke(){
		this.orgInvoke = new TTripOrgInvoke();
		this.userInvoke = new TTripUserInvoke();
		this.tripReqBillInvoke = new TTripReqbillInvoke();
		this.loginInvoke = new TTripLoginInvoke();
		this.orderInvoke = new TTripOrderInvoke();
		this.imageInvoke = new TTripImageInvoke();
		this.checkingInvoke = new TTripCheckingInvoke();
		this.invoiceReceiveInvoke = new TTripInvoiceReceiveInvoke();
		this.dailyVehicleBillInvoke = new TTripDailyVehicleBillInvoke();
	}

}
