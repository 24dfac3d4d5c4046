package kd.fi.er.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据状态
 *
 */
public enum ErBillStatusEnum {

    A(getSave()),
    B(getSubmitted()),
    C(getAuditing()),
    D(getAuditFailed()),
    E(getAudited()),
    F(getWaitPay()),
    G(getPaid()),
    H(getAbandoned()),
    I(getClosed());

    private String value;

    private static String getSave() {
        return ResManager.loadKDString("暂存","ErBillStatusEnum_0",  "fi-er-common", new Object[0]);
    }

    private static String getSubmitted() {
        return ResManager.loadKDString("已提交","ErBillStatusEnum_1",  "fi-er-common", new Object[0]);
    }

    private static String getAuditing() {
        return ResManager.loadKDString("审核中","ErBillStatusEnum_2",  "fi-er-common", new Object[0]);
    }

    private static String getAuditFailed() {
        return ResManager.loadKDString("审核未通过","ErBillStatusEnum_3",  "fi-er-common", new Object[0]);
    }

    private static String getAudited() {
        return ResManager.loadKDString("审核通过","ErBillStatusEnum_4",  "fi-er-common", new Object[0]);
    }

    private static String getWaitPay() {
        return ResManager.loadKDString("等待付款","ErBillStatusEnum_5",  "fi-er-common", new Object[0]);
    }

    private static String getPaid() {
        return ResManager.loadKDString("已付款","ErBillStatusEnum_6",  "fi-er-common", new Object[0]);
    }

    private static String getAbandoned() {
        return ResManager.loadKDString("废弃","ErBillStatusEnum_7",  "fi-er-common", new Object[0]);
    }

    private static String getClosed() {
        return ResManager.loadKDString("关闭","ErBillStatusEnum_8",  "fi-er-common", new Object[0]);
    }

    /**
     * Returns the localized label, not the letter; name() gives the letter.
     */
    public String getValue() {
        return value;
    }

    ErBillStatusEnum(String value) {
        this.value = value;
    }
}
