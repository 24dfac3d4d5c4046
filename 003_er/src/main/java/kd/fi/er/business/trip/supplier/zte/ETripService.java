/*
 * Builds the trip service for the ZHONGXING supplier by filling the inherited invoke fields with
 * the ETrip implementations for users, orgs, request bills, login, orders, statements, invoices
 * and daily vehicle bills. getInstance reads the supplier's extension-invoke map. When that map is
 * non-empty it registers the map first and then installs the standard invokers. Otherwise the
 * private constructor installs the standard invokers and runs extension initialisation with the
 * supplier name. In both paths the standard invokers are set before initExtInvoke runs.
 */
package kd.fi.er.business.trip.supplier.zte;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripCheckingInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripLoginInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripOrderInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripOrgInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripReqbillInvoke;
import kd.fi.er.business.trip.supplier.zte.invoke.ETripUserInvoke;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class ETripService  extends ITripService {

    private static final long serialVersionUID = 1L;

    /**
     * Holder class: under the JVM's lazy class initialisation, its instance is created only when
     * loadClass.service is first accessed.
     */
    private static class loadClass{
        private static ITripService service = new ETripService();
    }
    private static void updateService(ITripService tripService){
    }

    public ETripService(Map extPluginMap){
        // An empty or null map is replaced with a one-entry placeholder, so setExtInvokeMap always
        // receives a non-empty map.
        if(extPluginMap==null||extPluginMap.size()<1){
            //扩展插件为空时，放入一个占位值
            extPluginMap = new HashMap();
            extPluginMap.put("disableInvoke","disableInvoke");
        }
        setExtInvokeMap(extPluginMap);
        initStdInvoke();
        // This path passes null to initExtInvoke, while the no-argument constructor passes the
        // supplier name.
        initExtInvoke(null);
    }
    public static ITripService getInstance(){
        Map<String,String> extMap= TripCommonUtil.initExtInvokeMap(Supplier.ZHONGXING.name());
        if ( extMap != null && extMap.size() > 0){
            return new ETripService(extMap);
        }else{
            return new ETripService();
        }
    }

    private ETripService() {
        initStdInvoke();
        initExtInvoke(Supplier.ZHONGXING.name());
    }

    //加载系统默认的实现
    private void initStdInvoke(){
        this.userInvoke = new ETripUserInvoke();
        this.orgInvoke = new ETripOrgInvoke();
        this.tripReqBillInvoke = new ETripReqbillInvoke();
        this.loginInvoke = new ETripLoginInvoke();
        this.orderInvoke = new ETripOrderInvoke();
        this.checkingInvoke = new ETripCheckingInvoke();
        this.invoiceSendInvoke = new ETripInvoiceSendInvoke();
        this.invoiceReceiveInvoke = new ETripInvoiceReceiveInvoke();
        this.dailyVehicleBillInvoke = new ETripDailyVehicleBillInvoke();
    }

}
