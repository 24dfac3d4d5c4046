/*
 * Builds notification requests from bill data or from rows in er_notifyofinvoice_fail, sends each
 * one to the image system's inform endpoint as an MD5-signed JSON body, and keeps the failure
 * table in step with the result. The two querryBeans4Err methods read failure rows;
 * buildReqParamBeans4Err groups their bill ids by bill type; buildReqParamBeans loads a reduced
 * entity for each type; buildReqParamBean maps each entity to a request. imageNotify checks the
 * company, the intranet flag, the image URL and the invoice cloud config before calling doPost,
 * and returns an ErrorInfoBean. updateErrorInfo deletes rows for bills that now succeed and writes
 * rows for bills that failed.
 */
package kd.fi.er.business.invoicecloud.privatization.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.image.ImageServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.privatization.bean.ErrorInfoBean;
import kd.fi.er.business.invoicecloud.privatization.bean.ReqParamBean;
import kd.fi.er.business.invoicecloud.privatization.bean.RespParam;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.utils.MD5;

import org.apache.commons.lang3.StringUtils;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * <a>名称: 影像通知发票重试工具类</a>
 */
public class PrivatizationUtils {

    private static Log logger = LogFactory.getLog(PrivatizationUtils.class);


    /**
     * 默认超时时间（毫秒）
     */
    private static final int DEFAULT_OVERTIME = 10 * 1000;


    /**
     * 根据单据信息构造ReqBean
     */
    public static ReqParamBean buildReqParamBean(DynamicObject dataEntity) {
        ReqParamBean reqParam = new ReqParamBean();
        reqParam.setId((Long) dataEntity.getPkValue());
        reqParam.setBillno(dataEntity.getString("billno"));

        // When the entity type has a costcompany property, only that property is used, even if its
        // value is null. company is read only when the property is absent, so companyId can stay
        // unset and getTaxRegNum then rejects the bill.
        if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
            DynamicObject costCompany = dataEntity.getDynamicObject("costcompany");
            if (costCompany != null) {
                reqParam.setCompanyId((Long) costCompany.getPkValue());
            }
        } else {
            DynamicObject company = dataEntity.getDynamicObject("company");
            if (company != null) {
                reqParam.setCompanyId((Long) company.getPkValue());
            }
        }


        reqParam.setEntityName(dataEntity.getDataEntityType().getName());

        DynamicObject creator = dataEntity.getDynamicObject("creator");
        if (creator != null) {
            reqParam.setCreatorId((Long) creator.getPkValue());
            reqParam.setCreatorName(creator.getLocaleString("name").toString());
            reqParam.setCreatorPhone(creator.getString("phone"));
            reqParam.setCreatorEmail(creator.getString("email"));
        }


