/*
 * Builds a sign-on link to the DiDi enterprise H5 page for the current employee, then either opens
 * it in the form view or shows why it failed. login() reads the DiDi supplier settings and passes
 * them to getH5SignUrl. getH5SignUrl asks getLoginEncryptStr for an encrypted string from the
 * remote getLoginEncryptKey endpoint, then appends client_id and an optional jump page. On a
 * remote error getLoginEncryptStr stores errmsg in errorMsg, and process shows that field, so
 * process expects login to have run first on the same instance.
 */
package kd.fi.er.business.trip.supplier.didi.invoke;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang.StringUtils;

public class DiDiTripLoginInvoke extends AbstractLoginInvoke {

    private static final Log logger = LogFactory.getLog(DiDiTripLoginInvoke.class);


    /**
     * Holds DiDi's errmsg, set only when the remote call returns a nonzero errno; when the token
     * is missing it stays unset, so process then shows the prefix with a null reason.
     */
    private String errorMsg;

    @Override
    public String login() {
        // Supplier settings keyed by field name; this class reads appkey, orationid and
        // reservedfield1 from them.
        Map<String, String> bizInfoMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        String url = getH5SignUrl(bizInfoMap);
        return url;
    }


    /**
     * 获取企业版H5登录地址
     *
     * @param supplierMap 供应商配置值
     */
    private String getH5SignUrl(Map<String, String> supplierMap) {

        // Both outcomes of a failed fetch land here: "" when there is no token and null when DiDi
        // reports an error.
        String loginEncryptStr = getLoginEncryptStr(supplierMap);
        if (StringUtils.isEmpty(loginEncryptStr)) {
            logger.info("商旅集成,滴滴登录,获取当前用户登录地点企业H5的加密串为空.");
            return "";
        }

        //通过loginEncryptStr,获取企业版H5登录地点URL
        StringBuilder h5UrlBuilder = new StringBuilder(loginEncryptStr);
        h5UrlBuilder.append("&client_id=").append(supplierMap.get("appkey"));
        //判断是否为订单,企业版H5地址设置跳转单据页面
        if (param.get("businessType").equals("orderlist")) {
            h5UrlBuilder.append("&jumpPage=orderlist");
        }
        logger.info("商旅集成,滴滴登录,h5Url:" + h5UrlBuilder);
        return h5UrlBuilder.toString();
    }


    protected String getLoginEncryptStr(Map<String, String> supplierMap) {
        String encrypt_str = null;
        // 获取企业id(分配、固定值)
        String client_id = supplierMap.get("appkey");
        // 滴滴及合作伙伴下的公司id(分配、领取)
        String company_id = supplierMap.get("orationid");
        // A null token stops the login before any remote call, returning "" to the caller.
        String access_token = DiDiServiceUtil.getCacheToken(new Date());

        if (access_token == null) {
            logger.info("商旅集成,滴滴登录,获取token为空.");
            return "";
        }
        //1 调用getLoginEncryptKey(H5登录Key串)需要的参数
        HashMap<String, Object> signMap = new HashMap<>();
        signMap.put("client_id", client_id);
        signMap.put("company_id", company_id);
        signMap.put("access_token", access_token);
        signMap.put("app_type", 2);
        // 员工手机号
        String employeePhone = (String) param.get("tel");
        signMap.put("phone", employeePhone);
        // A missing employee number becomes "", so the signed map and the request both carry the
        // same value.
        String employeeNumber = param.get("number") != null ? (String) param.get("number") : "";
        signMap.put("employee_number", employeeNumber);
        // Unix time in seconds, e.g. 1700000000123 ms gives "1700000000"; the same string goes
        // into the request so that the signature matches.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        signMap.put("timestamp", timestamp);

        // 系统集成值,获取当前供应商的签名密钥
        String signKey = supplierMap.get("reservedfield1");
        // The signature covers exactly the fields sent below, apart from sign itself, and uses the
        // supplier key held in reservedfield1.
        String h5LoginSign = DiDiServiceUtil.genSign(signMap, signKey);

        //2 调用getLoginEncryptKey(H5登录Key串)传递的参数
        Map<String, Object> h5LoginparamMap = new HashMap<>();
        h5LoginparamMap.put("client_id", client_id);
        h5LoginparamMap.put("company_id", company_id);
        h5LoginparamMap.put("access_token", access_token);
        h5LoginparamMap.put("timestamp", timestamp);
        h5LoginparamMap.put("app_type", 2);
        h5LoginparamMap.put("phone", employeePhone);
        h5LoginparamMap.put("employee_number", employeeNumber);
        h5LoginparamMap.put("sign", h5LoginSign);


        JSONObject result = HttpServiceHelper.doGet((String) ExternalConstants.DIDIURLMAP.get("getLoginEncryptKey"), h5LoginparamMap, JSONObject.class);
        // 调第三方接口获取加密串(如果登录成功则返回该字段)
        if (Integer.parseInt(String.valueOf(result.get("errno"))) == 0) {
            HashMap<String, Object> encryptList = (HashMap<String, Object>) result.get("data");
            encrypt_str = (String) encryptList.get("encrypt_str");
        } else {
            errorMsg = (String) result.get("errmsg");
            logger.info("商旅集成,滴滴登录,员工工号为:" + employeeNumber + "登录失败原因:" + result.get("errmsg"));
        }
        return encrypt_str;
    }

    @Override
    protected void process(String loginString) {
        IFormView formView = (IFormView) param.get("view");
        if (!StringUtils.isEmpty(loginString)) {
            // A non-empty string is the finished H5 URL; an empty or null one means failure, and
            // the message joins the localized prefix with errorMsg.
            formView.openUrl(loginString);
        } else {
            formView.showMessage(String.format("%1$s%2$s", ResManager.loadKDString("登录滴滴企业版页面失败,原因:", "DiDiTripLoginInvoke_0", "fi-er-business", new Object[0]), errorMsg));
        }
    }


}
