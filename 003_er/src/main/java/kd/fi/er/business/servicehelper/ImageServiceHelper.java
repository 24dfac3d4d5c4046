/*
 * Wraps the platform image service for expense bills. getImgNum builds a task_billimagemap record
 * from the bill's number, id, type, creator, modifier and times, with image state "0". It then
 * runs the image strategy for the given org and returns the image number. deleteImage and
 * viewPhoto forward to the platform service.
 */
package kd.fi.er.business.servicehelper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class ImageServiceHelper {
    private static Log logger =  LogFactory.getLog(ImageServiceHelper.class);

    /**
     * Throws KDBizException before any other work when billno is empty. Any exception from the
     * strategy is logged and rethrown as KDBizException, with a localized prefix followed by the
     * original message.
     */
    public static String getImgNum(DynamicObject dataEntry, Long orgId){
        String billNumber = dataEntry.getString("billno");
        if (StringUtils.isEmpty(billNumber)) {
            throw new KDBizException(ResManager.loadKDString("未发现编码，请联系管理员设置编码规则", "ImageServiceHelper_0", "fi-er-business"));
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType("task_billimagemap");
        // The record is built in memory here and only used as the input to the strategy call.
        DynamicObject getImgNumParam = new DynamicObject(type);
        DynamicObject creator = dataEntry.getDynamicObject("creator");
        DynamicObject modifier = dataEntry.getDynamicObject("modifier");
        Date createTime = dataEntry.getDate("createtime");
        Date modifyTime = dataEntry.getDate("modifytime");
        Long billId = dataEntry.getLong("id");
        getImgNumParam.set("billid", billId);
        getImgNumParam.set("billnumber", billNumber);
        // The bill type is stored as the bill's entity name.
        getImgNumParam.set("billtype", dataEntry.getDataEntityType().getName());
        getImgNumParam.set("imagestate", "0");
        getImgNumParam.set("creator", creator);
        getImgNumParam.set("createtime", createTime);
        getImgNumParam.set("modifier", modifier);
        getImgNumParam.set("modifytime", modifyTime);
        String imageNo = null;
        try {
            imageNo = kd.bos.servicehelper.image.ImageServiceHelper.excuteImageStrategy(getImgNumParam,orgId);
            logger.info("billNumber and imageNo:" + billNumber + "/" + imageNo);
        }catch (Exception ex) {
            logger.error("error generate imageno:", ex);
            throw new KDBizException(String.format("%1$s%2$s",ResManager.loadKDString("生成影像编码失败:", "ImageServiceHelper_1", "fi-er-business"),ex.getMessage()));
        }
        return imageNo;
    }

    /**
     * The status returned by the platform delete is only logged; callers get nothing back and no
     * failure is raised.
     */
    public static void deleteImage(String imageNo, String userName){
        String deleteImage = kd.bos.servicehelper.image.ImageServiceHelper.deleteImage(imageNo, userName, null);
        logger.info("deleteImage imageNo:" + imageNo + "status : " + deleteImage);
    }

    /**
     * Returns the platform's result unchanged.
     */
    public static String viewPhoto(String imageNumber, String userID,String userName){
        return kd.bos.servicehelper.image.ImageServiceHelper.viewPhoto(imageNumber,userID,userName);
    }

}
