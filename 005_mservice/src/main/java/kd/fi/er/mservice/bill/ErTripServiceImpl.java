/*
 * Routes trip sync requests to business-layer trip services. Each method reads the "service" entry
 * of the parameter map, asks TripServiceFactory for the matching trip service, and hands the work
 * to it. Invoice sync first parses the "data" entry as a JSON array and copies it into a list
 * under the same "data" key before calling getInvoiceDetail.
 */
package kd.fi.er.mservice.bill;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;

public class ErTripServiceImpl implements ITripService {

    private static final Log logger = LogFactory.getLog(ErTripServiceImpl.class);

    public void synOrderFromTrip(Map<String, String> params) throws Exception {

        String service = params.get("service");

        // The business-layer ITripService is written fully qualified because this class implements
        // a different interface with the same simple name.
        kd.fi.er.business.trip.service.iservice.ITripService tripService = TripServiceFactory.getTripService(service);

        tripService.synOrderFromTrip(params);
    }

    public void synSettlementsFromTrip(Map<String, String> params) throws Exception {

        String service = params.get("service");

        kd.fi.er.business.trip.service.iservice.ITripService tripService = TripServiceFactory.getTripService(service);

        tripService.synSettlementsFromTrip(params);
    }

    @Override
    public void syncInvoiceOrder(Map<String, String> paramMap)throws Exception{

        Map<String, List<Object>> paraMap = new HashMap<>();

        String data = paramMap.get("data");

        String service = paramMap.get("service");

        JSONArray dataObject = JSONArray.parseArray(data);
        paraMap.put("data", new ArrayList<Object>(dataObject));

        kd.fi.er.business.trip.service.iservice.ITripService tripService = TripServiceFactory.getTripService(service);

        tripService.getInvoiceDetail(paraMap);
    }
}
