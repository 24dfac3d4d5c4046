/*
 * Rewrites chatbot replies that open a mobile bill page so the web chatbot client gets a
 * ShowBillForm action instead. processUrl returns without changes unless the command came from a
 * web client, the API call succeeded, and the result is a URL-type ResponseModel. The URL is then
 * parsed for the bill form id and pkId, which are packed as JSON into a bizAction URL for the er
 * app.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.UrlModel;
import kd.bos.ais.model.ShowBillFormData;
import kd.bos.ais.model.chatbot.ChatbotActionEnum;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ApiResultProcessor {
    private static final String KEY_CHATBOT_CLIENT = "AI_DEVICE";

    private static final String WEB_CHATBOT_CLIENT = "CQ_CHATBOT";

    private static final String APP_ID_ER = "er";


    private static final Log log = LogFactory.getLog(ApiResultProcessor.class);

    public static void processUrl(AICommandEvent e) {
        log.info(SerializationUtils.toJsonString(e.getCommand()));

        // 客户端
        String client = (String) e.getCommand().getParameter().get(KEY_CHATBOT_CLIENT);
        // A missing AI_DEVICE parameter is logged and the result is left untouched.
        if (client == null) {
            log.error(String.format("参数%s为空", KEY_CHATBOT_CLIENT));
            return;
        }

        if (!isWebClient(client)) {
            return;
        }

        ApiResult apiResult = e.getResult();
        if (!apiResult.getSuccess()) {
            return;
        }

        Object data = apiResult.getData();
        if (!(data instanceof ResponseModel)) {
            return;
        }

        ResponseModel responseModel = (ResponseModel) data;
        if (ResponseModel.Type.URL.toString().equalsIgnoreCase(responseModel.getType())) {
            replaceUrl(responseModel);
        }
    }

    private static boolean isWebClient(String client) {
        // The web client is recognised either by the name CQ_CHATBOT, in any letter case, or by
        // the code "9".
        return WEB_CHATBOT_CLIENT.equalsIgnoreCase(client) || "9".equals(client);
    }

    private static void replaceUrl(ResponseModel responseModel) {
        UrlModel urlModel = (UrlModel) responseModel.getContent();
        String url = urlModel.getUrl();
        // The content is cast to UrlModel and updated in place, so the caller's result object
        // carries the new URL.
        urlModel.setUrl(parseOpenBillParam(url));
    }

    private static String parseOpenBillParam(String url) {

        // The form id is the text between "/form/" and "_mob?". For example,
        // ".../form/er_a_mob?pkId=12&t=1" gives form id "er_a" and pkId "12".
        int idxOfForm = url.indexOf("/form/");
        idxOfForm += "/form/".length();
        int idxOfFormEnd = url.indexOf("_mob?", idxOfForm);
        String billFormId = url.substring(idxOfForm, idxOfFormEnd);

        int idxOfPk = url.indexOf("pkId=");
        idxOfPk += "pkId=".length();
        // The pkId value must be followed by '&'; otherwise indexOf returns -1 and substring
        // throws.
        int idxOfPkEnd = url.indexOf('&', idxOfPk);
        String pkId = url.substring(idxOfPk, idxOfPkEnd);

        return packBizSystemActionUrl(billFormId, pkId);
    }

    private static String packBizSystemActionUrl(String billFormId, String pkId) {
        String data = SerializationUtils.toJsonString(new ShowBillFormData(APP_ID_ER, billFormId, pkId));
        return String.format("bizAction://%s?%s", ChatbotActionEnum.ShowBillForm.name(), data);
    }




}
