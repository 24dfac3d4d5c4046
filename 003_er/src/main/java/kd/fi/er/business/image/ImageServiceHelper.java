/*
 * Helper routines for a bill's image and print output: rendering a print template to PDF bytes,
 * picking the image template's print template for an entity by walking the user's organization
 * tree, reading a bill's image number, Base64-encoding bytes and writing them to disk. Two
 * order-driven flows, upload and syncImageToInvoiceCloud, find the trip reimbursement bill related
 * to an order, open it through a view and model, and update it. Upload attaches the order's image
 * to that bill. Sync pushes the image to the invoice cloud and writes the returned serial number
 * into matching invoice entries. For both flows, a null or empty return means success and any
 * other string is a localized failure message. After a success, each flow flags the reloaded order
 * record and saves it.
 */
package kd.fi.er.business.image;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.image.pojo.ImageInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.utils.AttachmentUtils;
import kd.fi.er.business.utils.ErAIUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ImageUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Maps;

public class ImageServiceHelper {

    /**
     * Shared logger; the methods log their inputs and the service responses so failed lookups and
     * pushes can be traced.
     */
    private static final Log log = LogFactory.getLog(ImageServiceHelper.class);

    /**
     * Creates a single pdf from a print template.
     * @return the pdf bytes, or an empty array if none was created
     */
    public static byte[] createSinglePdf(String pageId, String formId, String templateFormId, Object pkId) {
        // A null result from the print service is turned into a zero-length array, so callers can
        // test length instead of checking for null.
        byte[] result = PrintServiceHelper.createSinglePdf(pageId, formId, templateFormId, pkId);
        return result == null ? new byte[0] : result;
    }

    /**
     * Finds the print template number configured in the image template for the given entity,
     * preferring the template created by the nearest organization in the user's org hierarchy.
     * @param mainEntityId entity id of the bill
     * @param userOrgId organization id of the user
     */
    public static String getConfigedPrintTplFormNumber(String mainEntityId, Long userOrgId){
        // The base data filter limits templates to those the user's org may use; when it is null,
        // only the entity and enabled conditions below apply.
        QFilter baseDataQFilter = BaseDataServiceHelper.getBaseDataFilter("er_image_tpl", userOrgId);
        QFilter mainQFilter = QFilter.of("print_tpl_entry.entitymeta.id=? and enable = '1'", new Object[] {mainEntityId});
        log.info("baseDataQFilter: " + baseDataQFilter + ", mainQFilter: " + mainQFilter + ", mainEntityId: " + mainEntityId + ", userOrgId:" + userOrgId);
        if (baseDataQFilter != null) {
            mainQFilter.and(baseDataQFilter);
        }
        // Enabled image templates that have a print entry for the entity, read through the cache
        // and keyed by primary key; when there are none, the method returns null.
        Map<Object, DynamicObject> imageTplMap =  BusinessDataServiceHelper.loadFromCache("er_image_tpl",
                new QFilter[] {mainQFilter});
        log.info("imageTplMap: " + SerializationUtils.toJsonString(imageTplMap));
        if (imageTplMap == null || imageTplMap.isEmpty()) {
            return null;
        } else {
            // create org id -> print template numbers
            Map<Long, List<String>> createOrgIdMappingTplFormNumber = Maps.newHashMapWithExpectedSize(imageTplMap.size());
            imageTplMap.values().forEach(tpl -> {
                // Each template must have a create org, because its key groups the print template
                // numbers found below.
                Long createOrgId = (Long)tpl.getDynamicObject("createorg").getPkValue();
                List<String> tplFormNumbers = createOrgIdMappingTplFormNumber.get(createOrgId);
                // The first template seen for an org starts a new list; later templates from the
                // same org append to it.
                if (tplFormNumbers == null) {
                    tplFormNumbers = Lists.newArrayList();
                }
                DynamicObjectCollection printTplEntryDOs = tpl.getDynamicObjectCollection("print_tpl_entry");
                // Only the entry whose entity meta key equals mainEntityId is used; a template
                // without such an entry adds nothing to its org's list.
                Optional<DynamicObject> printTplEntryOpt = printTplEntryDOs.stream().filter(entry ->
                        Objects.equals(entry.getDynamicObject("entitymeta").getPkValue(), mainEntityId)).findAny();
                if (printTplEntryOpt.isPresent()) {
                    String tplFormNumber = printTplEntryOpt.get().getDynamicObject("printtpl").getString("number");
                    tplFormNumbers.add(tplFormNumber);
                }
                createOrgIdMappingTplFormNumber.put(createOrgId, tplFormNumbers);
            });

            // org view type of the control strategy, defaulting to "01"
            String orgViewType ="01";
            DynamicObject ctlStrategyDO = BusinessDataServiceHelper.loadSingleFromCache("bd_bddefctrlstrtgy",new QFilter[]{new QFilter("basedataid.id","=", "er_image_tpl")});
            DynamicObject orgViewDO;
            // The assignment inside the condition lets the tree type from the strategy's control
            // view replace the default only when both the strategy and its view exist.
            if(ctlStrategyDO !=null && (orgViewDO = ctlStrategyDO.getDynamicObject("ctrlview")) != null){
                orgViewType = orgViewDO.getString("treetype");
            }
            // walk from the user's own org up to the top and take the first org that has a template
            List<Long> superOrgIds = OrgUnitServiceHelper.getAllSuperiorOrgs(orgViewType,userOrgId);
            // The loop runs from the end of the list, so appending the user's own org makes it the
            // first one checked. Example: superiors [1, 5], user org 9, templates created by orgs
            // 1 and 5 gives the list [1, 5, 9]; org 9 misses, org 5 hits and is chosen.
            superOrgIds.add(userOrgId);
            // Fallback when no org in the chain created a template: some key of the map, in
            // whatever order the HashMap yields.
            Long nearbyOrgId = createOrgIdMappingTplFormNumber.keySet().iterator().next();
            for (int i = superOrgIds.size() - 1; i >= 0; i--) {
                Long superOrgId = superOrgIds.get(i);
                if (createOrgIdMappingTplFormNumber.containsKey(superOrgId)) {
                    nearbyOrgId = superOrgId;
                    break;
                }
            }
            // The first number collected for the chosen org is returned.
            String imageTplFormNumber = createOrgIdMappingTplFormNumber.get(nearbyOrgId).get(0);
            return imageTplFormNumber;
        }
    }

