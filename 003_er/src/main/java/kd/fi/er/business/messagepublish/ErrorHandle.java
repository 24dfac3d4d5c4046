/*
 * Turns a failure while handling a queue message into a settle decision on the message,
 * user-facing text and a row in the er_exceptioninfo table. The consumer calls bizErrorHandle on
 * failure, which sends push operations to errorInfoHandle and all other operations to
 * toEasErrorInfoHandle; both may settle the message through the MessageAcker and set doAck on the
 * shared ErMqHelper. finallyHandle must run afterwards: it acks any message still unsettled, then
 * either upserts the exception record or, when no exception was flagged, deletes the record and
 * clears the bill's errorinfo. undoExceptionInfo removes every record of one business type and id.
 */
package kd.fi.er.business.messagepublish;

import java.util.Date;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 提交EAS类型的异常处理
 */
public class ErrorHandle {

    private static final String LINE_ENDING = "\r\n";

    private static final Log logger = LogFactory.getLog(ErrorHandle.class);//获取日志对象

    /**
     * Picks bizErrorInfo from the exception text, discards the message, and returns a log message
     * with the bill number and a short description. If any step throws, the error is logged and
     * the default message is returned; doAck stays set if the discard had already run.
     */
    public static String toEasErrorInfoHandle(Throwable e, MessageAcker ack, ErMqHelper erMqHelper) {
        String msg = ResManager.loadKDString("系统与EAS同步异常，", "ErrorHandle_0", "fi-er-business");
        String bizErrorInfo = "";
        try {
            String throwInfo = e.toString();
            // Matching uses the localized resource text, so it depends on the language the
            // exception text was produced in.
            if (throwInfo.indexOf(ResManager.loadKDString("业务权限", "ErrorHandle_1", "fi-er-business")) != -1) {
                // 业务权限异常
                bizErrorInfo = ResManager.loadKDString("同步单据被拒绝。若您最近有发生职位或组织变动,请联络管理员进行赋权操作。赋权完成后系统会自动为您重新同步单据。", "ErrorHandle_2", "fi-er-business");
            } else if (StringUtils.containsAny(throwInfo, "Connection refused", "Read timed out", "java.net.SocketTimeoutException", "(0)null")) {
                // 网络链接异常
                if (ErMqConstants.FILE_UPLOAD.equals(erMqHelper.getOperate())) {
                    bizErrorInfo = ResManager.loadKDString(
                            "网络不通畅，同步附件失败。若审核人看不到附件，请耐心等候。网络通畅后系统会自动为您重新同步附件。", "ErrorHandle_3",
                            "fi-er-business");
                } else {
                    bizErrorInfo = ResManager.loadKDString(
                            "网络不通畅，同步单据失败。若无下一步审核人，请耐心等候。网络通畅后系统会自动为您重新同步单据。", "ErrorHandle_4",
                            "fi-er-business");
                }
            } else if (throwInfo.indexOf("MissingRecord:Attachment") != -1) {
                bizErrorInfo = ResManager
                        .loadKDString("附件同步发生意外，可能导致审批人在审核单据时看不到附件。请联络管理员为您修复。", "ErrorHandle_5", "fi-er-business");
            } else if (ErMqConstants.FILE_UPLOAD.equals(erMqHelper.getOperate())) {

                bizErrorInfo = ResManager.loadKDString("发生了意外的异常,导致附件同步失败。" + "系统正在分析处理中。有问题请联络人人差旅的开发人员。",
                        "ErrorHandle_6", "fi-er-business");
            } else {
                bizErrorInfo = ResManager.loadKDString("发生了意外的异常,导致单据同步失败。" + "系统正在分析处理中。有问题请联络人人差旅的开发人员。",
                        "ErrorHandle_7", "fi-er-business");
            }

            // Every category reaches this discard, including network failures, and doAck stops
            // finallyHandle from acking the same message again.
            ack.discard(erMqHelper.getMqMessageId());
            erMqHelper.setDoAck(true);

            erMqHelper.setBizErrorInfo(bizErrorInfo);

            String formId = erMqHelper.getFormId();
            String businessId = erMqHelper.getBusinessId();
            // If no bill has this id, getString fails and the catch keeps the default message.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(businessId, formId, "billno");
            String billno = bill.getString("billno");
            // For example, bill "BX001" and description " Read timed out" give "[BX001]与EAS同步异常:[
            // Read timed out]".
            msg = String.format(ResManager.loadKDString("[%1$s]与EAS同步异常:[%2$s]", "ErrorHandle_11", "fi-er-business"),
                    billno, getExceptionDescription(e.toString()));
            logger.info("===提交EAS系统失败，详细异常信息[" + erMqHelper.toString() + "]");
        } catch (Exception e1) {
            logger.error("===提交EAS系统失败， toEasErrorInfoHandle 处理[" + erMqHelper.toString() + "]时抛异常:", e1);
        }
        return msg;
    }

