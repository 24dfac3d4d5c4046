/*
 * Serializable record of one notice sent for a bill. It holds the bill's parameters, whether the
 * notice succeeded, the error text, how many times it has been sent and when it was last sent.
 * Every field is a plain get/set property; count starts at 0 and success at false until they are
 * set.
 */
package kd.fi.er.business.invoicecloud.privatization.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知影像拉取发票的结果（失败时记录到失败通知表以便重试）
 */
public class ErrorInfoBean implements Serializable {

    /**
     * A fixed serial version keeps stored records readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 通知的单据
     */
    private ReqParamBean reqParamBean;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 失败信息
     */
    private String errorInfo;

    /**
     * 通知次数
     */
    private int count;

    /**
     * 最近一次通知时间
     */
    private Date lastRunTime;

    public ReqParamBean getReqParamBean() {
        return reqParamBean;
    }

    public void setReqParamBean(ReqParamBean reqParamBean) {
        this.reqParamBean = reqParamBean;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getCount() {
        return count;
    }

    /**
     * Replaces the count rather than adding to it, and nothing here caps or checks the value.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public Date getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(Date lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}
