/*
 * Base form plugin that shows invoice cloud pages in an embedded iframe and relays their messages
 * to the parent form. Before data binding, the actionType custom parameter picks the select, view
 * or edit flow. Each flow builds a request from a JSON parameter or from individual parameters and
 * asks the InvoiceServiceForPC singleton for an IframeParam. It then writes iframe or POST-form
 * markup into the htmlap control; select and edit also point the websocket iframe at the socket
 * URL. Messages from the page arrive through customEvent, and subclasses supply handleInvoiceData.
 */
package kd.fi.er.formplugin.invoicecloud.kingdee;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.IFrame;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.EditInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ShowInvoiceUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForPC;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName InvoiceCloudPagePlugin
 * @Description 发票网页
 *
 */
@SuppressWarnings("all")
public abstract class InvoiceCloudPagePlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(InvoiceCloudPagePlugin.class);

    /**
     * Key of the IFrame control that receives the socket URL; only the select and edit flows set
     * it.
     */
    private static final String IFRAME_WEB_SOCKET = "iframewebsocket";

    /**
     * Key shared by the result map sent to the parent and the page cache; the value "1" marks a
     * failed load.
     */
    protected final String STATE = "state";

    @Override
    public void beforeBindData(EventObject e) {
        // Service failures inside the flows are caught there and only shown as notifications; this
        // catch handles anything else, such as a JSON parameter fastjson cannot parse.
        try {
            // 根据参数actionType决定展示的发票云页面
            String actionType = getParam("actionType");

            // An absent or unknown actionType, which getParam turns into "", matches no branch,
            // and no page is loaded.
            if ("selectInvoice".equals(actionType)) {
                selectInvoice();
            } else if ("viewInvoice".equals(actionType)) {
                viewInvoiceList();
            } else if ("viewInvoiceList".equals(actionType)) {
                viewInvoiceList();
            } else if ("editInvoice".equals(actionType)) {
                editInvoice();
            }
        } catch (Exception ex) {
            // 将异常状态返回父页面后关闭当前页面
            logger.error("加载发票云页面之前出现异常", ex);
            // The parent receives state "1" and a localized message, and the same state is also
            // stored in the page cache before the view closes.
            Map<String, Object> result = new HashMap<String, Object>();
            result.put(STATE, "1");
            result.put("msg",
                    ResManager.loadKDString("加载发票云页面之前出现异常，请联系管理员！", "InvoiceCloudPagePlugin_0", "fi-er-formplugin", new Object[0]));
            this.getView().returnDataToParent(result);
            this.getPageCache().put(STATE, "1");
            this.getView().close();
        }

    }

    /**
     * description: 编辑发票页面
     */
    private void editInvoice() {
        // 如果传了请求参数json,使用这个参数,否则使用旧的参数
        String editParamStr = this.getParam("editInvoiceIframeReqParam");
        EditInvoiceIframeReqParam request = null;
        // A non-blank JSON parameter wins; in the fallback the ticket parameter is looked up from
        // the configuration using the taxRegNum parameter.
        if (StringUtils.isNotBlank(editParamStr)) {
            logger.info("edit invoice param: " + editParamStr);
            request = JSON.parseObject(editParamStr, EditInvoiceIframeReqParam.class);
        } else {
            request = new EditInvoiceIframeReqParam();
            request.setSerialNo(this.getParam("serialNo"));
            request.setTaxRegNum(this.getParam("taxRegNum"));
            request.setTicketParam(KingdeeInvoiceCloudConfig.getTicketParam(request.getTaxRegNum()));
        }

        // 获取编辑发票页面参数
        IframeParam iframeParam;
        // On a service failure the message is shown and the method returns before any iframe is
        // touched.
        try {
            InvoiceServiceForPC invoiceServiceForPC = InvoiceServiceFactory.getSingletonService(InvoiceServiceForPC.class);
            iframeParam = invoiceServiceForPC.getEditInvoiceIframeParam(request, this.getView());
        } catch (Exception e) {
            logger.error(e);
            this.getView().showErrorNotification(e.getMessage());
            return;
        }

        // The socket iframe is set before the page markup is written, and this flow always renders
        // through an iframe src with no POST branch.
        IFrame websocket = (IFrame)this.getControl(IFRAME_WEB_SOCKET);
        websocket.setSrc(iframeParam.getSocketUrl());

        showURL(iframeParam.getUrl());
    }

    /**
     * description: 查看发票列表
     */
    private void viewInvoiceList() {
        ShowInvoiceUrlReqParam request = new ShowInvoiceUrlReqParam();
        // 如果传了请求参数json,使用这个参数,否则使用旧的参数
        String showInvoiceParamStr = this.getParam("showInvoiceUrlReqParam");
        // Without the JSON parameter, the bill id and bill number come from the parent form's data
        // entity, and serialNo must hold a JSON array of strings, e.g. ["A1","B2"] becomes a
        // two-element list.
        if (StringUtils.isNotBlank(showInvoiceParamStr)) {
            request = JSON.parseObject(showInvoiceParamStr, ShowInvoiceUrlReqParam.class);
        } else {
            DynamicObject pDataEntity = this.getView().getParentView().getModel().getDataEntity();
            request.setBillId(APIHelper.getBillNoCachedInCloud(pDataEntity));
            request.setBillNumber(pDataEntity.getString("billno"));
            request.setSerialNos(JSON.parseArray(this.getParam("serialNo"), String.class));
            request.setTaxRegNum(this.getParam("taxRegNum"));
        }

        // 查看发票列表
        IframeParam iframeParam;
        try {
            InvoiceServiceForPC invoiceServiceForPC = InvoiceServiceFactory.getSingletonService(InvoiceServiceForPC.class);
            iframeParam = invoiceServiceForPC.getShowInvoiceIframeParam(request, this.getView());
        } catch (Exception e) {
            logger.error(e);
            this.getView().showErrorNotification(e.getMessage());
            return;
        }

        // 如果是post,参数放在hidden的input里面
        boolean isGetMethod = iframeParam.isGetMethod();
        // This flow sets no socket URL; the IframeParam alone decides between src and POST
        // rendering.
        if (isGetMethod) {
            showURL(iframeParam.getUrl());
        } else {
            showURLByPost(iframeParam);
        }
    }

    /**
     * Replaces the htmlap content with a full-width borderless iframe. Because the src value is
     * delimited by single quotes and escapeHtml4 leaves them alone, they are turned into &#39; by
     * hand, e.g. a'b becomes a&#39;b.
     */
    private void showURL(String url) {
        logger.info("展示URL: " + url);
        Html htmlap = (Html)this.getControl("htmlap");
        String htmlContent = "<iframe id='invoicepageframe' style='width:100%;border:0px;' src='" + attr(url).replace("'", "&#39;") + "' ></iframe>";
        htmlap.setConent(htmlContent);

    }

    /**
     * HTML-escapes a value for use inside a double-quoted attribute; String.valueOf turns null
     * into the text "null", so an absent parameter is posted as that word.
     */
    private static String attr(Object value) {
        return StringEscapeUtils.escapeHtml4(String.valueOf(value));
    }

    /**
     * Writes a hidden form that POSTs to the URL with the iframe named myFrame as its target, so
     * the parameters travel in the request body rather than the URL. Twelve named fields are read
     * from the content map; other keys are not emitted. The map is read for every field, so it
     * must be non-null here, while the log line tolerates null.
     */
    private void showURLByPost(IframeParam iframeParam) {
        Map<String, Object> params = iframeParam.getContent();
        logger.info("展示URL: " + iframeParam.getUrl());
        // Only the parameter names are logged, not their values.
        logger.info("展示的参数： " + (params == null ? null : params.keySet()));

        Html htmlap = (Html)this.getControl("htmlap");
        String htmlContent = "<div style=\"display: flex; flex-direction: column; flex-grow:1\">\n"
                + "      <form\n" + "id=\"helperForm\"\n" + "target=\"myFrame\"\n" + "action=\"" + attr(iframeParam.getUrl())
                + "\"\n" + "style=\"display: none;\"\n" + "method=\"POST\">\n"
                + "<input type=\"text\" name=\"eid\" value=\"" + attr(params.get("eid")) + "\" />\n"
                + "<input type=\"text\" name=\"sign\" value=\"" + attr(params.get("sign")) + "\" />\n"
                + "<input type=\"text\" name=\"linkKey\" value=\"" + attr(params.get("linkKey")) + "\" />\n"
                + "<input type=\"text\" name=\"client_id\" value=\"" + attr(params.get("client_id")) + "\" />\n"
                + "<input type=\"text\" name=\"ticketParam\" value=\"" + attr(params.get("ticketParam")) + "\" />\n"
                + "<input type=\"text\" name=\"random\" value=\"" + attr(params.get("random")) + "\" />\n"
                + "<input type=\"text\" name=\"gridParam\" value=\"" + attr(params.get("gridParam")) + "\" />\n"
                + "<input type=\"text\" name=\"tin\" value=\"" + attr(params.get("tin")) + "\" />\n"
                + "<input type=\"text\" name=\"bxd_key\"  value=\"" + attr(params.get("bxd_key")) + "\" />\n"
                + "<input type=\"text\" name=\"billNumber\" value=\"" + attr(params.get("billNumber")) + "\" />\n"
                + "<input type=\"text\" name=\"ghf_mc\" value=\"" + attr(params.get("ghf_mc")) + "\" />\n"
                + "<input type=\"text\" name=\"timestamp\" value=\"" + attr(params.get("timestamp")) + "\" />\n"
                + "<input type=\"submit\" />\n" + "      </form>\n" + "      <iframe\n"
                + "id=\"invoicepageframe\"\n" + "style=\"flex-grow: 1\"\n" + "name=\"myFrame\"\n"
                + "      >\n      </iframe>\n    </div>";
        htmlap.setConent(htmlContent);
    }

    private void selectInvoice() {

        ImportInvoiceIframeUrlReqParam request = new ImportInvoiceIframeUrlReqParam();
        // 如果传了请求参数json,使用这个参数,否则使用旧的参数
        String requestJson = "";
        // A non-blank importInvoiceIframeUrlReqParam JSON replaces the default request; otherwise
        // the bill id comes from bxd_key and the tax number from taxRegNum, each "" when absent.
        if (StringUtils.isNotBlank((requestJson = this.getParam("importInvoiceIframeUrlReqParam")))) {
            request = JSON.parseObject(requestJson, ImportInvoiceIframeUrlReqParam.class);
        } else {
            request.setBillId(this.getParam("bxd_key"));
            request.setTaxRegNum(this.getParam("taxRegNum"));
        }

        // 导入发票
        IframeParam iframeParam;
        try {
            InvoiceServiceForPC invoiceServiceForPC = InvoiceServiceFactory.getSingletonService(InvoiceServiceForPC.class);
            iframeParam = invoiceServiceForPC.getImportInvoiceIframeParam(request, this.getView());
        } catch (Exception e) {
            logger.error(e);
            this.getView().showErrorNotification(e.getMessage());
            return;
        }
        // As in the edit flow, the socket iframe is pointed at the socket URL returned for this
        // import before the page is rendered.
        IFrame socketIFrame = (IFrame)this.getControl(IFRAME_WEB_SOCKET);
        socketIFrame.setSrc(iframeParam.getSocketUrl());

        // 如果是post,参数放在hidden的input里面
        boolean isGetMethod = iframeParam.isGetMethod();

        if (isGetMethod) {
            showURL(iframeParam.getUrl());
        } else {
            showURLByPost(iframeParam);
        }

    }

    /**
     * Subclasses must still implement this deprecated hook.
     */
    @Deprecated
    protected abstract String getUrlWebSocket(String type, String linkKey, String taxRegNum, String sign,
            String random);

    /**
     * Current epoch time in milliseconds as a decimal string.
     */
    public static String genTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Creates a new SecureRandom on each call and returns nextDouble, a value in [0, 1), in its
     * String.valueOf form such as "0.5".
     */
    public static String genRandom() {
        SecureRandom secRandom = new SecureRandom();
        return String.valueOf(secRandom.nextDouble());
    }

    /**
     * Routes messages posted back by the embedded page. The name invoicecloudmsg is matched
     * ignoring case, while selectInvoice and editInvoice must match exactly; any other name is
     * ignored.
     */
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String msg = e.getEventArgs();

        logger.info("【接收前端的调用】" + msg);
        if ("invoicecloudmsg".equalsIgnoreCase(eventName) || StringUtils.equals(eventName, "selectInvoice")) {
            handleInvoiceData(msg);
        } else if (StringUtils.equals(eventName, "editInvoice")) {
            EditInvoiceReturnDataVO retrunDataVO = JSON.parseObject(msg, EditInvoiceReturnDataVO.class);
            // Only an explicit success of true is accepted; false or a missing field shows the
            // format error and keeps the page open.
            if (!Boolean.TRUE.equals(retrunDataVO.getSuccess())) {
                this.getView().showErrorNotification(ResManager.loadKDString("发票云返回数据格式异常,请联系管理员", "InvoiceCloudPagePlugin_1", "fi-er-formplugin", new Object[0]));
            } else {
                // The parent gets the serial number returned by the page as serialNo and the
                // serialNo this page was opened with as oldSerialNo ("" if none), and the data is
                // returned before the view closes.
                Map<String, String> returnMap = new HashMap<>(2);
                returnMap.put("serialNo", retrunDataVO.getSerialNo());
                returnMap.put("oldSerialNo", getParam("serialNo"));

                this.getView().returnDataToParent(returnMap);

                this.getView().close();
            }
        }

    }

    /**
     * Receives the raw message text of invoicecloudmsg and selectInvoice events; subclasses decide
     * how to parse and apply it.
     */
    protected abstract void handleInvoiceData(String data);

    // 获取特定名称的参数
    protected String getParam(String key) {
        // Reads a custom parameter passed when the form was shown, converting a non-null value
        // with toString, e.g. a number 5 becomes "5".
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object object = customParams.get(key);
        // 如果前端传过来的参数为空,则返回空字符串
        if (object != null) {
            return object.toString();
        } else {
            return "";
        }
    }

    /**
     * Bean that fastjson fills from the editInvoice payload; success is a Boolean, so an absent
     * field stays null and counts as failure, and option is kept as a raw JSONObject.
     */
    protected static class EditInvoiceReturnDataVO {
        private Boolean success;
        private JSONObject option;
        private String serialNo;

        public Boolean getSuccess() {
            return success;
        }

        public void setSuccess(Boolean success) {
            this.success = success;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public void setOption(JSONObject option) {
            this.option = option;
        }

        public JSONObject getOption() {
            return option;
        }

    }
}
