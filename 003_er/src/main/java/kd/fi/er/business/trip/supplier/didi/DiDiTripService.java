/*
 * Builds the DiDi trip service by assigning DiDi invoke objects to the fields it inherits from
 * ITripService. getInstance returns a new instance wrapping the extension map whenever
 * TripCommonUtil yields a non-empty one for the DIDI supplier. Otherwise it returns one shared
 * instance kept in a nested holder. Both constructors assign the standard invokes before calling
 * initExtInvoke.
 */
package kd.fi.er.business.trip.supplier.didi;

import java.util.HashMap;
import java.util.Map;

import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripDailyVehicleBillInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripInvoiceSendInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripLoginInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripOrgInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripReqBillInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.DiDiTripUserInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.checking.DiDiTripCheckingInvoke;
import kd.fi.er.business.trip.supplier.didi.invoke.order.DiDiTripOrderInvoke;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class DiDiTripService extends ITripService {

    private static final long serialVersionUID = 1L;

    /**
     * The JVM initialises this holder on first access, and only getInstance makes that access, so
     * the shared instance is created lazily and once.
     */
    private static class loadClass {
        // 静态初始化器，由JVM来保证线程安全
        private static ITripService service = new DiDiTripService();
    }

    private static void updateService(ITripService tripService) {

    }

    /**
     * 有扩展插件
     */
    public DiDiTripService(Map extPluginMap) {
        // A null or empty map is replaced by one holding just the disableInvoke entry, so
        // setExtInvokeMap never gets an empty map.
        if (extPluginMap == null || extPluginMap.size() < 1) {
            //如果外部接口参数为空，默认关闭每个插件
            extPluginMap = new HashMap<>();
            extPluginMap.put("disableInvoke", "disableInvoke");
        }
        setExtInvokeMap(extPluginMap);
        initStdInvoke();
        // Called after initStdInvoke, so the standard assignments cannot overwrite anything it
        // sets; it gets null here, whereas the private constructor passes the supplier name.
        initExtInvoke(null);
    }

    /**
     * 单例模式，懒加载
     */
    public static ITripService getInstance() {
        Map<String, String> extMap = TripCommonUtil.initExtInvokeMap(Supplier.DIDI.name());
        if (extMap != null && extMap.size() > 0) {
            return new DiDiTripService(extMap);
        }
        return loadClass.service;
    }

    private DiDiTripService() {
        initStdInvoke();
        initExtInvoke(Supplier.DIDI.name());
    }

    private void initStdInvoke() {
        // 初始化标准调用
        userInvoke = new DiDiTripUserInvoke();
        orgInvoke = new DiDiTripOrgInvoke();
        loginInvoke = new DiDiTripLoginInvoke();
        tripReqBillInvoke = new DiDiTripReqBillInvoke();
        orderInvoke = new DiDiTripOrderInvoke();
        checkingInvoke = new DiDiTripCheckingInvoke();
        invoiceSendInvoke = new DiDiTripInvoiceSendInvoke();
        invoiceReceiveInvoke = new DiDiTripInvoiceReceiveInvoke();
        dailyVehicleBillInvoke = new DiDiTripDailyVehicleBillInvoke();
    }

}
