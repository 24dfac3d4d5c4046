/*
 * Confirms travel checking bills with the supplier that issued them, which must be CHAILVYIHAO or
 * DIDI. The validator normalises the bill number and loads every er_checkingbill row of that
 * server whose number is the base number or starts with it plus the split sign. All of those rows
 * must be in status 2. confirmChecking then builds the supplier-specific JSON body and posts it;
 * on a response code of 0 it marks all loaded rows status 3 and saves them, and any other outcome
 * becomes a validation error. The supplier call and the save both happen inside validation, before
 * the operation transaction.
 */
package kd.fi.er.opplugin.trip.checking;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.supplier.didi.systemexternal.DiDiServiceUtil;
import kd.fi.er.business.trip.supplier.travelno1.systemexternal.TravelNoOneSync;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.common.ExternalConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 差旅账单确认
 */
public class CheckingBillConfirmOp extends AbstractOperationServicePlugIn {


    /**
     * Separator between a base bill number and its suffix, used both to strip the suffix and to
     * build the like filter.
     */
    private String splitSign = "-";
    private static Log logger = LogFactory.getLog(CheckingBillConfirmOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // These fields feed the server and bill number checks in the validator; the rows it
        // confirms are reloaded separately with their own field list.
        fieldKeys.add("billnum");
        fieldKeys.add("billstatusname");
        fieldKeys.add("server");

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {

            @Override
            public void validate() {
                ExtendedDataEntity[] billEntitys = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntitys) {
                    DynamicObject bill = billEntity.getDataEntity();

                    String serverName = bill.getString("server");

                    if (!Supplier.CHAILVYIHAO.name().equalsIgnoreCase(serverName) &&
                            !Supplier.DIDI.name().equalsIgnoreCase(serverName)) {
                        addErrorMessage(billEntity,
                                ResManager.loadKDString("目前暂不支持该服务商的单据进行账单确认。", "CheckingBillConfirmOp_0", "fi-er-opplugin"));
                        continue;
                    }
                    String erpBillNum = bill.getString("billnum");

                    if (StringUtils.isBlank(erpBillNum)) {
                        addErrorMessage(billEntity,
                                ResManager.loadKDString("账单编码为空。", "CheckingBillConfirmOp_2", "fi-er-opplugin"));
                        continue;
                    } else if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(serverName) && -1 != erpBillNum.indexOf(splitSign)) {
                        erpBillNum = erpBillNum.substring(0, erpBillNum.indexOf(splitSign));
                    }

                    // For base number B100 this matches B100, B100-1 and B100-2 of the same
                    // server, so one confirmation covers every part of a split bill.
                    QFilter qFilterBillnum = new QFilter("billnum", "=", erpBillNum).or(new QFilter("billnum", "like", erpBillNum + splitSign + "%"));
                    QFilter qFilterServer = new QFilter("server", "=", serverName);
                    DynamicObject[] allSelectedListDate = BusinessDataServiceHelper.load("er_checkingbill", "id,settlementamount,server,billnum,billstatusname", new QFilter[]{qFilterServer, qFilterBillnum});
                    if (null == allSelectedListDate || allSelectedListDate.length == 0) {
                        addErrorMessage(billEntity,
                                ResManager.loadKDString("当前账单不存在。", "CheckingBillConfirmOp_8", "fi-er-opplugin"));
                        continue;
                    }
                    Boolean isNotAllowStatus = false;
                    // Every row not in status 2 adds its own error, with the entity's bill number
                    // first set to that row's number so the message names it; a single such row
                    // blocks the whole group.
                    for (DynamicObject dynamicObject : allSelectedListDate) {
                        //只有审核状态的单据才能进行确认
                        //未审核（1）  审核（2） 已确认（3）
                        if (!"2".equalsIgnoreCase(dynamicObject.getString("billstatusname"))) {
                            billEntity.setBillNo(dynamicObject.getString("billnum"));
                            addErrorMessage(billEntity,
                                    ResManager.loadKDString("已审核的单据才允许确认。", "CheckingBillConfirmOp_1", "fi-er-opplugin"));
                            isNotAllowStatus = true;
                            continue;
                        }
                    }
                    if (isNotAllowStatus) {
                        continue;
                    }

                    String errMsg = confirmChecking(serverName, erpBillNum, allSelectedListDate);
                    if (StringUtils.isNotBlank(errMsg)) {
                        addErrorMessage(billEntity, errMsg);
                        continue;
                    }
                }
            }
        });
    }

    /**
     * Returns null on success and a formatted error message otherwise. The response code key
     * differs by supplier, errcode for CHAILVYIHAO and errno for DIDI, while the message key is
     * errmsg for both.
     */
    private String confirmChecking(String serverName, String erpBillNum, DynamicObject[] allSelectedListDate) {

        String errMsg = null;

        String errcodeKey = "errcode";
        String errMsgKey = "errmsg";

        boolean isSuccess = true;

        String postData;
        String reponseData;
        if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(serverName)) {
            errcodeKey = "errcode";
            postData = buildTravelNoOneConfrimBodyParams(erpBillNum, allSelectedListDate);
            reponseData = HttpServiceHelper.PostData(TripCommonUtil.getTravelNoOneApiUrl("confirmcheckingbillurlkey"), postData);
        } else if (Supplier.DIDI.name().equalsIgnoreCase(serverName)) {
            errcodeKey = "errno";
            postData = buildDiDiConfrimBodyParams(erpBillNum);
            reponseData = HttpServiceHelper.PostData((String) ExternalConstants.DIDIURLMAP.get("billConfirmKey"), postData);
        } else {
            errMsg = ResManager.loadKDString("目前暂不支持该服务商的单据进行账单确认。", "CheckingBillConfirmOp_0", "fi-er-opplugin");
            return errMsg;
        }
        JSONObject jsonObject = JSONObject.parseObject(reponseData);
        // A response that parses to null, or whose code is anything but the string 0, counts as
        // failure.
        if (jsonObject == null || !"0".equals(jsonObject.getString(errcodeKey))) {
            isSuccess = false;
        }

        String result = null;

        if (!isSuccess) {
            // errMsg is still null here because the unsupported-server branch returned early, so
            // the choice rests only on whether any response text came back; an empty response
            // yields the timeout message.
            if (StringUtils.isEmpty(errMsg) && !StringUtils.isEmpty(reponseData)) {
                JSONObject response = JSONObject.parseObject(reponseData);
                errMsg = response.getString(errMsgKey);
            } else {
                errMsg = ResManager.loadKDString("连接超时，请检查服务商配置信息是否正确。", "CheckingBillConfirmOp_10", "fi-er-opplugin");
            }
            // The result joins the server name, the fixed label, the bill number and the supplier
            // message with no separators.
            result = String.format("%1$s%2$s%3$s%4$s", serverName,
                    ResManager.loadKDString("确认账单失败，账单编码:", "CheckingBillConfirmOp_11", "fi-er-opplugin"),
                    erpBillNum, errMsg);
            // 上送数据含访问令牌，不写入日志
            logger.info(String.format("确认账单,失败,账单编码: %s,返回结果response: %s", erpBillNum, reponseData));

        } else {
            // Success marks every loaded row, not only the selected one, as confirmed (3) and
            // saves them all in one call.
            for (DynamicObject dynamicObject : allSelectedListDate) {
                dynamicObject.set("billstatusname", "3");
            }
            SaveServiceHelper.save(allSelectedListDate);
        }
        return result;
    }

    /**
     * Builds the CHAILVYIHAO body: a data object with the bill number, confirm type and state both
     * fixed at 1, the current user name and the corporation id from the supplier config, wrapped
     * together with a fresh login token.
     */
    private String buildTravelNoOneConfrimBodyParams(String billNum, DynamicObject[] allSelectedListDate) {

        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.CHAILVYIHAO.name());
        String companyId = supplierMap.get("orationid");

        JSONObject dataObject = new JSONObject();
        dataObject.put("billNo", billNum);
        dataObject.put("confirmType", 1);
        dataObject.put("confirmState", 1);
        dataObject.put("corpConfirmName", RequestContext.get().getUserName());
        dataObject.put("corpNo", companyId);

        // When the ttrip_orderbill_confirm setting is on, the row count and the summed settlement
        // amounts are also sent; e.g. rows of 10.5 and 20 give totalConsumeNum 2 and consumeMoney
        // 30.5.
        if (TripSyncConfigUtil.getBoolean("ttrip_orderbill_confirm")) {

            dataObject.put("totalConsumeNum", allSelectedListDate.length);

            dataObject.put("consumeMoney", Arrays.stream(allSelectedListDate).map(v -> v.getBigDecimal("settlementamount")).reduce(BigDecimal::add).get());
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", TravelNoOneSync.getLoginToken());
        jsonObject.put("data", dataObject);

        // 只记录业务数据，不记录访问令牌
        logger.info("商旅集成,差旅壹号确认账单,上送数据postdata: " + SerializationUtils.toJsonString(dataObject));

        return SerializationUtils.toJsonString(jsonObject);
    }

    /**
     * 上送滴滴的params
     */
    private String buildDiDiConfrimBodyParams(String billNum) {
        Map<String, String> supplierMap = TripCommonUtil.getTripServiceInfo(Supplier.DIDI.name());
        String client_id = supplierMap.get("appkey");
        String company_id = supplierMap.get("orationid");
        // The timestamp is in whole seconds: 1700000000123 ms becomes 1700000000.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject jsonObject = new JSONObject();
        String signKey = supplierMap.get("reservedfield1");
        // A missing cached token throws KDBizException, so no request is posted without a token.
        String access_token = DiDiServiceUtil.getCacheToken(new Date());
        if (access_token == null) {
            throw new KDBizException(ResManager.loadKDString("商旅集成，获取滴滴token为空，请检查配置", "CheckingBillConfirmOp_12", "fi-er-opplugin"));
        }
        jsonObject.put("bill_id", billNum);
        jsonObject.put("client_id", client_id);
        jsonObject.put("company_id", company_id);
        jsonObject.put("access_token", access_token);
        jsonObject.put("timestamp", timestamp);
        // The sign is computed over the five fields put so far, before sign itself is added, with
        // reservedfield1 from the supplier config as the key.
        String sign = DiDiServiceUtil.genSign(jsonObject, signKey);
        jsonObject.put("sign", sign);

        // 日志中去掉访问令牌和签名
        JSONObject logObject = new JSONObject(jsonObject);
        logObject.remove("access_token");
        logObject.remove("sign");
        logger.info("商旅集成,差旅壹号确认账单,上送数据postdata: " + SerializationUtils.toJsonString(logObject));

        return SerializationUtils.toJsonString(jsonObject);
    }
}
