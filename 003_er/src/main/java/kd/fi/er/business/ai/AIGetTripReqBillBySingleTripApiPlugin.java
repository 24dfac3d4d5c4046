/*
 * Answers a chatbot command with the current user's trip requests that can be picked for
 * reimbursement, keeping only those with exactly one trip entry. doAICommand builds a filter from
 * the request context's user and loads matching er_tripreqbill records, newest first.
 * getToBeReimbursedList drops every bill whose tripentry collection does not have exactly one row.
 * convertToResponseModel turns the survivors into one card, or into a text reply when none remain.
 * Each row may carry a link that opens the bill, and the link's form depends on the AI_DEVICE
 * command parameter.
 */
package kd.fi.er.business.ai;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.ais.model.ShowBillFormData;
import kd.bos.ais.model.chatbot.ChatbotActionEnum;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.ai.response.ErAiResponseModel;
import kd.fi.er.business.ai.response.model.NumCardModel;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

public class AIGetTripReqBillBySingleTripApiPlugin extends AbstractBillWebApiPlugin {

    private Log logger = LogFactory.getLog(AIGetTripReqBillBySingleTripApiPlugin.class);

    @Override
    public void doAICommand(AICommandEvent e) {
        super.doAICommand(e);
        long startTime = System.currentTimeMillis();
        logger.info("小K进入AIGetTripReqBillBySingleTrip doAICommand方法，开始执行时间"+startTime);

        // The bills are loaded before the command parameters are read, so the query runs even when
        // the parameters are unusable.
        final List<DynamicObject> toBeReimbursedList = this.getToBeReimbursedList(this.getReqBillFilter());
        logger.info("小K查询出的单据条数为"+toBeReimbursedList.size());
        ApiResult result = new ApiResult();
        Map<String,Object> params = e.getCommand().getParameter();
        logger.info("小K入参为"+ SerializationUtils.toJsonString(params));
        // If an InvoiceCloudException is thrown, only its stack trace is printed. The data stays
        // unset, yet success is still set to true below.
        try {
            result.setData(this.convertToResponseModel(toBeReimbursedList,params));
        } catch (InvoiceCloudException invoiceCloudException) {
            invoiceCloudException.printStackTrace();
        }
        result.setSuccess(true);
        e.setResult(result);
        long endTime = System.currentTimeMillis();
        // Integer division of milliseconds by 1000 logs whole seconds, so a 1999 ms run logs 1.
        logger.info("小K结束AIGetTripReqBillBySingleTrip doAICommand方法，总共执行时间："+(endTime - startTime)/1000);
    }

    private QFilter getReqBillFilter() {
        // 查询当前用户创建或申请的单据
        Long userId = RequestContext.get().getCurrUserId();
        logger.info("小K用户id为"+userId);
        // A bill matches if the user is its creator or its applier. It is returned once even when
        // both fields match, because this is a single filter.
        QFilter specialDataFilter = new QFilter("creator", "=", userId).or(new QFilter("applier", "=", userId));

        specialDataFilter = specialDataFilter.and(QFilter.of("isloan='0' and billstatus='E'"));
        return specialDataFilter;
    }

    private List<DynamicObject> getToBeReimbursedList(final QFilter qfilter) {
        final String orderBys = "createtime desc";
        // tripentry must be selected because the stream filter below counts its rows.
        final String selectProperties = "id,bizdate,description,rfrom,rto,rstartdate,renddate,tripentry,"
                + "billno,approveamount,costcompany,amount";
        final DynamicObject[] reqArray = BusinessDataServiceHelper.load(
                "er_tripreqbill", selectProperties, new QFilter[] { qfilter }, orderBys);
        // An empty list rather than null is returned, so doAICommand can call size() without a
        // check.
        if (null == reqArray || 0 == reqArray.length) {
            return new ArrayList<DynamicObject>();
        }
        // 只保留单行程的申请单
        final List<DynamicObject> list = Arrays.stream(reqArray)
                .filter(v -> v.getDynamicObjectCollection("tripentry").size() == 1).collect(
                        Collectors.toList());
        // Collecting a sequential stream keeps the createtime-descending order from the load.
        return list;
    }

