/*
 * Holds the endpoint tables for two external travel services, filled once in the static
 * initializer and then made read-only. DIDIURLMAP holds full addresses, each built by prefixing a
 * path with DIDIDOMAIN. TRAVELNOONEURLMAP holds only paths, which callers append to a base address
 * they supply. Callers look entries up by an exact key string, so a mistyped key returns null
 * rather than failing.
 */
package kd.fi.er.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 商旅服务商的接口地址
 */
public class ExternalConstants {

    /**
     * The private constructor blocks instances, because the class is used only through its static
     * members.
     */
    private ExternalConstants() {
    }

    /**
     * 滴滴企业版开放平台的地址，可用系统属性 er.didi.domain 指向其它服务
     */
    public static final String DIDIDOMAIN = System.getProperty("er.didi.domain", "https://api.es.xiaojukeji.com");

    /**
     * 滴滴接口：key 为接口标识，value 为完整地址
     */
    public static final Map<String, Object> DIDIURLMAP;

    /**
     * 差旅壹号接口：key 为接口标识，value 为接在服务商地址（服务商设置的 reservedfield2）后的路径
     */
    public static final Map<String, String> TRAVELNOONEURLMAP;

    static {
        // Entries go into a plain HashMap that is wrapped only after all puts are done. Callers
        // see only the wrapper.
        Map<String, Object> didi = new HashMap<>();
        // 授权与登录
        didi.put("authorizeKey", DIDIDOMAIN + "/river/Auth/authorize");
        // Each value is the domain followed by a path: with the default domain, this key gives
        // that host plus /river/Auth/getToken. The er.didi.domain property is read once, when the
        // class initialises, so changing it later does not move these addresses.
        didi.put("openAuthTokenKey", DIDIDOMAIN + "/river/Auth/getToken");
        didi.put("openAuthLoginKey", DIDIDOMAIN + "/river/Auth/login");
        didi.put("getAuthStatusKey", DIDIDOMAIN + "/river/Auth/getStatus");
        didi.put("getLoginEncryptKey", DIDIDOMAIN + "/river/Login/getLoginEncryptStr");
        // 员工
        didi.put("memberGetKey", DIDIDOMAIN + "/river/Member/get");
        didi.put("memberSingleKey", DIDIDOMAIN + "/river/Member/single");
        didi.put("memberEditKey", DIDIDOMAIN + "/river/Member/edit");
        didi.put("memberDelKey", DIDIDOMAIN + "/river/Member/del");
        // 部门（成本中心）
        didi.put("BudgetCenterAddKey", DIDIDOMAIN + "/river/BudgetCenter/add");
        didi.put("BudgetCenterEditKey", DIDIDOMAIN + "/river/BudgetCenter/edit");
        // 用车制度、城市
        didi.put("regulationGetKey", DIDIDOMAIN + "/river/Regulation/get");
        didi.put("cityKey", DIDIDOMAIN + "/river/City/get");
        // 审批单
        didi.put("approvalAddKey", DIDIDOMAIN + "/river/Approval/create");
        didi.put("approvalCancelKey", DIDIDOMAIN + "/river/Approval/cancel");
        // 对账与订单
        didi.put("billListGetKey", DIDIDOMAIN + "/river/Bill/get");
        didi.put("billDetailGetKey", DIDIDOMAIN + "/river/Bill/detail");
        didi.put("billSummaryGetKey", DIDIDOMAIN + "/river/Bill/summary");
        didi.put("billConfirmKey", DIDIDOMAIN + "/river/Bill/confirm");
        // Keys are matched exactly and their naming is not uniform. BudgetCenterAddKey starts with
        // a capital, and getBillStructure has no Key suffix. Lookups must use the spelling shown
        // here.
        didi.put("getBillStructure", DIDIDOMAIN + "/river/Bill/structure");
        didi.put("transactionDetailKey", DIDIDOMAIN + "/river/Order/transactionDetail");
        didi.put("orderGetKey", DIDIDOMAIN + "/river/Order/get");
        // 发票
        didi.put("invoiceChargeKey", DIDIDOMAIN + "/river/Invoice/charge");
        // After wrapping, any put or remove through DIDIURLMAP throws
        // UnsupportedOperationException. The declared value type is Object, although every value
        // stored is a String, so callers cast or call toString.
        DIDIURLMAP = Collections.unmodifiableMap(didi);

        // Every path starts with a slash and is joined to a caller-supplied base. For example, a
        // base B with tokenurlkey gives B/api/auth/token.
        Map<String, String> travelNoOne = new HashMap<>();
        travelNoOne.put("tokenurlkey", "/api/auth/token");
        travelNoOne.put("ssoLoginKey", "/sso/login");
        travelNoOne.put("h5LoginKey", "/h5/login");
        travelNoOne.put("ticketLoginKey", "/api/auth/ticket");
        travelNoOne.put("adddepturlkey", "/api/dept/add");
        travelNoOne.put("modifydepturlkey", "/api/dept/modify");
        travelNoOne.put("enabledepturlkey", "/api/dept/enable");
        travelNoOne.put("disabledepturlkey", "/api/dept/disable");
        travelNoOne.put("adduserurlkey", "/api/user/add");
        travelNoOne.put("modifyuserurlkey", "/api/user/modify");
        travelNoOne.put("enableuserurlkey", "/api/user/enable");
        travelNoOne.put("modifystaffurlkey", "/api/staff/modify");
        travelNoOne.put("enablestaffurlkey", "/api/staff/enable");
        travelNoOne.put("disablestaffurlkey", "/api/staff/disable");
        travelNoOne.put("staffUniversalHandle", "/api/staff/universalHandle");
        travelNoOne.put("addCarApproval", "/api/approval/car/add");
        travelNoOne.put("addTravelApproval", "/api/approval/travel/add");
        travelNoOne.put("queryorderbillurlkey", "/api/order/query");
        travelNoOne.put("querycheckingbillurlkey", "/api/checking/query");
        travelNoOne.put("confirmcheckingbillurlkey", "/api/checking/confirm");
        travelNoOne.put("queryimageurlkey", "/api/image/query");
        travelNoOne.put("queryimagedetailurlkey", "/api/image/detail");
        travelNoOne.put("fetchImageInfo", "/api/image/fetch");
        // Frozen the same way as DIDIURLMAP, so the table cannot change after class
        // initialisation.
        TRAVELNOONEURLMAP = Collections.unmodifiableMap(travelNoOne);
    }
}
