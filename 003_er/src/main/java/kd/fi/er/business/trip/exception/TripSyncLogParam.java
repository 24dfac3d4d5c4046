package kd.fi.er.business.trip.exception;

import com.alibaba.fastjson.JSON;

import kd.fi.er.common.utils.ThrowableHelper;

/**
 * 商旅集成日志参数：一次同步（或其中一张单据）的请求、响应与结果，由 TripSyncLogUtils 写入集成日志 er_tripsync_log。
 * Status "A" means success and "B" failure; a new entry starts as success.
 */
public class TripSyncLogParam implements Cloneable {

    /**
     * 列表显示的信息长度上限，完整信息保存在 realMessage 中
     */
    private static final int SHORT_LENGTH = 255;

    /**
     * 追踪id
     */
    private String traceid;

    /**
     * 服务商
     */
    private String server;

    /**
     * 集成方式，如 orderInvoke、userInvoke
     */
    private String function;

    /**
     * 状态：A-成功，B-失败
     */
    private String status = "A";

    /**
     * 单据id
     */
    private String billid;

    /**
     * 单据编号
     */
    private String billno;

    /**
     * 请求地址
     */
    private String requesturl;

    /**
     * 请求数据
     */
    private String requestdata;

    /**
     * 响应数据
     */
    private String responsedata;

    /**
     * 信息（截断后的）
     */
    private String message;

    /**
     * 完整信息，未设置时为 null
     */
    private String realMessage;

    /**
     * Starts with status "A" and every other field null.
     */
    public TripSyncLogParam() {
    }

    public TripSyncLogParam(String traceid, String server, String function) {
        this.traceid = traceid;
        this.server = server;
        this.function = function;
    }

    /**
     * Copies every field, so a per-request entry starts from the run-level values and can then be
     * changed on its own.
     */
    @Override
    public TripSyncLogParam clone() {
        try {
            // This class is Cloneable, so the catch cannot run. All fields are Strings, so setting
            // a field on the copy leaves the original unchanged.
            return (TripSyncLogParam) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Strings are kept as they are; an exception keeps its stack trace; any other object is
     * stored as its JSON text.
     */
    private static String toText(Object value) {
        // A null value stays null, so clearing a field is possible by passing null.
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Throwable) {
            return ThrowableHelper.toString((Throwable) value);
        }
        return JSON.toJSONString(value);
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(Object billid) {
        // Ids of any type are kept as text, so a Long 123 becomes "123". This matches the string
        // ids the delete filters take.
        this.billid = billid == null ? null : String.valueOf(billid);
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(Object billno) {
        this.billno = billno == null ? null : String.valueOf(billno);
    }

    public String getRequesturl() {
        return requesturl;
    }

    public void setRequesturl(String requesturl) {
        this.requesturl = requesturl;
    }

    public String getRequestdata() {
        return requestdata;
    }

    public void setRequestdata(Object requestdata) {
        this.requestdata = toText(requestdata);
    }

    public String getResponsedata() {
        return responsedata;
    }

    public void setResponsedata(Object responsedata) {
        this.responsedata = toText(responsedata);
    }

    public String getMessage() {
        return message;
    }

    public String getRealMessage() {
        return realMessage;
    }

    /**
     * Keeps the full text in realMessage and at most 255 characters in message.
     */
    public void setMessage(Object message) {
        // A null message leaves both message and realMessage null.
        this.realMessage = toText(message);
        // For example, a 300-character text keeps its first 252 characters plus "...", 255 in all.
        // A text of exactly 255 characters is kept whole.
        if (this.realMessage != null && this.realMessage.length() > SHORT_LENGTH) {
            this.message = this.realMessage.substring(0, SHORT_LENGTH - 3) + "...";
        } else {
            this.message = this.realMessage;
        }
    }
}
