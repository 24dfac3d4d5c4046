/*
 * Builds the parameters for sharing a bill for approval discussion and the mobile page URL the
 * share links to. The title and text depend on the bill type, and the content is prefixed with the
 * current user's name. getWebpageUrl derives the mobile address from the current request's client
 * URL and always marks it with isShare=1.
 */
package kd.fi.er.business.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;

import org.apache.commons.lang3.StringUtils;

public class ApproveRecoderServiceHelper {

    private static Log logger = LogFactory.getLog(ApproveRecoderServiceHelper.class);
    /**
     * 单据共享审批沟通参数
     */
    @KSMethod
    public static Map<String, Object> setParamBeaforeShareReqBill(String entityName, String pkId) {
        Map<String,Object> param=new HashMap<>();
        String currentUserName = CommonServiceHelper.getCurrentUserName();

        String title= ResManager.loadKDString("单据审批沟通","ApproveRecoderServiceHelper_0", "fi-er-business");

        String context = ResManager.loadKDString("的单据","ApproveRecoderServiceHelper_1", "fi-er-business");
        String formId = "";
        // An empty entity name or pkId returns null instead of a map.
        if (entityName.isEmpty() || pkId.isEmpty()) return null;
        // Only the trip request and trip reimbursement bills get their own title, text and mobile
        // form id. Other entities keep the generic texts and an empty formId.
        if (entityName.equals("er_tripreqbill")) {
            title=ResManager.loadKDString("出差申请审批沟通","ApproveRecoderServiceHelper_2", "fi-er-business");
            context=ResManager.loadKDString("的出差申请单","ApproveRecoderServiceHelper_3", "fi-er-business");
            formId="er_tripreqbill_mob";
        } else if (entityName.equals("er_tripreimbursebill")) {
            title=ResManager.loadKDString("差旅报销审批沟通","ApproveRecoderServiceHelper_4", "fi-er-business");
            context=ResManager.loadKDString("的差旅报销单","ApproveRecoderServiceHelper_5", "fi-er-business");
            formId="er_tripreimbursebill_mob";
        }
        param.put("title",title);
        // Content and cellContent are the same text: the current user's name followed by the
        // bill-type phrase.
        param.put("content", currentUserName+context);
        param.put("webpageUrl",getWebpageUrl(formId, pkId));
        param.put("cellContent",currentUserName+context);
        param.put("sharedObject","all");
        param.put("formid",formId);
        param.put("pkid",pkId);
        param.put("callBackUrl","");
        param.put("thumbData","");
        return param;
    }

    @KSMethod
    public static String getWebpageUrl(String formid,String pkid) {
        RequestContext requestContext = RequestContext.get();
        String clientUrl = requestContext.getClientUrl();
        String webpageUrl = "";
        // The base address is everything before the action path. A batch invoke path is tried when
        // the single invoke path is absent or at position 0.
        int last = clientUrl.lastIndexOf("/form/invokeAction.do");;
        if(last <=0){ //兼容批量调用的地址
            last =  clientUrl.lastIndexOf("/form/batchInvokeAction.do");
        }
        // For example, "<base>/form/invokeAction.do" with form id "f" and pkId 5 gives
        // "<base>/mobile.html?ierpanchor=form/f/?pkId=5&isShare=1".
        if (last > 0) {
            clientUrl = clientUrl.substring(0, last);
            webpageUrl = clientUrl + "/mobile.html?ierpanchor=form/" + formid;

            if (StringUtils.isNotBlank(pkid)) {
                webpageUrl += "/?pkId="+pkid;
            }
        }
        // The share flag is appended unconditionally. If neither action path is found, the result
        // is just "&isShare=1".
        webpageUrl+="&isShare=1";
        logger.info("the share flag infos of webpageUrl is"+webpageUrl);
        return webpageUrl;
    }
}
