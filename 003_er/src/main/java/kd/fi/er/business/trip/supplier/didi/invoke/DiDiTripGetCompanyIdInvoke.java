/*
 * Asks DiDi for the authorization status of the current account and stores the returned company id
 * in DiDi's supplier configuration. process signs client_id, the account id as out_company_id, a
 * cached token and a seconds timestamp, posts them, and returns the parsed response. When errno is
 * "0" and auth_status is non-zero, convert writes company_id into the form model's orationid field
 * and returns it. saveInfos writes a value into orationid of the first enabled er_biz_info record
 * numbered DIDI. convert uses the model field that process sets from the "model" parameter, so
 * process has to run first.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

/**
 * 获取滴滴企业授权公司id并保存到商旅服务配置
 */
public class DiDiTripGetCompanyIdInvoke extends InPutFunctionTemp<JSONObject> {

    /**
     * Assigned in process from params and used by convert.
     */
    private IDataModel model;


    @Override
    protected String supplier() {
        return Supplier.DIDI.name();
    }

    @Override
    protected String function() {
        return "DiDiTripGetCompanyId";
    }

    @Override
    protected JSONObject process(Map<String, ? extends Object> params) throws TripException {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        String client_id = supplierMap.get("appkey");

        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("out_company_id", RequestContext.get().getAccountId());

        String access_token = DiDiServiceUtil.getCacheToken(new Date());

        // A null token stops the call with status "B" before any request is built.
        if (access_token == null) {
            tripSyncLogParam.setMessage("商旅集成, 获取企业授权公司id的token为空, 请检查配置");
            tripSyncLogParam.setStatus("B");
            return null;
        }

        if (params != null && params.size() > 0) {
            model = (IDataModel) params.get("model");
        }
        signMap.put("access_token", access_token);
        signMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // 生成签名
        String signKey = supplierMap.get("reservedfield1");

        String getCompanyIdSign = DiDiServiceUtil.genSign(signMap, signKey);

        // The body is built from signMap, so it matches the signed fields exactly, with sign
        // added.
        JSONObject authObj = new JSONObject(signMap);
        authObj.put("sign", getCompanyIdSign);

        tripSyncLogParam.setRequestdata(authObj);
        tripSyncLogParam.setRequesturl((String) ExternalConstants.DIDIURLMAP.get("getAuthStatusKey"));

        String result = HttpServiceHelper.PostData((String) ExternalConstants.DIDIURLMAP.get("getAuthStatusKey"), authObj.toString());

        tripSyncLogParam.setResponsedata(result);

        //处理返回数据
        JSONObject resultJsonObject = JSONObject.parseObject(result);

        return resultJsonObject;
    }

    @Override
    protected Object convert(JSONObject resultJsonObject) throws TripException {
        String company_id = null;
        // errno is compared as the string "0".
        if (resultJsonObject != null && "0".equals(resultJsonObject.getString("errno"))) {
            JSONObject data = (JSONObject) resultJsonObject.get("data");
            Integer auth_status = data.getInteger("auth_status");
            // An auth_status of 0 leaves company_id null and the model unchanged, so null is
            // returned.
            if (auth_status != 0) {
                company_id = data.getString("company_id");
                model.setValue("orationid", company_id);
            }
            return company_id;
        } else {
            // A null or non-zero-errno response is returned as "300".
            tripSyncLogParam.setStatus("B");
            return "300";
        }
    }


    /**
     * 保存相关信息
     *
     * @param value 待保存的信息
     * @throws TripException
     */
    @Override
    protected void saveInfos(Object value) throws TripException {
        // Loads only id and orationid. When several enabled DIDI records exist, only the first one
        // is changed.
        QFilter qFilter = new QFilter("number", "=", supplier());
        qFilter.and(new QFilter("enable", "=", true));
        DynamicObject[] bizinfos = BusinessDataServiceHelper.load("er_biz_info", "id,orationid", new QFilter[]{qFilter});
        if (bizinfos != null && bizinfos.length > 0) {
            DynamicObject bizinfo = bizinfos[0];
            bizinfo.set("orationid", value);
            SaveServiceHelper.save(bizinfos);
        }
    }
}
