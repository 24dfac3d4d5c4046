/*
 * Attaches remotely stored files to a bill's attachment panel and builds attachment-panel rows for
 * invoice files. `upload` reads an order number and a download link from the given order object.
 * It stops early if the form has no panel or a row with that order number as uid already exists.
 * Otherwise it downloads the file, stores it in the temp file cache, moves it to the file service
 * and registers it on the bill's "attachmentpanel". `buildInvoiceAttachmentMap` only downloads
 * into the temp cache and returns a row map for the caller to place. Neither method keeps state
 * between calls.
 */
package kd.fi.er.business.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.fi.er.business.servicehelper.HttpServiceHelper;
import kd.fi.er.common.model.attachment.AttachmentData;
import kd.fi.er.common.model.invoice.InvoiceAttachmentVo;

import org.apache.commons.lang3.StringUtils;

public class AttachmentUtils {

    /**
     * Shared logger for both methods; all diagnostics are logged at info level.
     */
    private static Log log = LogFactory.getLog(AttachmentUtils.class);

    /**
     * Returns a map with "message" when it stops early, or "filePath" after a successful upload.
     * An empty message means the order was already attached and nothing changed. isweb chooses a
     * full URL or a relative URL from the temp cache.
     */
    public static Map<String, String> upload(IFormView view, IDataModel model, DynamicObject planebill, Boolean isweb) {
        Map<String, String> result = new HashMap<>();
        // 报错消息
        String message = "";
        String ordernum = planebill.getString("ordernum");
        // 影像信息文件下载地址
        String downloadlink = planebill.getString("downloadlink");
        log.info("影像信息文件原地址：{}", downloadlink);


        // The key "attachmentpanel" must match the panel key passed to the upload call at the end,
        // so the duplicate check and the upload look at the same panel.
        AttachmentPanel filePanel = (AttachmentPanel) view.getControl("attachmentpanel");
        if (null == filePanel) {
            log.info("订单：{} 影像信息上传差旅报销单不存在附件框：{},{}", planebill.getString("ordernum"));
            message = ResManager.loadKDString("订单影像信息上传差旅报销单不存在附件框。", "AttachmentUtils_1", "fi-er-business", new Object[0]);
            result.put("message", message);
            return result;
        }

        List<Map<String, Object>> attachmentRowDataInBill = filePanel.getAttachmentData();

        // Serialising the raw row maps and parsing them back turns them into typed AttachmentData
        // objects, so uids can be read by getter.
        List<AttachmentData> attachmentDataInBill = JSON.parseArray(JSONArray.toJSONString(attachmentRowDataInBill), AttachmentData.class);
        // 原有文件
        Set<String> oldUids = attachmentDataInBill.stream().map(data -> data.getUid()).collect(Collectors.toSet());
        log.info("影像信息文件：{}", JSON.toJSONString(oldUids));

        // 已存在同一订单号的附件则不新增
        if (oldUids.contains(ordernum)) {
            result.put("message", message);
            return result;
        }

        // 新增文件
        List<Map<String, Object>> newAttachmentDatas = Lists.newArrayListWithExpectedSize(1);

        // 组报销单上传附件对象
        long currentTimeMillis = System.currentTimeMillis();
        AttachmentData attachmentDataForUpload = new AttachmentData();
        attachmentDataForUpload.setBillPkId(String.valueOf(model.getDataEntity().getPkValue()));
        // 附件名称
        String attachmentName = ordernum;
        String type ="pdf";
        // The type comes from a substring test on the whole link, case-insensitive:
        // ".../a.JPG?x=1" gives "jpg", and any link without "jpg" anywhere gives "pdf".
        if(downloadlink.toLowerCase(Locale.ROOT).indexOf("jpg") != -1){
            type = "jpg";
        }
        // 拼接格式。
        attachmentDataForUpload.setType(type);
        // The extension is appended only when missing: order "123" becomes "123.pdf", while
        // "123.pdf" stays as it is.
        if(!attachmentName.endsWith("." + type)) {
            attachmentName = attachmentName + "." + type;
        }
        log.info("影像信息文件名称：{}", attachmentName);
        attachmentDataForUpload.setName(attachmentName);
        // 获取附件输入流
        Map<String,Object> data = HttpServiceHelper.doGetInputStream(downloadlink);
        // The helper returns a map whose "in" entry holds the stream; a null stream means nothing
        // could be downloaded and the method reports it.
        InputStream inputStream = (InputStream) data.get("in");
        if(inputStream ==null){
            log.info("订单影像信息上传差旅报销单异常 no stream");
            message = ResManager.loadKDString("订单影像信息上传差旅报销单异常 no stream。", "AttachmentUtils_3", "fi-er-business", new Object[0]);
            result.put("message", message);
            return result;
        }
        byte[] bytes = null;
        try {
            // The whole body is read into memory so its length can serve as the size and new
            // streams can be built from it for the cache.
            bytes = ByteStreams.toByteArray(inputStream);
        } catch (IOException e) {
            log.info("订单：{}影像信息上传差旅报销单异常：{}", planebill.getString("ordernum"), e.getMessage());
            message = ResManager.loadKDString("订单影像信息上传差旅报销单异常。", "AttachmentUtils_2", "fi-er-business", new Object[0]);
            result.put("message", message);
            return result;
        }
        // 存入临时文件缓存
        TempFileCache tempFile = CacheFactory.getCommonCacheFactory().getTempFileCache();
        String filePath = "";
        if (isweb) {
            filePath = tempFile.saveAsFullUrl(attachmentName, new ByteArrayInputStream(bytes), 30000);
        } else {
            filePath = tempFile.saveAsUrl(attachmentName, new ByteArrayInputStream(bytes), 30000);
        }
        log.info("影像信息文件地址 redis ：{}", filePath);
        // The temp cache URL is converted to a file-service path under "em", the form's entity id
        // and the saved bill id. That path is stored on the row and also returned to the caller.
        filePath = AttachmentServiceHelper.saveTempToFileService(filePath, "em", view.getEntityId(), model.getDataEntity(true).getLong("id"), attachmentName);
        log.info("影像信息文件地址：{}", filePath);
        attachmentDataForUpload.setUrl(filePath);
        attachmentDataForUpload.setSize(bytes.length);
        attachmentDataForUpload.setClient("web");
        // Setting the uid to the order number is what makes the duplicate check above work on
        // later calls.
        attachmentDataForUpload.setUid(ordernum);
        attachmentDataForUpload.setEntityNum(model.getDataEntityType().getName());
        attachmentDataForUpload.setStatus("success");
        attachmentDataForUpload.setLastModified(currentTimeMillis);
        attachmentDataForUpload.setCreatedate(currentTimeMillis);
        log.info("影像信息文件：{}", JSON.toJSON(attachmentDataForUpload));
        // The upload service takes map rows, so the typed object is converted back through JSON.
        newAttachmentDatas.add((Map<String, Object>) JSON.toJSON(attachmentDataForUpload));
        // 上传
        AttachmentServiceHelper.upload(view.getEntityId(), model.getDataEntity(true).getLong("id"),
                "attachmentpanel", newAttachmentDatas);

        result.put("filePath", filePath);
        return result;
    }

