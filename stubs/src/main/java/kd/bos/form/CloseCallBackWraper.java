// Stand-in for the platform's CloseCallBackWraper: a close call back with the page it goes to and the data it
// returns.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBackWraper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pageId;
    private final CloseCallBack closeCallBack;
    private final Object returnData;
    private final boolean checkReturnData;

    public CloseCallBackWraper(String pageId, CloseCallBack closeCallBack, Object returnData, boolean checkReturnData) {
        this.pageId = pageId;
        this.closeCallBack = closeCallBack;
        this.returnData = returnData;
        this.checkReturnData = checkReturnData;
    }

    public String getPageId() {
        return pageId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Whether the call back runs only when there is return data. */
    public boolean isCheckReturnData() {
        return checkReturnData;
    }
}