    private ErAiResponseModel convertToResponseModel(final List<DynamicObject> toBeReimbursedList,Map params)
            throws InvoiceCloudException {
        logger.info("小K进入查询差旅报销单convertToResponseModel方法");
        // The empty case returns before AI_DEVICE is read, so a missing device parameter only
        // matters once bills exist.
        if (toBeReimbursedList == null || toBeReimbursedList.isEmpty()) {
            final ErAiResponseModel model = ErAiResponseModel.createTextResponse(ResManager.loadKDString(
                            "目前您还没有符合报销的出差申请单。", "AIGetTripReqBillBySingleTripApiPlugin_0", "fi-er-business"));
            logger.info("小K没有待报销的出差申请单" + RequestContext.get().getUserId());
            return model;
        }

        // If the AI_DEVICE key is absent, toString throws a NullPointerException. That exception
        // is not an InvoiceCloudException, so doAICommand does not catch it.
        final String YZJ_CHATBOT = params.get("AI_DEVICE").toString();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        logger.info("小K传入的标识为" + YZJ_CHATBOT);
        final List<Map<String, Object>> cardBody = new ArrayList<Map<String, Object>>(toBeReimbursedList.size());
        for (final DynamicObject reqBill : toBeReimbursedList) {
            final Map<String, Object> row = new HashMap<>();//行项存储行信息
            row.put("billno", reqBill.getString("billno"));
            row.put("id", reqBill.getPkValue());
            row.put("description", reqBill.getString("description"));
            // The approveamount key holds the amount field, not approveamount. It is rounded to
            // two places with mode 4 (ROUND_HALF_UP), so 12.345 becomes 12.35.
            row.put("approveamount", reqBill.getBigDecimal("amount").setScale(2, 4));
            row.put("bizdate", sdf.format(reqBill.getDate("bizdate")));
            row.put("from", reqBill.getString("rfrom"));
            row.put("to", reqBill.getString("rto"));
            row.put("startdate", sdf.format(reqBill.getDate("rstartdate")));
            row.put("enddate", sdf.format(reqBill.getDate("renddate")));
            StringBuilder url;
            // Any device value other than the two cases leaves the row without a billUrl key.
            switch (YZJ_CHATBOT) {
                case "APP_CHATBOT":
                    // This builds, for example, <context
                    // path>mobile.html#/form/er_tripreqbill_mob?billStatusValue=1&pkId=<id>&returnDefaultHome=true&isAI=true&app=tra.
                    // The StringBuilder itself is stored in the row, not a String.
                    url = new StringBuilder(RequestContext.get().getClientFullContextPath())
                            .append(new StringBuilder("mobile.html#/form/")).append("er_tripreqbill").append("_mob").append("?");
                    url.append("billStatusValue=1&").append("pkId=").append(reqBill.getPkValue());
                    url.append("&returnDefaultHome=true&isAI=true&app=tra");
                    row.put("billUrl", url);
                    break;
                case "CQ_CHATBOT":
                    final String data = SerializationUtils
                            .toJsonString(new ShowBillFormData("tra", "er_tripreqbill", reqBill.getPkValue()));
                    row.put("billUrl",
                            String.format("bizAction://%s?%s", ChatbotActionEnum.ShowBillForm.name(), data));
                    break;
                default:
                    break;
            }
            cardBody.add(row);
        }

        NumCardModel numCardModel = new NumCardModel();
        numCardModel.setTitle(ResManager.loadKDString("找到如下单行程的待报销申请，请选择其中一个。",
                "AIGetTripReqBillBySingleTripApiPlugin_2", "fi-er-formplugin"));
        logger.info("小K查询差旅报销单返回小K的数据为" + SerializationUtils.toJsonString(cardBody));

        numCardModel.setCardBody(cardBody);

        // All rows go into a single card, and the two trailing arguments are passed as null.
        final ErAiResponseModel model = ErAiResponseModel.createCardJsonResponse(numCardModel, null, null);
        logger.info("小K结束convertToResponseModel方法,开始执行时间");
        return model;
    }
}