    /**
     * 功能: 构建发票附件对象
     */
    public static Map<String, Object> buildInvoiceAttachmentMap(final InvoiceAttachmentVo attachment) {
        // Returns null when no stream comes back, so callers must handle a missing row.
        final Map<String, Object> urlData = HttpServiceHelper.doGetInputStream(attachment.getLocalUrl());
        final InputStream attachStream = (InputStream) urlData.get("in");
        if (null == attachStream) {
            return null;
        }
        // A null size is treated as 0. Only -1 triggers the fallback to the stream. If that
        // fallback throws, the size becomes 1024.
        Long size = (Long) urlData.get("size");
        try {
            size = (size == null ? 0 : size);
            size = (size != -1 ? size :  attachStream.available() * 1024);
        } catch (Exception e) {
            log.info("发票集成,文件大小获取失败"+ e.getMessage());
            size = (long)1024;
        }
        String fileName = attachment.getAttachmentName();
        String attType = attachment.getAttachmentType();
        // 1：pdf-->.pdf;   2:图片-->.png ; 其他-->.doc
        if (StringUtils.equals("1", attType)) {
            // Example: name "inv" with type "2" becomes "inv.png". Unlike upload, no check is made
            // for an extension that is already present.
            fileName+= ".pdf";
        } else if (StringUtils.equals("2", attType)) {
            fileName+= ".png";
        } else {
            fileName+= ".doc";
        }

        // The stream is written straight into the temp cache, and the returned full URL becomes
        // the row's "url".
        final String filePath = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fileName, attachStream, 3000);
        // The invoice serial number becomes the row uid, identifying the row in the panel.
        String uid = attachment.getSerialNo();
        final Map<String, Object> filePanelMap = new HashMap<>(8);// 附件面板
        filePanelMap.put("name", fileName);// 文件名称
        filePanelMap.put("size", size);// 文件大小
        filePanelMap.put("type", "pdf");// 文件类型
        filePanelMap.put("status", "success");// 状态
        filePanelMap.put("url", filePath);// 文件路径
        filePanelMap.put("uid", uid);// 标识
        filePanelMap.put("description", attachment.getRemark());// 描述
        return filePanelMap;
    }
}
