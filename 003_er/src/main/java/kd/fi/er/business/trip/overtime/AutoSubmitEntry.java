package kd.fi.er.business.trip.overtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * Holds one overdue order's row in the AutoSubmit report: the order, its request and reimbursement
 * bills, the outcome and the collected error messages. A pk of 0 means "not known", and AutoSubmit
 * tests for values above 0. Status starts at 1, which counts as failed, and only a successful
 * operation sets it to 0. Until a bill is found, reimBillNo holds a localized placeholder.
 */
public class AutoSubmitEntry {
    private String ordernum;
    private String reqBillNo;
    private long reqBillPk = 0;
    private String reimBillNo = ResManager.loadKDString("无","AutoSubmitEntry_0","fi-er-business", new Object[0]);
    private long reimBillPk = 0;
    private List<String> errMsgs = new ArrayList<>();
    private int status = 1;

    String[] getLog() {
        // Only status 0 counts as success; any other value shows the failure label.
        String status_alias = status == 0 ? ResManager.loadKDString("成功","AutoSubmitEntry_1","fi-er-business", new Object[0]) : ResManager.loadKDString("失败","AutoSubmitEntry_2","fi-er-business", new Object[0]);
        // The five columns follow the header order built in AutoSubmit.getLog; multiple error
        // messages are joined with "; ".
        return new String[]{ordernum, reqBillNo, reimBillNo, status_alias, OvertimeUtil.join(errMsgs, "; ")};
    }

    @Override
    public String toString() {
        return OvertimeUtil.join(getLog(), OvertimeUtil.TAB);
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getReqBillNo() {
        return reqBillNo;
    }

    public void setReqBillNo(String reqBillNo) {
        this.reqBillNo = reqBillNo;
    }

    public long getReqBillPk() {
        return reqBillPk;
    }

    public void setReqBillPk(long reqBillPk) {
        this.reqBillPk = reqBillPk;
    }

    public String getReimBillNo() {
        return reimBillNo;
    }

    public void setReimBillNo(String reimBillNo) {
        this.reimBillNo = reimBillNo;
    }

    public long getReimBillPk() {
        return reimBillPk;
    }

    public void setReimBillPk(long reimBillPk) {
        this.reimBillPk = reimBillPk;
    }

    public List<String> getErrMsgs() {
        return errMsgs;
    }

    /**
     * Replaces the list that AutoSubmit appends to through getErrMsgs.
     */
    public void setErrMsgs(List<String> errMsgs) {
        this.errMsgs = errMsgs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