    /**
     * Takes the part after the last "Exception:" up to the first "at", capped at 100 characters;
     * any "at" counts, even inside a word such as "data". Example: "java.io.IOException: Read
     * timed out\n\tat X" gives start after the marker, and "at" is found at offset 17 of the rest,
     * so " Read timed out\n\t" is returned.
     */
    private static String getExceptionDescription(String error) {
        // Adds the length of "Exception:" (10), skipping past the last exception label; with no
        // match the text is taken from its start.
        int markerIndex = error.lastIndexOf("Exception:");
        int start = markerIndex == -1 ? 0 : markerIndex + 10;
        String substring = error.substring(start);
        int end = substring.indexOf("at");
        // With no "at", or one beyond 100 characters, the cut falls at 100 characters or at the
        // end of a shorter text.
        if (end == -1 || end > 100) {
            end = substring.length() > 100 ? 100 : substring.length();
        }
        return error.substring(start, start + end);
    }

    /**
     * 请求连接异常处理
     *
     * @param e
     * @param ack
     * @param erMqHelper
     */
    public static String errorInfoHandle(Throwable e, MessageAcker ack, ErMqHelper erMqHelper) {
        String msg = ResManager.loadKDString("请求连接出现异常，异常信息是：", "ErrorHandle_9", "fi-er-business");
        String throwInfo = e.toString();
        try {
            // A refused connection is discarded and a timeout is denied; any other error leaves
            // the message unsettled for finallyHandle to ack.
            if (throwInfo.indexOf("Connection refused: connect") != -1) {
                //网络拒绝，丢弃消息，打印日志
                ack.discard(erMqHelper.getMqMessageId());
                erMqHelper.setDoAck(true);
            } else if (throwInfo.indexOf("java.net.SocketTimeoutException") != -1) {
                //接口请求超时
                ack.deny(erMqHelper.getMqMessageId());
                erMqHelper.setDoAck(true);
            }
            // With no "Exception:" the index is -1 + 10 = 9, so the first nine characters are
            // dropped; text shorter than that throws and the catch logs the message without a
            // suffix.
            msg += "_" + throwInfo.substring(throwInfo.lastIndexOf("Exception:") + 10);
            logger.info(msg + "[ " + erMqHelper.toString() + "]");
        } catch (Exception e1) {
            logger.error(msg + "， errorInfoHandle 处理[" + erMqHelper.toString() + "]时抛异常:", e1);
        }
        return msg;
    }

    /**
     * Must run before finallyHandle, because it stores the error text and may set doAck, and
     * finallyHandle reads both.
     */
    public static void bizErrorHandle(Throwable e, MessageAcker ack, ErMqHelper erMqHelper) {
        String errorMsg = "";
        if (ErMqConstants.PUSH.equals(erMqHelper.getOperate())) {
            errorMsg = errorInfoHandle(e, ack, erMqHelper);
        } else {
            errorMsg = toEasErrorInfoHandle(e, ack, erMqHelper);
        }
        erMqHelper.setMessageInfo(errorMsg);
    }

    /**
     * The caller must set hasException beforehand; this method uses the flag to choose between
     * saving and deleting the record.
     */
    public static void finallyHandle(ErMqHelper erMqHelper, MessageAcker ack) {
        if (erMqHelper.isHasException()) { // 消息处理出现异常
            if (!erMqHelper.isDoAck()) {
                ack.ack(erMqHelper.getMqMessageId());// 确认消息
                erMqHelper.setDoAck(true);
                // The prefix marks in the stored record that the ack came from this fallback and
                // not from an error handler.
                erMqHelper.setMessageInfo("finally doAck ! " + erMqHelper.getMessageInfo());
            }
            saveExceptionInfo(erMqHelper);
        } else { // 消息处理正常,直接清除异常表即可
            // Deletes only the record with the same form, bill and operation, so records of other
            // operations on the bill remain.
            deleteExceptionInfo(erMqHelper.getFormId(), erMqHelper.getBusinessId(), erMqHelper.getOperate());
        }
    }

