// Stand-in for the platform's AppLogInfo: one entry of the application log (who did what on which object).
package kd.bos.log.api;

import java.io.Serializable;
import java.util.Date;

public class AppLogInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userID;
    private Long orgID;
    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDescription;
    private Date opTime;
    private String clientType;
    private String clientIP;

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setOrgID(Long orgID) {
        this.orgID = orgID;
    }

    public void setBizAppID(String bizAppID) {
        this.bizAppID = bizAppID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    @Override
    public String toString() {
        return opTime + " user=" + userID + " (" + clientType + " " + clientIP + ") org=" + orgID + " app="
                + bizAppID + " object=" + bizObjID + " op=" + opName + ": " + opDescription;
    }

    public void setOpTime(Date opTime) {
        this.opTime = opTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }
}
