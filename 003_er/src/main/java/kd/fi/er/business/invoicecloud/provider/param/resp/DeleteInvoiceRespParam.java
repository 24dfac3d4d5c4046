/*
 * Wraps the error code returned for an invoice deletion. isSuccess tests the code against "0000",
 * and getDescription turns any other code into a localized message. Callers set errcode, check
 * isSuccess, and use getDescription only on failure.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票删除响应
 */
public class DeleteInvoiceRespParam {
    /**
     * 错误代码
     */
    private String errcode;

    /**
     * StringUtils.equals is null-safe, so a missing errcode counts as failure instead of throwing.
     */
    public boolean isSuccess() {
        return StringUtils.equals(this.errcode, "0000");
    }

    public String getDescription() {
        String msg = null;
        // A switch on a null String throws NullPointerException, so errcode must be set before
        // getDescription is called. The code "0000" is not a case here and falls to the default
        // branch.
        switch (errcode) {
            case "1300":
                // Each message comes from ResManager.loadKDString, which takes the given text, a
                // resource key and the fi-er-business resource group.
                msg = ResManager.loadKDString("星瀚费用与发票云交互失败，请重新操作或联系管理员。", "DeleteInvoiceRespParam_0", "fi-er-business");
                break;
            case "1301":
                msg = ResManager.loadKDString("发票云配置信息不正确，请联系管理员。", "DeleteInvoiceRespParam_1", "fi-er-business");
                break;
            case "0401":
                msg = ResManager.loadKDString("传发票云信息不全，请联系管理员。", "DeleteInvoiceRespParam_2", "fi-er-business");
                break;
            case "0402":
                // Codes 0402 to 0404 here name deletion failures, but UpdateInvoiceStatusRespParam
                // gives the same codes other meanings, so a code is only meaningful alongside the
                // operation that returned it.
                msg = ResManager.loadKDString("调用删除单据和发票关联关系失败，请联系管理员。", "DeleteInvoiceRespParam_3", "fi-er-business");
                break;
            case "0403":
                msg = ResManager.loadKDString("调用删除单据和附件关联关系失败，请联系管理员。", "DeleteInvoiceRespParam_4", "fi-er-business");
                break;
            case "0404":
                msg = ResManager.loadKDString("删除单据和打印封面关联关系失败，请联系管理员。", "DeleteInvoiceRespParam_5", "fi-er-business");
                break;
            case "0499":
                msg = ResManager.loadKDString("保存报销单服务异常，请联系管理员。", "DeleteInvoiceRespParam_6", "fi-er-business");
                break;
            default:
                // An unlisted code is placed between two localized fragments. For example, "9999"
                // yields the unknown-code prefix, then 9999, then the contact-administrator
                // suffix.
                msg = String.format("%1$s%2$s%3$s",
                    ResManager.loadKDString("未知的发票云错误码：", "DeleteInvoiceRespParam_7", "fi-er-business"), errcode,
                    ResManager.loadKDString("，请联系管理员。", "DeleteInvoiceRespParam_8", "fi-er-business"));

        }
        return msg;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getErrcode() {
        return errcode;
    }
}