    /***
     * 保存异常到er_exceptioninfo表中
     * @param erMqHelper
     */
    private static void saveExceptionInfo(ErMqHelper erMqHelper) {
        // Upserts one record per business type, business id and operation; createtime is set only
        // when no record exists, so repeated failures update the one row.
        IErDao erDao = ErDaoFactory.getInstance("er_exceptioninfo");
        QFilter existQFilter = new QFilter("businesstype", "=", erMqHelper.getBusinessType())
                .and(new QFilter("businessid", "=", erMqHelper.getBusinessId())).and(new QFilter("operate", "=", erMqHelper.getOperate()));
        DynamicObject exceptionInfo = erDao.queryOne(existQFilter);
        if (exceptionInfo == null) {
            exceptionInfo = erDao.getEmptyDynamicObject();
            exceptionInfo.set("createtime", new Date());
        }

        exceptionInfo.set("businessid", erMqHelper.getBusinessId());
        exceptionInfo.set("businesstype", erMqHelper.getBusinessType());
        exceptionInfo.set("operate", erMqHelper.getOperate());
        exceptionInfo.set("messageinfo", erMqHelper.getMessageInfo() + " [" + erMqHelper.toString() + "]");
        exceptionInfo.set("formid", erMqHelper.getFormId());
        exceptionInfo.set("status", "1");
        exceptionInfo.set("modifytime", new Date());
        exceptionInfo.set("otherinfo", erMqHelper.getOtherInfo());
        if (ErMqConstants.FILE_UPLOAD.equals(erMqHelper.getOperate())) {
            exceptionInfo.set("status", "2");
        }

        // On a failed save, messageinfo is replaced by a short text and the save is retried once;
        // if the retry also fails, the exception propagates to the caller of finallyHandle.
        try {
            erDao.saveOne(exceptionInfo);
        } catch (Exception e) {
            logger.info("保存 er_exceptioninfo 失败：" + erMqHelper.toString() + "msg:" + e.getMessage());

            exceptionInfo.set("messageinfo", ResManager.loadKDString("error保存失败,详情查看monitor", "ErrorHandle_10", "fi-er-business"));
            erDao.saveOne(exceptionInfo);
        }

    }

    /**
     * A null operate matches records of every operation for the bill; any failure is only logged,
     * so callers never see an exception.
     */
    public static void deleteExceptionInfo(String formId, String businessId, String operate) {
        try {
            QFilter existQFilter = new QFilter("formId", "=", formId).and(new QFilter("businessid", "=", businessId));
            if (operate != null) {
                existQFilter = existQFilter.and((new QFilter("operate", "=", operate)));
            }
            //1 . 删除 er_exceptioninfo
            DynamicObject exceptionInfo = BusinessDataServiceHelper.loadSingle("er_exceptioninfo", "id",
                    new QFilter[]{existQFilter});
            if (exceptionInfo != null) {
                BusinessDataServiceHelper.delete(exceptionInfo.getDataEntityType(), new Object[]{exceptionInfo.getPkValue()});

                //2. 删除 单据中的异常信息
                IErDao billDao = ErDaoFactory.getInstance(formId);
                // The bill's errorinfo is cleared only when a record was found, so the bill and
                // the table are cleaned together.
                DynamicObject bill = billDao.queryOne("id,errorinfo", businessId);
                bill.set("errorinfo", "");
                BusinessDataServiceHelper.save(bill.getDataEntityType(), new Object[]{bill});
            }
        } catch (Exception e) {
            logger.error("清除er_exceptioninfo 失败：", e);
        }
    }

    /**
     * Matches on business type and id without operation or formId, so every record of the bill is
     * deleted in one call before its errorinfo is cleared.
     */
    public static void undoExceptionInfo(ErMqHelper erMqHelper) {
        try {
            //1 、找出待删除的er_exceptioninfo
            IErDao erDao = ErDaoFactory.getInstance("er_exceptioninfo");
            QFilter existQFilter = new QFilter("businesstype", "=", erMqHelper.getBusinessType())
                    .and(new QFilter("businessid", "=", erMqHelper.getBusinessId()));
            DynamicObject[] exceptionInfos = erDao.query(existQFilter);
            if (exceptionInfos != null && exceptionInfos.length > 0) {
                //2 、删除er_exceptioninfo
                BusinessDataServiceHelper.delete(exceptionInfos[0].getDataEntityType(),
                        Stream.of(exceptionInfos).map(v -> v.getPkValue()).toArray());

                //3 . 删除 单据中的异常信息
                IErDao billDao = ErDaoFactory.getInstance(erMqHelper.getFormId());
                DynamicObject bill = billDao.queryOne("id,errorinfo", erMqHelper.getBusinessId());
                bill.set("errorinfo", "");
                BusinessDataServiceHelper.save(bill.getDataEntityType(), new Object[]{bill});
            }
        } catch (Exception e) {
            logger.error("撤销er_exceptioninfo 失败：" + erMqHelper.toString(), e);
        }
    }
}