        return reqParam;

    }


    /**
     * 根据er_notifyofinvoice_fail表的id集合 构造ReqParamBean
     */
    public static List<ReqParamBean> querryBeans4Err(List<Long> errorIdlist) {
        // The ids here are row ids of the failure table, not bill ids.
        QFilter filters = new QFilter("id", "in", errorIdlist);
        String select = "billid,billtype";
        DynamicObjectCollection dataEntitys = QueryServiceHelper.query("er_notifyofinvoice_fail", select, new QFilter[]{filters});
        return buildReqParamBeans4Err(dataEntitys);
    }


    /**
     * 查询所有通知影像拉取发票 ，通知失败集合
     */
    public static List<ReqParamBean> querryBeans4Err() {
        // 先获取出通知失败的id
        QFilter filters = new QFilter("1", "=", "1");
        String select = "billid,billtype";
        DynamicObjectCollection dataEntitys = QueryServiceHelper.query("er_notifyofinvoice_fail", select, new QFilter[]{filters});
        return buildReqParamBeans4Err(dataEntitys);
    }


    /**
     * 根据er_notifyofinvoice_fail表的记录，构造ReqParamBean
     */
    public static List<ReqParamBean> buildReqParamBeans4Err(DynamicObjectCollection dataEntitys) {
        // 按单据类型分组
        Map<String, List<Long>> entityMapId = Maps.newHashMapWithExpectedSize(3);
        // Groups bill ids by type so that each type is loaded in one batch. For example, rows
        // (A,1), (B,2), (A,3) give {A:[1,3], B:[2]}.
        for (int i = 0; i < dataEntitys.size(); i++) {
            String billType = dataEntitys.get(i).getString("billtype");
            List<Long> typeId = entityMapId.get(billType);
            if (typeId == null) {
                typeId = Lists.newArrayListWithExpectedSize(dataEntitys.size());
                entityMapId.put(billType, typeId);
            }
            typeId.add(dataEntitys.get(i).getLong("billid"));
        }

        List<ReqParamBean> allError = Lists.newArrayListWithExpectedSize(dataEntitys.size());
        for (Map.Entry<String, List<Long>> entry : entityMapId.entrySet()) {
            List<ReqParamBean> single = buildReqParamBeans(entry.getValue(), entry.getKey());
            if (single != null) {
                allError.addAll(single);
            }
        }
        return allError;
    }


    /**
     * 根据单据ID和单据类型，构造ReqParamBean
     */
    public static List<ReqParamBean> buildReqParamBeans(List<Long> list, String entityName) {
        // entityName must be a registered entity, because its metadata is read to choose which
        // fields to load.
        List<ReqParamBean> reqParamList = Lists.newArrayListWithExpectedSize(list.size());
        Object[] pkArray = list.toArray();
        // Only these fields are loaded. When the entity has no costcompany, buildReqParamBean
        // reads company, which is then added to this selection.
        List<String> select = Lists.newArrayList("billno", "costcompany", "creator.name", "creator.phone", "creator.email");
        if (EntityMetadataCache.getDataEntityType(entityName).getProperty("costcompany") == null) {
            select.add("company");
        }
        DynamicObjectType type = EntityMetadataCache.getSubDataEntityType(entityName, select);
        DynamicObject[] dataEntitys = BusinessDataServiceHelper.load(pkArray, type);
        for (DynamicObject dynamicObject : dataEntitys) {
            reqParamList.add(buildReqParamBean(dynamicObject));
        }
        return reqParamList;
    }


    /**
     * 调用影像回调，并判断影像调用的返回结果
     */
    public static ErrorInfoBean imageNotify(ReqParamBean reqParam, String opType) {

        // lastRunTime is stamped before any check, so it records the attempt time even when
        // nothing is sent.
        ErrorInfoBean error = new ErrorInfoBean();
        error.setLastRunTime(new Date(System.currentTimeMillis()));
        error.setReqParamBean(reqParam);

        // 校验企业信息
        String taxRegNum = getTaxRegNum(reqParam.getCompanyId(), reqParam.getBillno(), error);
        // In intranet mode no HTTP call is made and the result is marked failed, so the bill is
        // stored for a later retry.
        if (ErStdConfig.getBoolean("intranet")) {
            error.setErrorInfo(opType + " , 通知影像拉取发票 ： 【单据操作】内网模式");
            error.setSuccess(false);
        } else {
            if (taxRegNum == null) {
                error.setSuccess(false);
            } else {
                // 开始通知
                logger.info(opType + " , 通知影像拉取发票：开始通知！");
                logger.info(opType + " , 通知影像拉取发票：开始通知！");
                logger.info(opType + " , 通知影像拉取发票：开始通知！");
                logger.info(opType + " , 通知影像拉取发票：开始通知！");
                String imageurl = getNotifyUrl();
                // 获取组织配置
                InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(reqParam.getCompanyId());

                // 当且仅当 同时配置值成功时调用
                if (StringUtils.isNotBlank(imageurl) && config != null) {
                    // The configured imageurl is joined directly with the path, so it has to end
                    // with a separator.
                    String url = imageurl + "imgsys/outside/match/fpzs/inform";

                    String client_id = config.getClientId();
                    String client_secret = config.getClientSecret();
                    // 当前时间
                    Long timestamp = new Date().getTime();
                    // 签名
                    String raw_sign = client_id + client_secret + timestamp;
                    String sign = MD5.md5crypt(raw_sign);


                    Map<String, Object> param = Maps.newHashMap();
                    param.put("fclientId", client_id);
                    param.put("sign", sign);
                    param.put("timestamp", timestamp);
                    // Every "ssc" in the name is removed and written back into reqParam, so the
                    // image-number lookup, fexpenseId and the stored billtype all use the
                    // shortened name. For example, "abcssc" becomes "abc".
                    if (StringUtils.contains(reqParam.getEntityName(), "ssc")) {
                        reqParam.setEntityName(reqParam.getEntityName().replace("ssc", ""));
                    }

                    // Joins the entity name and the bill id, for example "abc_42".
                    param.put("fexpenseId", reqParam.getEntityName() + "_" + reqParam.getId());
                    param.put("fexpenseNum", reqParam.getBillno());
                    String iamgeno = ImageServiceHelper.getImageNumber(reqParam.getEntityName(), reqParam.getId());
                    param.put("fscanBillNo", iamgeno);
                    param.put("fsource", "4");

                    param.put("fcreatorId", reqParam.getCreatorId());
                    param.put("fcreatorName", reqParam.getCreatorName());
                    param.put("fcreatorPhone", reqParam.getCreatorPhone());
                    param.put("fcreatorEmail", reqParam.getCreatorEmail());

                    // 影像回调
                    String respStr = "";
                    try {
                        // doPost returns null when the response has no body, and isNotBlank also
                        // covers an empty body. In both cases success and errorInfo keep the
                        // bean's initial values.
                        respStr = doPost(opType + ResManager.loadKDString("通知影像拉取发票", "PrivatizationOfInvoicePlugin_1", "fi-er-formplugin"), url, null, JSON.toJSONString(param));
                        if (StringUtils.isNotBlank(respStr)) {
                            RespParam stdResp = JSON.parseObject(respStr, RespParam.class);
                            // Only errcode "0000" counts as success; for any other code the
                            // description is stored as the error text.
                            error.setSuccess(StringUtils.equals(stdResp.getErrcode(), "0000"));
                            error.setErrorInfo(opType + " , 通知影像拉取发票 ： " + stdResp.getDescription());
                        }

                        logger.info(opType + " , 通知影像拉取发票 ： " + respStr);


                        logger.info(opType + " , 通知影像拉取发票 ： " + respStr);


                        logger.info(opType + " , 通知影像拉取发票 ： " + respStr);


                        logger.info(opType + " , 通知影像拉取发票 ： " + respStr);


                    } catch (Exception e) {
                        // Catches the KDException thrown by doPost and any JSON parse failure, and
                        // records either one as a failed attempt.
                        error.setErrorInfo(opType + " , 通知影像拉取发票 ：通知过程中出现异常， " + e.getMessage());
                        error.setSuccess(false);
                    }
                } else {
                    // 未启用发票云或未配置影像的URL
                    if (config == null) {
                        error.setSuccess(false);
                        error.setErrorInfo(opType + " , 该组织未启用发票云丶");
                    } else {
                        error.setSuccess(false);
                        error.setErrorInfo(opType + " , 通知影像拉取发票 ： 未正确配置影像url");
                    }
                }
            }
        }
        // 设置通知次数
        error.setCount(error.getCount() + 1);
        // The count is one more than the initial value of the bean created above. The errorcount
        // already stored in the table is not read here.
        return error;
    }


    /**
     * 更新错误信息：先查询出已存在的失败记录，存进map中，
     * 成功的删除已有记录，失败的判断是新增还是更新记录
     */
    public static void updateErrorInfo(Collection<ErrorInfoBean> errorList, String opType) {
        // 取出所有需要处理的单据id
        Set<String> billIdList = errorList.stream().map(info -> String.valueOf(info.getReqParamBean().getId())).collect(Collectors.toSet());
        logger.info(opType + " , 通知影像拉取发票 ，处理数据： " + billIdList);
        // 获取已经存在失败记录的数据id
        QFilter qf = new QFilter("billid", "in", new ArrayList<>(billIdList));
        String select = "billid,errorcount,errorloginfo,billno,lastruntime,billtype";
        DynamicObjectCollection dataEntitys = QueryServiceHelper.query("er_notifyofinvoice_fail", select, new QFilter[]{qf});
        // 将已存在的失败记录存储到map集合，方便查询
        Map<Long, DynamicObject> idsMap = dataEntitys.stream().collect(Collectors.toMap(dataEntity -> dataEntity.getLong("billid"), dataEntity -> dataEntity, (first, second) -> first));
        // 已存在失败记录的单据id
        Set<Long> billIds = idsMap.keySet();
        logger.info(opType + " , 通知影像拉取发票 ，需要处理的数据： " + billIds);

        // 待删除的数据和待更新错误信息的DO
        List<ErrorInfoBean> delList = Lists.newArrayListWithExpectedSize(errorList.size());
        List<ErrorInfoBean> updateList = Lists.newArrayListWithExpectedSize(errorList.size());


        // A success with no stored row needs no action. A failure always goes to updateList,
        // whether or not a row exists.
        for (ErrorInfoBean errorInfoBean : errorList) {
            // 成功了，可能已经在过去的尝试中，存入到失败记录中
            if (errorInfoBean.isSuccess()) {
                if (billIds.contains(errorInfoBean.getReqParamBean().getId())) {
                    delList.add(errorInfoBean);
                }
            } else {
                updateList.add(errorInfoBean);
            }
        }


        // 执行delete
        logger.info(opType + " , 通知影像拉取发票 ，需要删除的数据： " + delList);
        QFilter qFilter = new QFilter("billid", "in", delList.stream().map(info -> info.getReqParamBean().getId()).collect(Collectors.toList()));
        DeleteServiceHelper.delete("er_notifyofinvoice_fail", new QFilter[]{qFilter});


        // 执行更新失败信息
        logger.info(opType + " , 通知影像拉取发票 ，需要保存的数据： " + updateList);
        // The array keeps updateList's order. Each entry is the stored row when one exists and a
        // new er_notifyofinvoice_fail object otherwise.
        DynamicObject[] newDataEntitys = new DynamicObject[updateList.size()];
        for (int i = 0; i < updateList.size(); i++) {
            ErrorInfoBean errorInfoBean = updateList.get(i);
            DynamicObject errorDataEntity = idsMap.get(errorInfoBean.getReqParamBean().getId());

            // 已经存在了，就更新错误信息
            if (errorDataEntity == null) {
                // 不存在，新增一条记录
                errorDataEntity = BusinessDataServiceHelper.newDynamicObject("er_notifyofinvoice_fail");
            }
            // All six fields are overwritten, so the row reflects only the latest attempt,
            // including the possibly shortened entity name.
            errorDataEntity.set("billid", errorInfoBean.getReqParamBean().getId());
            errorDataEntity.set("errorcount", errorInfoBean.getCount());
            errorDataEntity.set("errorloginfo", errorInfoBean.getErrorInfo());
            errorDataEntity.set("billno", errorInfoBean.getReqParamBean().getBillno());
            errorDataEntity.set("lastruntime", errorInfoBean.getLastRunTime());
            errorDataEntity.set("billtype", errorInfoBean.getReqParamBean().getEntityName());
            newDataEntitys[i] = errorDataEntity;
        }
        SaveServiceHelper.save(newDataEntitys);
        logger.info(opType + " , 通知影像拉取发票 ，数据处理完成 ");

    }


    /**
     * 获取影像配置的url
     */
    protected static String getNotifyUrl() {
        // Only enabled ("A") config rows with number "FPY" count. With no match the method returns
        // null, and imageNotify treats that like a blank URL.
        QFilter enableFilter = new QFilter("enable", "=", "A");
        enableFilter.and(new QFilter("number", "=", "FPY"));
        DynamicObject imageConfig = QueryServiceHelper.queryOne("bas_imageconfig", "imageurl", new QFilter[]{enableFilter});
        if (imageConfig != null) {
            return imageConfig.getString("imageurl");
        }
        return null;
    }


    /**
     * 获取企业识别号
     */
    protected static String getTaxRegNum(long orgPk, String billno, ErrorInfoBean error) {
        // A company id of 0 means no company was resolved for the bill, and the bill is rejected
        // with its bill number in the message.
        if (orgPk == 0L) {
            error.setErrorInfo(String.format("%s单据费用承担公司%s，企业税号为空", "通知影像拉取发票", billno));
            return null;
        }
        // 获取企业识别号
        String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum(orgPk);
        if (taxRegNum == null) {
            error.setErrorInfo(String.format("%s单据%s，企业税号为空", "通知影像拉取发票", billno));
            return null;
        }
        return taxRegNum;
    }


    /**
     * Posts bodyJson as UTF-8 JSON to the host-mapped URL with a 5000 ms connect timeout and a
     * 180000 ms socket timeout, using a new client on each call. The response body is returned
     * whatever the HTTP status is. Any exception is wrapped in a KDException with code "doPost".
     */
    protected static String doPost(String desc, String url, Map<String, String> headerMap, String bodyJson) {

        String logfmt = ResManager.loadKDString("%1$s，执行post请求 - url: %2$s, body: %3$s", "PrivatizationUtils_3", "fi-er-business");
        logger.info(String.format(logfmt, desc, url, bodyJson));

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();
        CloseableHttpResponse response = null;
        InputStreamReader in = null;
        BufferedReader bfreader = null;
        try {
            HttpPost httpPost = new HttpPost(HttpServiceHelper.mapHost(java.net.URI.create(url)));
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(DEFAULT_OVERTIME * 18).setConnectTimeout(5000).build();// 设置请求和传输超时时间
            httpPost.setConfig(requestConfig);
            StringEntity entity = new StringEntity(bodyJson, StandardCharsets.UTF_8);
            httpPost.setEntity(entity);
            httpPost.setHeader("Content-Type", "application/json;charset=utf8");
            response = httpClient.execute(httpPost);
            logger.info("响应状态为：" + response.getStatusLine() + "");
            HttpEntity responseEntity = response.getEntity();
            if (responseEntity != null) {
                in = new InputStreamReader(responseEntity.getContent(), StandardCharsets.UTF_8);
                bfreader = new BufferedReader(in);
                StringBuffer sb = new StringBuffer();
                String line = "";
                // Lines are appended without separators, so line breaks in the response are
                // dropped.
                while ((line = bfreader.readLine()) != null) {
                    sb.append(line);
                }
                String responseContext = sb.toString();

                logfmt = kd.bos.dataentity.resource.ResManager.loadKDString("%1$s，执行post请求 - response: %2$s", "PrivatizationUtils_4",
                        "fi-er-business");
                logger.info(String.format(logfmt, desc, responseContext));

                return responseContext;
            }
        } catch (Exception e) {
            throw new KDException(e, new ErrorCode("doPost", String
                    .format(kd.bos.dataentity.resource.ResManager.loadKDString("%s - 执行请求的过程中出现异常", "PrivatizationUtils_5", "fi-er-business"), desc)));
        } finally {
            // An IOException thrown while closing is only logged, so it neither hides the returned
            // body nor replaces the wrapped exception.
            try {
                if (bfreader != null)
                    bfreader.close();
                if (in != null)
                    in.close();
                if (httpClient != null)
                    httpClient.close();
                if (response != null)
                    response.close();
            } catch (IOException e) {
                logger.error("doPost" + desc + " - 释放资源的过程中出现异常  : ", e);
                logger.error("doPost" + desc + " - 释放资源的过程中出现异常  : ", e);
            }
        }
        // Reached only when the response carries no entity.
        return null;
    }


}
