/*
 * Builds a single sign-on link into the supplier's booking pages and opens it in the current form
 * view. login reads the supplier's corp settings and fetches a ticket, then uses isPC from the
 * param map to choose the PC or the mobile H5 URL builder. Both builders read the same param keys
 * (employeeNumber, applyBillNumber, businessType, startDate, endDate, fromId, toId, tohtml) and
 * sign the link with a hash of the app key, the employee and the app secret. process takes the
 * finished URL and opens it through the IFormView stored under the view key.
 */
package kd.fi.er.business.trip.supplier.ctrip.invoke;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;
import kd.fi.er.business.trip.util.TripCityUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

//页面携程登录
public class CTripLoginInvoke extends AbstractLoginInvoke {
    private static final Log logger = LogFactory.getLog(CTripLoginInvoke.class);

    public CTripLoginInvoke() {
    }

    /**
     * Stores the caller's map as the inherited param field; every key read by the URL builders and
     * by process comes from this map.
     */
    public CTripLoginInvoke(Map<String, Object> param) {
        super(param);
    }

    @Override
    public String login() {
        // The corp settings for this supplier supply appkey, appsecurity and orationid, and are
        // passed to both the ticket call and whichever URL builder runs.
        Map<String, String> corpMap = TripCommonUtil.getTripServiceInfo(Supplier.XIECHENG.name());
        // A fresh ticket is fetched on every call and goes into the URL as token in the H5 link or
        // Ticket in the PC link.
        String token = CorpSync.getTicket("https://ct.ctrip.com/corpservice/authorize/getticket", corpMap);

        // isPC must be present in param; true picks the PC link and false the H5 link.
        Boolean isPC = (Boolean) param.get("isPC");
        String url = "";
        if (isPC) {
            url = this.getPCLoginUrl(corpMap, token);
        } else {
            url = this.getH5SignUrl(corpMap, token);
        }
        logger.info("商旅集成,携程登录,isPC:" + isPC);
        return url;
    }

    /**
     * Builds the H5 link under trip/corp/H5/ on the client context path, using the login page from
     * tohtml (default triplogin.html) and adding the signature, booking search fields and a
     * callback into the mobile main page.
     */
    private String getH5SignUrl(Map<String, String> corpMap, String token) {
        String accessUserId = corpMap.get("appkey");//appkey
        String appSecurity = corpMap.get("appsecurity");//appsecurity
        String appid = corpMap.get("orationid");//组织id orationid
        String employeeId = param.get("employeeNumber") != null ? (String) param.get("employeeNumber") : "";
        String initPage = param.get("InitPage") != null ? (String) param.get("InitPage") : "";
        String corpPayType = "public";
        // The signature is getMD5(appkey + employeeId + "public" + lowercase getMD5(appsecurity)),
        // lowercased. With appkey K, employee E and secret S, the hashed input is "KEpublic"
        // followed by the lowercase hash of S. The "public" here matches the corpPayType sent in
        // the URL.
        String signature = CommonServiceHelper.getMD5(
                accessUserId + employeeId + corpPayType + CommonServiceHelper.getMD5(appSecurity).toLowerCase())
                .toLowerCase();
        String site = param.get("site") != null ? (String) param.get("site") : "";
        //申请单号
        String orderNumber = param.get("orderNumber") != null ? (String) param.get("orderNumber") : "";
        String businessType = (String) param.get("businessType");

        String loginHtml = param.get("tohtml") != null ? (String) param.get("tohtml") : "triplogin.html";
        // A known businessType overrides any InitPage passed in: domair gives FlightSearch, hotel
        // gives HotelSearch, car gives CarOC and train gives TrainSearch. Any other type keeps the
        // caller's InitPage, or an empty string if there is none.
        if ("domair".equals(businessType)) {
            initPage = "FlightSearch";
        } else if ("hotel".equals(businessType)) {
            initPage = "HotelSearch";
        } else if ("car".equals(businessType)) {
            initPage = "CarOC";
        } else if ("train".equals(businessType)) {
            initPage = "TrainSearch";
        }

        //预定的申请单号
        String endorsementID = param.get("applyBillNumber") != null ? (String) param.get("applyBillNumber") : "";
        RequestContext requestContext = RequestContext.get();
        String clientFullContextPath = requestContext.getClientFullContextPath();
        // The default return target is the mobile main page; when the calling form belongs to app
        // exp, it is switched to the daily-expense main page.
        String callback = clientFullContextPath + "mobile.html?form=er_mainpage";
        //返回地址
        IFormView formView = (IFormView) param.get("view");
        String appID = formView.getFormShowParameter().getAppId();
        if ("exp".equals(appID)) {//日常费用
            callback = clientFullContextPath + "mobile.html?form=er_mainpage_daily";
        }
        String trip_start_date = (String) param.get("startDate");
        String trip_end_date = (String) param.get("endDate");
        // Dates arrive as yyyy-MM-dd and are reformatted to the yyyy-M-d pattern; the PC link
        // passes them unchanged.
        String startDate = TripCommonUtil.dateStr2DateStr(trip_start_date, "yyyy-MM-dd", "yyyy-M-d");
        String endDate = TripCommonUtil.dateStr2DateStr(trip_end_date, "yyyy-MM-dd", "yyyy-M-d");
        logger.info("商旅集成，携程城市：{},{}", JSON.toJSONString(param.get("fromId")), param.get("toId"));
        // Origin and destination ids are resolved to the supplier's city codes; a missing entry
        // becomes an empty string so the text null never appears in the URL.
        Map<String, String> cityMap = TripCityUtil.getCityInfo(param.get("fromId"), param.get("toId"));
        logger.info("商旅集成，携程城市：{}", JSON.toJSONString(cityMap));
        String fromCode = cityMap.get("fromCode") != null ? cityMap.get("fromCode") : "";
        String toCode = cityMap.get("toCode") != null ? cityMap.get("toCode") : "";
        String toID = cityMap.get("toID") != null ? cityMap.get("toID") : "";
        StringBuilder sBuilder = new StringBuilder(clientFullContextPath);
        // Values are appended as they are. startDate and endDate fill both the flight fields
        // (Ddate/Adate) and the hotel fields (CheckInDate/CheckOutDate), and toID fills CityID, so
        // one link serves whichever initpage was chosen.
        sBuilder.append("trip/corp/H5/").append(loginHtml).append("?accessuserid=").append(accessUserId)
                .append("&employeeid=").append(employeeId).append("&signature=").append(signature)
                .append("&initpage=").append(initPage).append("&appid=").append(appid)
                .append("&endorsementID=").append(endorsementID).append("&token=").append(token)
                .append("&site=").append(site).append("&orderNumber=").append(orderNumber)
                .append("&callback=").append(callback).append("&FlightSearchType=").append("S").append("&Ddate=")
                .append(startDate).append("&Adate=").append(endDate).append("&DCityCode=").append(fromCode)
                .append("&ACityCode=").append(toCode).append("&IsOversea=").append("F").append("&corpPayType=")
                .append("public").append("&CityID=").append(toID).append("&CheckInDate=").append(startDate)
                .append("&CheckOutDate=").append(endDate);
        return sBuilder.toString();
    }

