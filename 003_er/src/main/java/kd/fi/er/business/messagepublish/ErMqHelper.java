/*
 * Carries the state of one queue message while it is handled: its message id, the bill it concerns
 * (formId plus businessId), the operation, and flags recording whether handling failed and whether
 * the message has already been settled. ErrorHandle reads and writes the same instance across
 * bizErrorHandle and finallyHandle, so it must be kept for the whole handling of the message. The
 * text fields end up in the er_exceptioninfo record that saveExceptionInfo writes.
 */
package kd.fi.er.business.messagepublish;

/**
 * mq辅助类，可用于返回数据的属性的封装
 */
public class ErMqHelper {


    /**
     * Becomes true once the message has been discarded, denied or acked, so that finallyHandle
     * does not settle it a second time.
     */
    private boolean doAck;
    /**
     * Chooses the branch in finallyHandle: true saves an exception record, false deletes the
     * matching one.
     */
    private boolean hasException;
    private boolean resend;
    private String mqMessageId;
    private String businessId;
    private String businessType;
    private String operate;
    /**
     * Receives the message returned by the error handlers and is stored in the record's
     * messageinfo column with toString() appended.
     */
    private String messageInfo;
    private String formId;
    private String otherInfo;

    /**
     * 业务错误信息，直接展示给用户看
     */
    private String bizErrorInfo;

    public boolean isResend() {
        return resend;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }

    public boolean isDoAck() {
        return doAck;
    }

    public void setDoAck(boolean doAck) {
        this.doAck = doAck;
    }

    public String getMqMessageId() {
        return mqMessageId;
    }

    public void setMqMessageId(String mqMessageId) {
        this.mqMessageId = mqMessageId;
    }

    public boolean isHasException() {
        return hasException;
    }

    public void setHasException(boolean hasException) {
        this.hasException = hasException;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getOperate() {
        return operate;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public String getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(String messageInfo) {
        this.messageInfo = messageInfo;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public String getBizErrorInfo() {
        return bizErrorInfo;
    }

    public void setBizErrorInfo(String bizErrorInfo) {
        this.bizErrorInfo = bizErrorInfo;
    }

    /**
     * Leaves out messageInfo, otherInfo and bizErrorInfo, so saved records and log lines do not
     * repeat the error text.
     */
    @Override
    public String toString() {
        return "[ hasException:" + hasException + ",doAck:" + doAck + ",mqMessageId:" + mqMessageId + ",resend:" + resend + ",businessId:" + businessId + ",businessType:" + businessType + ",operate:" + operate + ",formId:" + formId + "]";
    }
}
