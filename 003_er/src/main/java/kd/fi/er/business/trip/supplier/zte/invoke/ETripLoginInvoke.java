/*
 * Builds a single-sign-on address for the travel supplier and opens it in the calling form view.
 * login signs a "login.sso" request, posts it with the employee number to the reservedfield1
 * address and reads an authorization code from the reply. It then signs a second value from
 * appkey, the employee number, that code and appsecurity to build the pwd parameter of the
 * reservedfield2 address. getParameter appends query parameters chosen by business type. process
 * opens the resulting string through the view stored under "view" in param.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.zte.systemexternal.BeeCityCodePlane;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ETripLoginInvoke extends AbstractLoginInvoke {


    public ETripLoginInvoke(){}

    public ETripLoginInvoke(Map<String, Object> param){
        super(param);
    }

    private static final Log logger = LogFactory.getLog(ETripLoginInvoke.class);

    @SuppressWarnings("unchecked")
    @Override
    public String login() {
        // url stays null when an UnsupportedEncodingException or KDException is caught before it
        // is assigned, and null is what login then returns.
        String url = null;
        try{
            Map<String, Object> urlDataMap = param;

            Map<String, String> beeMap = TripCommonUtil.getTripServiceInfo(Supplier.ZHONGXING.name());
            String kingdee_user_name = beeMap.get("appkey");
            String kingdee_user_key = beeMap.get("appsecurity");

            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // The first signature is the uppercased MD5 of appkey + "login.sso" + appsecurity +
            // currentTime, and currentTime is also sent as a parameter.
            String password = CommonServiceHelper.getMD5(kingdee_user_name + "login.sso" + kingdee_user_key + currentTime)
                    .toUpperCase();
            String applierID = (String)urlDataMap.get("employeeNumber");
            ArrayList<NameValuePair> reqParams = new ArrayList<>();
            reqParams.add(new BasicNameValuePair("userName", kingdee_user_name));
            reqParams.add(new BasicNameValuePair("method", "login.sso"));
            reqParams.add(new BasicNameValuePair("currentTime", currentTime));
            reqParams.add(new BasicNameValuePair("password", password));
            reqParams.add(new BasicNameValuePair("format", "json"));
            logger.info("商旅集成,中兴登录,员工编号:" + applierID);

            // Only the employee number is URL-encoded in UTF-8 before it is placed in "data"; the
            // other values are added as they are.
            reqParams.add(new BasicNameValuePair("data", URLEncoder.encode(applierID, StandardCharsets.UTF_8.name())));

            String BEE_URL = beeMap.get("reservedfield1");
            String BEE_SSO_URL = beeMap.get("reservedfield2");
            logger.info("商旅集成,中兴登录,单点登陆地址-BEE_URL------:" + BEE_URL);
            logger.info("商旅集成,中兴登录,单点登陆参数-reqParams------:" + reqParams);

            //请求
            Map<String, Object> resultMap=HttpServiceHelper.httpPost(BEE_URL, reqParams);
            // The "code" entry is unboxed as an Integer. A value of 500 is logged with the apply
            // bill number and message, and the "data" entry is read after this check either way.
            if ((Integer)resultMap.get("code") == 500) {
                logger.info("商旅集成,中兴登录,请求失败:"+urlDataMap.get("applyBillNumber")+resultMap.get("message"));
            }
            String authenticationCode = (String)resultMap.get("data");

            String businessType = (String)urlDataMap.get("businessType");
            //业务编码 domair 境内机票  intair 国际机票  hotel 酒店  train 火车 car 用车
            String pwd = CommonServiceHelper.getMD5(kingdee_user_name + applierID + authenticationCode + kingdee_user_key)
                    .toUpperCase();
            // For businessType "train" the address ends with
            // "&businessType=train&oaBillNum=…&departName=…&arriveName=…&departDate=…".
            url = BEE_SSO_URL + "?callDirect=ssoSrv&pwd=" + pwd + "&authCode=" + authenticationCode + "&businessType="
                    + businessType + getParameter(urlDataMap, businessType);
            // isPC must be a non-null Boolean, since unboxing null throws a NullPointerException.
            // When it is true, every "NewWXWelcome" in the address becomes "NewWelcome".
            if((boolean)urlDataMap.get("isPC")){
                url = url.replace("NewWXWelcome", "NewWelcome");
            }
            logger.info("商旅集成,中兴登录,拼接后的url:" + url);
        }catch(UnsupportedEncodingException e){
            logger.error("商旅集成,中兴登录,打开中兴页面失败:", e);
        }catch(KDException e){
            logger.error("商旅集成,中兴登录,打开中兴页面失败:", e);
        }
        return url;
    }

    /**
     * 组装url参数
     * @param urlDataMap
     * @param businessType
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getParameter(Map<String,Object> urlDataMap, String businessType) throws UnsupportedEncodingException {
        // The suffix stays empty when no apply bill number is given or the business type matches
        // no case.
        String result = "";
        String oaBillNum = (String)urlDataMap.get("applyBillNumber");
        if (oaBillNum == null) {
            logger.info("商旅集成,中兴登录,出差申请单号为空");
            return "";
        }

        // The names are trimmed, then URL-encoded for the address; the city code lookups take the
        // trimmed names.
        String departName =URLEncoder.encode(((String)urlDataMap.get("from")).trim(), StandardCharsets.UTF_8.name());
        String arriveName =URLEncoder.encode(((String)urlDataMap.get("to")).trim(), StandardCharsets.UTF_8.name());
        String departDate = (String)urlDataMap.get("startDate");
        // The fixed queryType "1" is sent only for the air types.
        String queryType = "1";
        String returnDate = (String)urlDataMap.get("endDate");

        BeeCityCodePlane  beeCityCodePlane = new BeeCityCodePlane();
        // The city code lookups take the raw trimmed names and are computed for every type, though
        // only the air branch uses them.
        String departCodePlane = beeCityCodePlane.getCityCode(((String)urlDataMap.get("from")).trim());
        String arriveCodePlane = beeCityCodePlane.getCityCode(((String)urlDataMap.get("to")).trim());
        String checkInDate = (String)urlDataMap.get("startDate");
        String checkOutDate = (String)urlDataMap.get("endDate");
        // For hotels, cityName is the URL-encoded arrival name.
        String cityName = arriveName;
        // Switching on a String throws a NullPointerException when businessType is null.
        switch(businessType){
            case "domair":
            case "intair":
                // Domestic and international air share one branch, which carries the names, city
                // codes and both dates.
                result = "&oaBillNum=" + oaBillNum + "&queryType=" + queryType + "&departName=" + departName
                        + "&departCode=" + departCodePlane + "&arriveName=" + arriveName + "&arriveCode=" + arriveCodePlane
                        + "&departDate=" + departDate + "&returnDate=" + returnDate;
                break;
            // Train sends only the departure date, while car also sends the return date.
            case "train":
                result = "&oaBillNum=" + oaBillNum + "&departName=" + departName + "&arriveName=" + arriveName
                        + "&departDate=" + departDate;
                break;
            case "hotel":
                result = "&oaBillNum=" + oaBillNum + "&checkInDate=" + checkInDate + "&checkOutDate=" + checkOutDate
                        + "&cityName=" + cityName;
                break;
            case "car":
                result = "&oaBillNum=" + oaBillNum + "&departName=" + departName + "&arriveName=" + arriveName
                        + "&departDate=" + departDate + "&returnDate=" + returnDate;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    protected void process(String loginString) {
        // param must hold an IFormView under "view", and the login string is opened as a URL in
        // that view.
        IFormView formView = (IFormView) param.get("view");
        formView.openUrl(loginString);
    }
}