    /**
     * Builds the PC link from a shared prefix (login page, AppKey, Ticket, EmployeeID, Signature,
     * TA, language and loginmode), followed by a path and parameters picked by businessType.
     */
    private String getPCLoginUrl(Map<String, String> corpMap, String token) {
        String appKey = corpMap.get("appkey");//appkey
        String appSecurity = corpMap.get("appsecurity");//appsecurity

        String employeeId = param.get("employeeNumber") != null ? (String) param.get("employeeNumber") : "";
        String forCorp = "0";
        String searchType = "";

        String billno = param.get("applyBillNumber") != null ? (String) param.get("applyBillNumber") : "";

        // Unlike the H5 signature, this one also hashes the apply bill number and forCorp "0":
        // getMD5(appKey + employeeId + billno + "0" + lowercase getMD5(appsecurity)), lowercased.
        // billno is also sent as TA, so the hashed and sent values agree.
        String signature = CommonServiceHelper.getMD5(
                appKey + employeeId + billno + forCorp + CommonServiceHelper.getMD5(appSecurity).toLowerCase())
                .toLowerCase();
        String businessType = (String) param.get("businessType");
        String startDate = (String) param.get("startDate");
        String endDate = (String) param.get("endDate");

        Map<String, String> cityMap = TripCityUtil.getCityInfo(param.get("fromId"), param.get("toId"));
        String fromCode = cityMap.get("fromCode") != null ? cityMap.get("fromCode") : "";
        String toCode = cityMap.get("toCode") != null ? cityMap.get("toCode") : "";
        String fromPinyin = cityMap.get("fromPinyin") != null ? cityMap.get("fromPinyin") : "";
        String toPinyin = cityMap.get("toPinyin") != null ? cityMap.get("toPinyin") : "";
        String toID = cityMap.get("toID") != null ? cityMap.get("toID") : "";
        String loginHtml = param.get("tohtml") != null ? (String) param.get("tohtml") : "triplogin.html";
        RequestContext requestContext = RequestContext.get();
        String clientFullContextPath = requestContext.getClientFullContextPath();
        StringBuilder sBuilder = new StringBuilder(clientFullContextPath);
        // Read from the sync config ctrip_login_mode, default 1. Mode 1 deep-links into the search
        // page with the trip's dates and cities; any other value goes to a timeline/ path that
        // carries only a Backurl to the supplier's home page for that product.
        Integer loginmode = TripSyncConfigUtil.getIntValue("ctrip_login_mode", 1);

        String commonStr = loginHtml + "?AppKey=" + appKey + "&Ticket=" + token + "&EmployeeID=" + employeeId
                + "&Signature=" + signature + "&TA=" + billno + "&CurrentLang=zh_cn&loginmode="+loginmode;

        StringBuilder commonBuilder = new StringBuilder(commonStr);
        // SearchType codes follow the branch: domair 1, intair 2, hotel 3, inthotel 4, train 5. A
        // businessType that matches none of these appends nothing, so the result is only the
        // client context path.
        if (businessType.equals("domair")) {
            //国内机票
            searchType = "1";
            if(loginmode==1){
                // The flight deep link fixes a one-way search for one adult in class Y, paid by
                // the company (CorpPayType C), with DCity1 and ACity1 taken from the resolved city
                // codes.
                sBuilder.append("trip/corp/web/plane/").append(commonBuilder)
                        .append("&SearchType=").append(searchType)
                        .append("&CorpPayType=").append("C")
                        .append("&FlightSearchType=").append("S")
                        .append("&ClassType=").append("Y")
                        .append("&PassengerType=").append("ADU")
                        .append("&PassengerQuantity=").append(1)
                        .append("&DDate1=").append(startDate)
                        .append("&DDate2=").append(endDate)
                        .append("&DCity1=").append(fromCode)
                        .append("&ACity1=").append(toCode);
            }else {
                sBuilder.append("timeline/trip/corp/web/plane/").append(commonBuilder)
                        .append("&Backurl=").append("https://ct.ctrip.com/flight/home/?reslang=zh-cn");
            }
        } else if (businessType.equals("intair")) {
            //国际机票
            searchType = "2";
            if(loginmode==1){
                sBuilder.append("trip/corp/web/plane/").append(commonBuilder)
                        .append("&SearchType=").append(searchType)
                        .append("&CorpPayType=").append("C")
                        .append("&FlightSearchType=").append("S")
                        .append("&ClassType=").append("Y")
                        .append("&PassengerType=").append("ADU")
                        .append("&PassengerQuantity=").append(1)
                        .append("&DDate1=").append(startDate)
                        .append("&DDate2=").append(endDate)
                        .append("&DCity1=").append(fromCode)
                        .append("&ACity1=").append(toCode);
            }else {
                sBuilder.append("timeline/trip/corp/web/plane/").append(commonBuilder)
                        .append("&Backurl=").append("https://ct.ctrip.com/intl/home?reslang=zh-cn");
            }

        } else if (businessType.equals("hotel")) {
            //国内酒店
            searchType = "3";
            if(loginmode==1){
                // The hotel search uses the destination city id, the trip start and end dates as
                // check-in and check-out, and one room.
                sBuilder.append("trip/corp/web/hotel/").append(commonBuilder)
                        .append("&SearchType=").append(searchType)
                        .append("&CorpPayType=").append("C")
                        .append("&CityID=").append(toID)
                        .append("&CheckInDate=").append(startDate)
                        .append("&CheckOutDate=").append(endDate)
                        .append("&RoomNumber=").append("1");
            }else {
                sBuilder.append("timeline/trip/corp/web/hotel/").append(commonBuilder)
                        .append("&Backurl=").append("https://ct.ctrip.com/hotel-online/home/?reslang=zh-cn");
            }

        } else if (businessType.equals("inthotel")) {
            //国际酒店
            searchType = "4";
            if(loginmode==1){
                sBuilder.append("trip/corp/web/hotel/").append(commonBuilder)
                        .append("&SearchType=").append(searchType)
                        .append("&CorpPayType=").append("C")
                        .append("&CityID=").append(toID)
                        .append("&CheckInDate=").append(startDate)
                        .append("&CheckOutDate=").append(endDate)
                        .append("&RoomNumber=").append("1");
            }else {
                sBuilder.append("timeline/trip/corp/web/hotel/").append(commonBuilder)
                        .append("&Backurl=").append("https://ct.ctrip.com/hotel-online/home/?area=intl&reslang=zh-cn");
            }

        } else if (businessType.equals("train")) {
            //火车票
            searchType = "5";
            if(loginmode==1){
                // The train search uses the pinyin city names instead of codes, and only the start
                // date.
                sBuilder.append("trip/corp/web/train/").append(commonBuilder)
                        .append("&SearchType=").append(searchType)
                        .append("&CorpPayType=").append("C")
                        .append("&From=").append(fromPinyin)
                        .append("&To=").append(toPinyin)
                        .append("&DDate=").append(startDate);
            }else {
                sBuilder.append("timeline/trip/corp/web/train/").append(commonBuilder)
                        .append("&Backurl=").append("https://ct.ctrip.com/trainsite/index?language=zh-cn");
            }

        }
        return sBuilder.toString();
    }

    @Override
    protected void process(String loginString) {
        // Opens the URL returned by login in the form view supplied under the view key.
        IFormView formView = (IFormView) param.get("view");
        formView.openUrl(loginString);
    }

}