    /**
     * Returns the image number of the bill, or an empty string if none is found.
     */
    public static String getImageNumber(String entityName, Long billId){
        // The image record is looked up by the bill id as a string plus the entity name as bill
        // type.
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setBillId(String.valueOf(billId));
        imageInfo.setBilltype(entityName);
        log.info("getImageNumber param: " + entityName +", " + billId);
        ImageInfo result  = kd.bos.servicehelper.image.ImageServiceHelper.getImageInfoInside(imageInfo);
        // With no image record, an empty string is returned instead of null.
        if(result == null){
            log.info("\u5f71\u50cf\u7f16\u7801\u672a\u67e5\u8be2\u5230");
            return "";
        }
        log.info("\u5f71\u50cf\u7f16\u7801: " + result.getImageNo() );
        return result.getImageNo();
    }

    /**
     * Encodes the bytes as a Base64 string.
     */
    public static String convertBase64Str(byte[] bytes){
        byte[] encode = Base64.getEncoder().encode(bytes);
        // new String uses the platform charset; Base64 output is ASCII-only, so the text matches
        // the encoded bytes.
        return new String(encode);
    }

    /**
     * Writes the pdf bytes to the given path, creating the file if needed.
     */
    public static void writePdfToDisk(String path, byte[] bytes){
        File file = new File(path);
        // A failed create is only logged and the write below still runs; FileOutputStream also
        // creates a missing file itself.
        if(!file.exists()){
            try {
                boolean createNewFile = file.createNewFile();
                if(!createNewFile){
                    log.info(String.format("path:%s ,failed to create file", path));
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
        // The try-with-resources block closes the stream. Its outer catch handles open and close
        // errors, and the inner catch handles write errors, so none of them propagates to the
        // caller.
        try(FileOutputStream output = new FileOutputStream(file)) {
            try{
                output.write(bytes);
            }catch (IOException e){log.error(e);}
        }catch (IOException e){log.error(e);}
    }

    /**
     * Uploads the order's image as an attachment of the related trip reimbursement bill.
     */
    public static String upload(DynamicObject planebill,Boolean isweb) {
        // The reimbursement bill is found through the order number held in its trip entries'
        // nested entry rows; queryOne yields at most one bill.
        QFilter qFilter = new QFilter("tripentry.entryentity.ordernum", "=", planebill.getString("ordernum"));
        DynamicObject reimbursebill = QueryServiceHelper.queryOne("er_tripreimbursebill", "id,billno,creator", new QFilter[]{qFilter});
        if (null == reimbursebill) {
            log.info("\u8ba2\u5355\uff1a{} \u5f71\u50cf\u4fe1\u606f\u4e0a\u4f20\u5dee\u65c5\u62a5\u9500\u5355\u9644\u4ef6\u8ba2\u5355\u4e0d\u5b58\u5728\u5173\u8054\u7684\u5dee\u65c5\u62a5\u9500\u5355\u3002", planebill.getString("ordernum"));
            String message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u4e0a\u4f20\u5dee\u65c5\u62a5\u9500\u5355\u9644\u4ef6\u4e0d\u5b58\u5728\u5173\u8054\u7684\u5dee\u65c5\u62a5\u9500\u5355\u3002", "ImageServiceHelper_5", "fi-er-business");
            return message;
        }
        // A view and a model are built for the reimbursement bill so the attachment utility can
        // work on it as on an open form.
        IFormView view = ErAIUtils.getView("er_tripreimbursebill");
        IDataModel model = ErAIUtils.getModel(view, reimbursebill.getLong("id"));
        String message;
        try {
            Map<String, String> result = AttachmentUtils.upload(view, model, planebill,isweb);
            // The attachment utility reports failure through the message entry; null or blank
            // means the upload worked.
            message = result.get("message");
        } catch (Exception e) {
            // Any exception from the upload is logged and turned into a localized failure message,
            // so the caller never sees it thrown.
            log.info("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u4e0a\u4f20\u5dee\u65c5\u62a5\u9500\u5355\u9644\u4ef6\u5f02\u5e38\uff1a{},{}", planebill.getString("ordernum"), reimbursebill.getString("billno"), e.getMessage());
            message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u4e0a\u4f20\u5dee\u65c5\u62a5\u9500\u5355\u9644\u4ef6\u5f02\u5e38\u3002", "ImageServiceHelper_6", "fi-er-business");
            return message;
        }
        if (null == message || message.trim().isEmpty()) {
            // After a successful upload, the order is reloaded by id before being flagged as
            // having an attachment and saved; if it is gone, nothing is saved and the blank
            // message is still returned.
            planebill = BusinessDataServiceHelper.loadSingle(planebill.getLong("id"), "er_planebill");
            if (null != planebill) {
                planebill.set("isattachment", "1");
                SaveServiceHelper.save(new DynamicObject[]{planebill});
            }
        }
        return message;
    }

    /**
     * Pushes the order's image to the invoice cloud and writes the returned serial number
     * back to the matching invoice entries of the trip reimbursement bill.
     */
    public static String syncImageToInvoiceCloud(DynamicObject planebill) {
        String message = "";
        // Unlike upload, the reimbursement bill is found here by matching its bill number to the
        // order's reimbursement number.
        QFilter qFilter = new QFilter("billno", "=", planebill.getString("reimbursenum"));
        DynamicObject reimbursebill = QueryServiceHelper.queryOne("er_tripreimbursebill", "id,billno,creator,costcompany", new QFilter[]{qFilter});
        String ordernum =planebill.getString("ordernum");
        if (null == reimbursebill) {
            log.info("\u8ba2\u5355\uff1a{} \u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u8ba2\u5355\u4e0d\u5b58\u5728\u5173\u8054\u7684\u5dee\u65c5\u62a5\u9500\u5355\u3002", ordernum);
            message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u8ba2\u5355\u4e0d\u5b58\u5728\u5173\u8054\u7684\u5dee\u65c5\u62a5\u9500\u5355\u3002", "ImageServiceHelper_7", "fi-er-business");
            return message;
        }
        Map<String, String> resultMap ;
        try {
            // The push uses the reimbursement bill's cost company and id; any exception becomes a
            // localized failure message.
            resultMap = ImageUtils.pushInvoiceCloud(planebill, reimbursebill.getLong("costcompany"),reimbursebill.getLong("id"));
        } catch (Exception e) {
            log.info("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\uff1a{},{}",ordernum,reimbursebill.getString("billno") ,e.getMessage());
            message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\u3002", "ImageServiceHelper_8", "fi-er-business");
            return message;
        }
        String repStr = resultMap.get("resStr");
        JSONObject result =new JSONObject();
        // A blank response leaves the result as an empty object, which the next check treats as a
        // failure.
        if (StringUtils.isNotBlank(repStr)) {
            log.info("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91,\u8fd4\u56de\u53c2\u6570\u4e3a\uff1a{}", ordernum,repStr);
            result = JSON.parseObject(repStr,JSONObject.class);
        }
        if(result.isEmpty()){
            message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\u3002", "ImageServiceHelper_8", "fi-er-business");
            return message;
        }
        IFormView view = ErAIUtils.getView("er_tripreimbursebill");
        IDataModel model = ErAIUtils.getModel(view, reimbursebill.getLong("id"));
        // The order is reloaded so the flag saved after a successful push is set on the stored
        // record.
        planebill = BusinessDataServiceHelper.loadSingle(planebill.getLong("id"), "er_planebill");
        if(reimbursebill==null || planebill==null){
            log.info("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\uff0c\u8ba2\u5355\u6216\u62a5\u9500\u5355\u4e0d\u5b58\u5728{}", ordernum,reimbursebill.getString("billno") );
            message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\u3002", "ImageServiceHelper_8", "fi-er-business");
            return message;
        }
        log.info("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91--1");
        // Entries are read from the model's data entity, so serial numbers set on them are saved
        // together with the bill below.
        DynamicObjectCollection invoiceentries = model.getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // Only the first element of "data" is used. A missing "data" array or an empty one leaves
        // data null, which gives the generic failure message below.
        JSONArray dataArray = result.getJSONArray("data");
        JSONObject data = (dataArray == null || dataArray.isEmpty()) ? null : dataArray.getJSONObject(0);
        if (null != data) {
            log.info("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91data\u4e0d\u4e3a\u7a7a");
            String serialno = data.getString("serialNo");
            log.info("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91serialno\u4e3a\uff1a"+serialno+"  --invoiceentrySize"+invoiceentries.size());
            if(StringUtils.isBlank(serialno)){
                log.warn("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u8fd4\u56deserialno\u4e3a\u7a7a");
                message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u540e\u8fd4\u56de\u7684\u53d1\u7968\u5e8f\u5217\u53f7\u4e3a\u7a7a\u3002", "ImageServiceHelper_9", "fi-er-business");
                return message;
            }
            // an entry matches by ticket number, or by order number together with order type
            for (DynamicObject invoiceentry : invoiceentries) {
                // && binds tighter than ||, so a row matches on ticket number alone, or on order
                // number and order type together. Example: ticket T1, order O1 of type A matches a
                // row with invoice number T1, or a row with order number O1 and type A, but not a
                // row with O1 and type B.
                if (StringUtils.equals(invoiceentry.getString("invoiceno"), planebill.getString("ticketnum"))
                        || StringUtils.equals(invoiceentry.getString("invoiceordernum"), ordernum) && StringUtils.equals(invoiceentry.getString("ordertype"), planebill.getString("ordertype"))) {
                    // The loop does not stop after the first match; every matching entry receives
                    // the same serial number.
                    invoiceentry.set("serialno",serialno);

                    // The flag is true while any entry still lacks a serial number, so the receive
                    // time is set only once every invoice entry has one.
                    boolean isallUpload = invoiceentries.stream().anyMatch(v -> StringUtils.isBlank(v.getString("serialno")));
                    if (!isallUpload) {
                        model.setValue("receiveimagetime", new Date());
                    }
                    Long pkValue = ErCommonUtils.getPk(invoiceentry.getPkValue());
                    // A row is added only when no existing item row points at this head entry,
                    // including when there are no item rows yet.
                    boolean isCreate = model.getDataEntity(true).getDynamicObjectCollection("invoiceitementry").stream().anyMatch(v -> StringUtils.equals(v.getString("invoiceheadentryid"), pkValue.toString()));
                    if (!isCreate) {
                        // createNewEntryRow returns the new row's index, and the head entry id is
                        // written into that row.
                        int index=model.createNewEntryRow("invoiceitementry");
                        model.setValue("invoiceheadentryid", invoiceentry.getPkValue(),index);
                    }
                }
            }
            // The whole reimbursement bill, with new serial numbers and item rows, is saved
            // through the save operation.
            OperationResult save = OperationServiceHelper.executeOperate("save", "er_tripreimbursebill", new DynamicObject[]{
                    model.getDataEntity(true)}, OperateOption.create());
            // Success requires the save to pass and the bill to have at least one invoice entry;
            // only then is the order flagged as pushed and null returned.
            if (save.isSuccess()&&invoiceentries.size()>0) {
                planebill.set("ispushinvoicecloud","1");
                SaveServiceHelper.save(new DynamicObject[]{planebill});
                return null;
            }else if(!save.isSuccess()){
                log.error("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\uff0c\u4fdd\u5b58\u5931\u8d25"+model.getValue("billno")+save.getMessage());
                message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u540e\u5dee\u65c5\u62a5\u9500\u5355\u4fdd\u5b58\u5931\u8d25\u3002", "ImageServiceHelper_10", "fi-er-business");
                return message;
            }
        }
        // Reached when the response carries no data element, or when the save succeeded but the
        // bill has no invoice entries; both give the generic push failure message.
        log.info("\u8ba2\u5355\uff1a{}\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\uff0c\u8ba2\u5355\u6216\u62a5\u9500\u5355\u4e0d\u5b58\u5728{}", ordernum,reimbursebill.getString("billno") );
        message = ResManager.loadKDString("\u8ba2\u5355\u5f71\u50cf\u4fe1\u606f\u63a8\u9001\u53d1\u7968\u4e91\u5f02\u5e38\u3002", "ImageServiceHelper_8", "fi-er-business");
        return message;
    }

}
