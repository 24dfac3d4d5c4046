/*
 * Pulls the supplier's city list and writes the supplier's city code, city id and pinyin onto
 * matching local er_city records. process posts a body holding only the authentication object and
 * records the request URL, a credential-free copy of the request, and the raw reply in the
 * inherited sync log. convert reads that reply, sets the log status, and matches each remote city
 * against every loaded local city row. saveInfos hands the matched rows to TripCityUtil for
 * storage.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCityUtil;

/**
 * 商旅集成,携程获取同步城市信息接口
 *
 */
public class CTripCityInvoke extends InPutFunctionTemp<JSONObject> {

    private static Log logger = LogFactory.getLog(CTripCityInvoke.class);

    /**
     * 供应商
     */
    @Override
    protected String supplier() {
        return Supplier.XIECHENG.name();
    }

    /**
     * 功能
     */
    @Override
    protected String function() {
        return "tripCityInvoke";
    }

    /**
     * 调用接口
     */
    @Override
    protected JSONObject process(Map<String, ?> params) throws TripException {
        JSONObject postJson = new JSONObject();
        // The authentication object is the only field in the body, so the service gets no filter
        // and returns its whole list.
        JSONObject auth = CorpSync.getAuthentification();
        postJson.put("Auth", auth);
        logger.info("商旅集成,携程获取城市,接口上送数据:" + postJson.toJSONString());

        String url = "https://corpsz.ctrip.com/flightBaseData/queryCity";
        this.tripSyncLogParam.setRequesturl(url);
        // The stored request data is a copy with Auth removed, so the sync log never holds the
        // credentials while the posted body still carries them.
        JSONObject logJson = postJson.clone();
        logJson.remove("Auth");
        this.tripSyncLogParam.setRequestdata(logJson);

        String result = HttpServiceHelper.PostData(url, postJson.toJSONString());

        this.tripSyncLogParam.setResponsedata(result);
        return JSONObject.parseObject(result);
    }

    /**
     * 转换数据
     */
    @Override
    protected Object convert(JSONObject jsonObject) throws TripException {
        // A null reply sets only a log message; no A or B status is set on this path.
        if (jsonObject == null) {
            this.tripSyncLogParam.setMessage("商旅日志集成,获取携程城市返回数据为空.");
            return null;
        }
        JSONArray cropCityJsonArrays = new JSONArray();

        JSONObject jsonStatusObject = jsonObject.getJSONObject("status");
        // Only an errorCode of "0" counts as success and sets status A; any other code sets status
        // B and returns null, so nothing is matched.
        if (jsonStatusObject.getString("errorCode").equals("0")) {
            this.tripSyncLogParam
                    .setStatus("A");
            JSONArray currDataArray = jsonObject.getJSONArray("datas");
            // A reply without datas leaves the array empty, and convert then returns an empty list
            // rather than null.
            if (currDataArray != null) {
                cropCityJsonArrays.addAll(currDataArray);
            }
            List<DynamicObject> cityDynamicObjectList = new ArrayList<>();
            String setectProperties = "id,nameen,admindivisionid.country.name,admindivisionid.fullspell,code,cityID,namePinyin";
            // The empty filter array loads every er_city row, so the matching below compares each
            // remote city with each local row.
            DynamicObject[] cityObjMaps = BusinessDataServiceHelper.load("er_city", setectProperties, new QFilter[]{});
            for (int i = 0; i < cropCityJsonArrays.size(); i++) {
                JSONObject cropCityJsonArray = (JSONObject) cropCityJsonArrays.get(i);
                String countryName = cropCityJsonArray.getString("countryName");
                String name = cropCityJsonArray.getString("name");
                String name_En = cropCityJsonArray.getString("name_En");
                // Punctuation is stripped before comparing, e.g. a name_En of "Su-zhou" becomes
                // "Suzhou".
                String name_EnStr = name_En.replaceAll("[\\pP\\p{Punct}]", "");
                String code = cropCityJsonArray.getString("code");
                Integer cityid = cropCityJsonArray.getInteger("cityID");
                String namepinyin = cropCityJsonArray.getString("namePinyin");
                for (DynamicObject value : cityObjMaps) {
                    if (value.getString("admindivisionid.fullspell") != null) {
                        // The suffix words are removed wherever they occur in the full spelling,
                        // e.g. "Suzhou City" becomes "Suzhou", which then equals the stripped
                        // name_En above.
                        String fullspell = value.getString("admindivisionid.fullspell")
                                .replaceAll(" City", "").replaceAll(" city", "")
                                .replaceAll(" Area", "").replaceAll(" area", "")
                                .replaceAll(" County", "").replaceAll(" county", "")
                                .replaceAll(" District", "").replaceAll(" district", "");
                        if (value.getString("admindivisionid.country.name") != null
                                && value.getString("admindivisionid.name") != null) {
                            // A row matches only if three tests pass: the spelling equals the
                            // English name ignoring case, the country name equals ignoring case,
                            // and the local name starts with the remote Chinese name.
                            if (fullspell.equalsIgnoreCase(name_EnStr)
                                    && value.getString("admindivisionid.country.name")
                                    .equalsIgnoreCase(countryName)
                                    && value.getString("admindivisionid.name").startsWith(name)) {
                                // If several remote cities match one local row, the same object is
                                // added once per match and holds the values of the last match.
                                value.set("code", code);
                                value.set("cityid", cityid);
                                value.set("namepinyin", namepinyin);
                                cityDynamicObjectList.add(value);
                            }
                        }
                    }
                }
            }
            return cityDynamicObjectList;
        }
        this.tripSyncLogParam
                .setStatus("B");
        return null;
    }

    /**
     * 保存数据
     */
    @Override
    protected void saveInfos(Object infos) throws TripException {
        // The cast relies on convert returning the list built above.
        List<DynamicObject> tripCityDynamicObjectList = (List<DynamicObject>) infos;
        TripCityUtil.saveTripCityData(tripCityDynamicObjectList);
    }


}
