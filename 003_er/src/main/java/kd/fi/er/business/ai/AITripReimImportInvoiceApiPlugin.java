/*
 * Imports the invoices named by a serial number into an existing trip reimbursement bill, then
 * replies to the chatbot with a summary card. doAICommand checks the invoceId and billId
 * parameters and reads billkind to choose the PC and mobile form ids. It then opens a view and
 * model for the bill and builds an invoice query from the cost company's invoice cloud settings.
 * The fetched invoices go to a form plugin that is loaded by reflection. getResponseModel saves
 * the model, reloads the bill and builds the card. The view, model, formId and formidmob fields
 * are set per command in doAICommand and read by the helpers, so the helpers only work after
 * doAICommand has assigned them.
 */
package kd.fi.er.business.ai;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ais.model.ShowBillFormData;
import kd.bos.ais.model.chatbot.ChatbotActionEnum;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.er.business.ai.response.ErAiResponseModel;
import kd.fi.er.business.ai.response.model.NumCardModel;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.utils.AmountFormatsUtil;
import kd.fi.er.business.utils.ErAIUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class AITripReimImportInvoiceApiPlugin extends AbstractBillWebApiPlugin {

    private Log logger = LogFactory.getLog(AITripReimImportInvoiceApiPlugin.class);
    /**
     * view, model, formId and formidmob are shared state for one command. doAICommand assigns them
     * before calling buildQueryInvoiceDetailBO, getCostCompanyDO and getResponseModel, and those
     * helpers read them.
     */
    private IFormView view;
    private IDataModel model;
    private String formId;
    private String formidmob;

        @Override
        public void doAICommand(AICommandEvent e) {
            super.doAICommand(e);
            long startTime = System.currentTimeMillis();
            logger.info("小K进入小KAITripReimImportInvoiceApiPlugin，开始执行时间"+startTime);
            Map<String,Object> params = e.getCommand().getParameter();
            logger.info("小KAITripReimImportInvoiceApiPlugin入参" + params.toString());
            Object billIdObj = params.get("billId");
            Object invoceId = params.get("invoceId");
            ApiResult result = new ApiResult();
            // invoceId is checked before billId, so a request missing both gets the serial-number
            // message.
            if(null == invoceId){
                result.setData(ErAiResponseModel.createTextResponse(ResManager.loadKDString("未传入发票序列号，请联系管理员。",
                 "AITripReimImportInvoiceApiPlugin_5", "fi-er-business")));
                 logger.info("小K对话平台传入的发票序列号为空");
                e.setResult(result);
                return;
            }
            if(null == billIdObj){
                logger.info("小K对话平台传入的差旅报销单id为空");
                result.setData(ErAiResponseModel.createTextResponse(ResManager.loadKDString("对话平台未传入差旅报销单，请联系管理员。",
                 "AITripReimImportInvoiceApiPlugin_6", "fi-er-business")));
                 e.setResult(result);
                 return;
            }
            // A billId that is not numeric throws NumberFormatException here, outside the try
            // block.
            Long billId = Long.parseLong(billIdObj.toString());
            // Only billkind and id are read, just enough to choose the form before the full model
            // is opened.
            DynamicObject load = QueryServiceHelper.queryOne("er_tripreimbursebill", "billkind,id", new QFilter[]{new QFilter("id","=",billId)});
            if(load == null){
                result.setData(ErAiResponseModel.createTextResponse(ResManager.loadKDString("未查询到差旅报销单，请检查单据是否存在。",
                 "AITripReimImportInvoiceApiPlugin_0", "fi-er-business")));
                logger.info("小K对话平台传入的发票序列号为空");
                e.setResult(result);
                return;
            }
            int billkind = load.getInt("billkind");
            formId = "er_tripreimbursebill";
            formidmob = "er_tripreimbursebill_mob";
            // billkind 1 switches to the grid forms. Any other value keeps the standard PC and
            // mobile forms.
            if(billkind==1){
                formId = "er_tripreimbill_grid";
                formidmob ="er_tripreim_grid_mb";
            }
            view = ErAIUtils.getView(formId);
            // The model must exist before buildQueryInvoiceDetailBO runs, because that method and
            // getCostCompanyDO read this.model.
            model = ErAIUtils.getModel(view, Long.parseLong(billId.toString()));
            final QueryInvoiceDetailBO queryInvoiceDetailBO = this.buildQueryInvoiceDetailBO(invoceId.toString());
            // A null result means the cost company has no invoice cloud configuration. When there
            // is no cost company at all, a query object is still returned, but without a tax
            // number or company name.
            if (queryInvoiceDetailBO == null) {
                logger.info("小K当前费用承担公司未配置发票云");
                result.setData(ErAiResponseModel.createTextResponse(ResManager.loadKDString("当前费用承担公司未配置发票云。",
                 "AITripReimImportInvoiceApiPlugin_1", "fi-er-business")));
                 e.setResult(result);
                return;
            }
            try {
                List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
                // 通过反射调用导入发票插件处理查询到的发票
                Class<?> importInvoiceClz = Class.forName("kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForTripReimPCPlugin");
                Method setViewM = importInvoiceClz.getMethod("setView", IFormView.class);
                Object instnace = importInvoiceClz.newInstance();
                Method processInvoiceVOM = importInvoiceClz.getMethod("processInvoiceVO", List.class);
                setViewM.invoke(instnace,view);
                processInvoiceVOM.invoke(instnace,invoiceVOs);
            } catch (Exception exception) {
                String message = exception.getMessage();
                result.setData(ErAiResponseModel.createTextResponse(message));
                e.setResult(result);
                return;
            }
            // The row count of invoiceitementry after import is logged to show how many invoice
            // lines were added.
            logger.info("小K发票明细分录size" + model.getEntryRowCount("invoiceitementry"));
            ErAiResponseModel responseModel = this.getResponseModel(Long.parseLong(billId.toString()),params);
            logger.info("小K返回小K下推生成的差旅报销单数据为："+SerializationUtils.toJsonString(responseModel));
            result.setData(responseModel);
            e.setResult(result);
        }

        private QueryInvoiceDetailBO buildQueryInvoiceDetailBO(final String serialNosStr) {
            final QueryInvoiceDetailBO queryInvoiceDetailBO = new QueryInvoiceDetailBO();
            queryInvoiceDetailBO.setSerialNo(serialNosStr);
            final DynamicObject costCompanyDO = getCostCompanyDO();
            if (costCompanyDO != null) {
                // The configuration is looked up by the cost company's primary key.
                final InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(costCompanyDO));
                if (config == null)
                    return null;
                queryInvoiceDetailBO.setTaxNo(config.getTaxRegnum());
                queryInvoiceDetailBO.setCompanyName(config.getFirmname());
                queryInvoiceDetailBO.setCostCompany(costCompanyDO.getPkValue().toString());
            }else{
                logger.info("小KcostCompany is Null...");
            }
            // The bill key is set whether or not a cost company was found, and is taken from the
            // model's current data entity.
            queryInvoiceDetailBO.setBxdKey(APIHelper.getBillNoCachedInCloud(this.model.getDataEntity(true)));
            queryInvoiceDetailBO.setView(view);
            return queryInvoiceDetailBO;
        }

        private ErAiResponseModel getResponseModel(Long billId,Map<String,Object> params) {
            // 保存
            if (!OperationServiceHelper.executeOperate("save","er_tripreimbursebill", new DynamicObject[] { model.getDataEntity(true) }, OperateOption.create()).isSuccess()) {
                logger.info("小K单据保存失败,单据id为:"+billId);
                return ErAiResponseModel.createTextResponse(ResManager.loadKDString("生成差旅报销单失败，请联系管理员。",
                 "AITripReimImportInvoiceApiPlugin_2", "fi-er-business"));
            }
            // 给小K返回提示
            final DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, model.getDataEntityType());
            if (bill == null) {
                logger.info("小K单据不存在，可能已被删除,单据id为:"+billId);
                return ErAiResponseModel.createTextResponse(ResManager.loadKDString("生成差旅报销单失败，请联系管理员。",
                 "AITripReimImportInvoiceApiPlugin_2", "fi-er-business"));
            }
            final Map<String, Object> responseMap = new HashMap<String, Object>();
            responseMap.put("id", billId);
            responseMap.put("description", bill.getString("description"));
            responseMap.put("from", bill.getString("rfrom"));
            responseMap.put("to", bill.getString("rto"));
            DynamicObjectCollection tripentrys = bill.getDynamicObjectCollection("tripentry");
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Empty strings are the defaults, so both keys exist even when no trip entry or detail
            // row has a date.
            responseMap.put("startdate", "");
            responseMap.put("enddate", "");
            // Each trip entry overwrites the dates set by earlier ones, so the last entry that has
            // a date decides. Suppose entry A has a start date and entry B has none, but B's first
            // detail row has one. The card then shows that detail row's date.
            for (DynamicObject tripentry : tripentrys) {
                Date startdate = tripentry.getDate("startdate");
                Date enddate = tripentry.getDate("enddate");
                if (null != startdate) {
                    responseMap.put("startdate", sdf.format(startdate));
                }
                if (null != enddate) {
                    responseMap.put("enddate", sdf.format(enddate));
                }
                DynamicObjectCollection entryentitys = tripentry.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryentity : entryentitys) {
                    // Once startdate is filled from a detail row, later rows of the same entry are
                    // skipped. So only the first non-null trip2startdate (or trip2enddate below)
                    // counts.
                    if (null == startdate) {
                        startdate = entryentity.getDate("trip2startdate");
                        if (null != startdate) {
                            responseMap.put("startdate", sdf.format(startdate));
                        }
                    }
                    if (null == enddate) {
                        enddate = entryentity.getDate("trip2enddate");
                        if (null != enddate) {
                            responseMap.put("enddate", sdf.format(enddate));
                        }
                    }
                }
            }



            // Expense items and amounts come only from the detail rows of the first trip entry.
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity");
            if (null != entryEntity) {
                String[] expenseitems = entryEntity.stream()
                        .map(v -> null == v.getDynamicObject("expenseitem") ? ResManager.loadKDString("差旅项目：无", "AITripReimImportInvoiceApiPlugin_9", "fi-er-business") : v.getDynamicObject("expenseitem").getLocaleString("name").getLocaleValue()).collect(Collectors.toList()).toArray(new String[0]);
                responseMap.put("expenseitems", expenseitems);
                // A null entryamount becomes zero. Other amounts are rounded half-up to two
                // places, and the two arrays line up row by row.
                BigDecimal[]reimamount = entryEntity.stream()
                        .map(v -> null == v.getBigDecimal("entryamount") ? BigDecimal.ZERO : v.getBigDecimal("entryamount").setScale(2,4)).collect(Collectors.toList()).toArray(new BigDecimal[0]);
                List<String> amounts = new ArrayList<String>();
                // 这里根据单据币种的格式化格式 来转换
                String currencySign = "";//币种标识
                int amountPrecition = 4;//精度
                DynamicObject currency = bill.getDynamicObject("currency");
                // With a currency, each two-place amount is rescaled half-up to the currency's
                // amtprecision and then formatted with its sign. At precision 0, 100.456 first
                // becomes 100.46 and then 100. Without a currency, the raw two-place BigDecimal
                // array is returned instead of strings.
                if (currency != null) {
                    currencySign = currency.getString("sign");
                    amountPrecition = currency.getInt("amtprecision");
                    for (BigDecimal bigDecimal : reimamount) {
                        amounts.add(AmountFormatsUtil.getLabelAmountAfterFormat(currencySign, bigDecimal.setScale(amountPrecition,4),amountPrecition));
                    }
                    responseMap.put("reimamount", amounts);
                } else {
                    responseMap.put("reimamount", reimamount);
                }
            }
            StringBuilder url;
            // AI_DEVICE is read only after the save. A missing key therefore throws after the bill
            // has already been saved.
            final String YZJ_CHATBOT = params.get("AI_DEVICE").toString();

            // There is no default branch, so other device values leave the card without a billUrl.
            switch (YZJ_CHATBOT){
                case "APP_CHATBOT":
                    // The mobile form id is the one chosen from billkind in doAICommand.
                    url = new StringBuilder(RequestContext.get().getClientFullContextPath()).append(new StringBuilder("mobile.html#/form/")).append(formidmob).append("?");
                    url.append("billStatusValue=1&").append("pkId=").append(bill.getPkValue());
                    url.append("&returnDefaultHome=true&isAI=true&app=tra");
                    responseMap.put("billUrl", url);
                    logger.info("小K生成的url为:" + url);
                    break;
                case "CQ_CHATBOT":
                    // The PC form id chosen from billkind is used here, together with the
                    // requested bill id.
                    final String data = SerializationUtils.toJsonString(new ShowBillFormData("tra", formId, billId));
                    responseMap.put("billUrl", String.format("bizAction://%s?%s", ChatbotActionEnum.ShowBillForm.name(), data));
                    break;
            }


            List<Map<String, Object>> cardBody = new ArrayList<>();
            cardBody.add(responseMap);

            NumCardModel numCardModel = new NumCardModel();
            numCardModel.setTitle(ResManager.loadKDString("本次差旅您可以报销的费用详情如下，确认后即可提交。",
                    "AITripReimImportInvoiceApiPlugin_10", "fi-er-business"));
            numCardModel.setCardBody(cardBody);
            // The cardId parameter is passed through as given and is null when absent.
            return ErAiResponseModel.createCardJsonResponse(numCardModel,params.get("cardId"), null);
        }

        /**
         * This reads from this.model, so it must only be called after doAICommand has loaded the
         * model.
         */
        private DynamicObject getCostCompanyDO(){
            return this.model.getDataEntity(true).getDynamicObject("costcompany");
        }

}
