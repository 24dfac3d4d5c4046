/*
 * Links cities held in er_city to DiDi's city ids. process signs a GET request for DiDi's city
 * list with the cached access token and records the URL, request, response and an A or B status on
 * tripSyncLogParam. convert matches each DiDi city by name against stored cities whose country is
 * the localized COUNTRY name, and writes the DiDi id into the single matching record. saveInfos
 * hands the matched records to TripCityUtil.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang.StringUtils;

/**
 * 商旅集成-获取滴滴城市
 *
 */
public class DiDiTripCityInvoke extends InPutFunctionTemp<JSONObject> {
    private static Log logger = LogFactory.getLog(DiDiTripCityInvoke.class);
    /**
     * A localized suffix and country name, loaded through ResManager for each instance; convert
     * uses the suffix to strip a trailing city marker and the country name to choose candidates.
     */
    private String SHI = ResManager.loadKDString("市", "DiDiTripCityInvoke_0", "fi-er-business", new Object[0]);
    private String COUNTRY = ResManager.loadKDString("中国", "DiDiTripCityInvoke_1", "fi-er-business", new Object[0]);

    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected String function() {
        return "tripCityInvoke";
    }

    @Override
    protected JSONObject process(Map<String, ? extends Object> params) throws TripException {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(supplier());
        String client_id = supplierMap.get("appkey");
        // Without a cached token no request is sent and null is returned; convert answers a null
        // value by setting a log message and returning null.
        String access_token = DiDiServiceUtil.getCacheToken(new Date());
        if (access_token == null) {
            return null;
        }
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("access_token", access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String signKey = supplierMap.get("reservedfield1");
        String regulationSign = DiDiServiceUtil.genSign(signMap, signKey);
        Map<String, Object> cityparamMap = new HashMap<>();
        cityparamMap.put("client_id", client_id);
        cityparamMap.put("access_token", access_token);
        cityparamMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        cityparamMap.put("sign", regulationSign);
        tripSyncLogParam.setRequesturl((String)ExternalConstants.DIDIURLMAP.get("cityKey"));
        JSONObject result = HttpServiceHelper.doGet((String)ExternalConstants.DIDIURLMAP.get("cityKey"),
            cityparamMap, JSONObject.class);
        tripSyncLogParam.setRequestdata(cityparamMap);
        tripSyncLogParam.setResponsedata(result);
        // errno is read through String.valueOf, so a numeric or a text zero both give status A.
        // Any other number gives B, and a non-numeric value makes parseInt throw.
        if (Integer.parseInt(String.valueOf(result.get("errno"))) == 0) {
            tripSyncLogParam.setStatus("A");
        } else {
            tripSyncLogParam.setStatus("B");
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Object convert(JSONObject value) throws TripException {
        if (value == null) {
            tripSyncLogParam.setMessage("商旅集成,获取滴滴城市,返回数据为空.");
            return null;
        }
        List<DynamicObject> tripCityDynamicObjectList = new ArrayList<>();
        String setectProperties =
            "id,nameen,admindivisionid.name,admindivisionid.country.name,admindivisionid.fullspell,didicityid";
        DynamicObject[] cityObjMaps =
            BusinessDataServiceHelper.load("er_city", setectProperties, new QFilter[] {});
        // Candidates are stored cities whose country name equals COUNTRY and whose division name
        // is not empty; the empty check stops contains from matching every DiDi name.
        List<DynamicObject> tripCityObjList = Stream.of(cityObjMaps)
            .filter(city -> COUNTRY.equals(city.getString("admindivisionid.country.name"))
                && StringUtils.isNotEmpty(city.getString("admindivisionid.name")))
            .collect(Collectors.toList());
        ArrayList cityArray = (ArrayList)value.get("data");
        for (int i = 0; i < cityArray.size(); i++) {
            LinkedHashMap didiCityMap = (LinkedHashMap)cityArray.get(i);
            // city_id is cast to Integer, so a value that arrives as any other type throws
            // ClassCastException.
            int cityId = (Integer)didiCityMap.get("city_id");
            String cityName = (String)didiCityMap.get("city_name");
            List<DynamicObject> tripCityObjListTemp;
            // A name ending in SHI is compared, without that last character, for equality with the
            // division name, so "X"+SHI matches only division "X". Any other name matches every
            // division name it contains.
            if (cityName.lastIndexOf(SHI) == cityName.length() - 1) {
                tripCityObjListTemp = tripCityObjList.stream()
                    .filter(tripCityObj -> tripCityObj.getString("admindivisionid.name")
                        .equals(cityName.substring(0, cityName.length() - 1)))
                    .collect(Collectors.toList());
            } else {
                tripCityObjListTemp = tripCityObjList.stream()
                    .filter(tripCityObj -> cityName
                        .contains(tripCityObj.getString("admindivisionid.name")))
                    .collect(Collectors.toList());
            }
            // Only a unique match is updated. If a DiDi name "AB" contains both divisions "A" and
            // "AB", or contains none, that DiDi city is skipped and no record changes.
            if (tripCityObjListTemp != null && tripCityObjListTemp.size() == 1) {
                DynamicObject cityTemp = tripCityObjListTemp.get(0);
                // The loaded record is changed in place and collected; cities with no unique match
                // are left out of the list.
                cityTemp.set("didicityid", cityId);
                tripCityDynamicObjectList.add(cityTemp);
            }
        }
        return tripCityDynamicObjectList;
    }

    @Override
    protected void saveInfos(Object infos) throws TripException {
        List<DynamicObject> tripCityDynamicObjectList = (List<DynamicObject>)infos;
        TripCityUtil.saveTripCityData(tripCityDynamicObjectList);
    }
}
