/*
 * Wraps the error code returned when invoice status is updated. isSuccess checks for "0000", and
 * getDescription maps failure codes to localized messages. The code table is larger than the
 * deletion one and includes duplicate-reimbursement cases.
 */
package kd.fi.er.business.invoicecloud.provider.param.resp;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 更新发票状态
 */
public class UpdateInvoiceStatusRespParam {
    /**
     * 错误代码
     */
    private String errcode;

    /**
     * A null errcode yields false rather than an exception, because StringUtils.equals handles
     * null.
     */
    public boolean isSuccess() {
        return StringUtils.equals(errcode, "0000");
    }

    public String getDescription() {
        String msg = null;
        // errcode must be non-null, since switching on a null String throws NullPointerException.
        // "0000" has no case and falls to the unknown-code message.
        switch (errcode) {
            case "1300":
                msg = ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。", "UpdateInvoiceStatusRespParam_0", "fi-er-business");
                break;
            case "1301":
                msg = ResManager.loadKDString("发票云配置信息不正确，请联系管理员。", "UpdateInvoiceStatusRespParam_1", "fi-er-business");
                break;
            case "0401":
                msg = ResManager.loadKDString("传发票云信息不全，请联系管理员。", "UpdateInvoiceStatusRespParam_2", "fi-er-business");
                break;
            case "0402":
                // Here 0402 signals a missing bill number, while DeleteInvoiceRespParam uses the
                // same code for a failed deletion, so codes are read per response type.
                msg = ResManager.loadKDString("单据编号为空，请配置单据编码规则。", "UpdateInvoiceStatusRespParam_3", "fi-er-business");
                break;
            case "0403":
                msg = ResManager.loadKDString("单据状态为空，请联系管理员。", "UpdateInvoiceStatusRespParam_4", "fi-er-business");
                break;
            case "0404":
                msg = ResManager.loadKDString("单据打印封面的文件类型为空，请联系管理员。", "UpdateInvoiceStatusRespParam_5", "fi-er-business");
                break;
            case "0405":
                msg = ResManager.loadKDString("单据打印封面上传云盘失败，请联系管理员。", "UpdateInvoiceStatusRespParam_6", "fi-er-business");
                break;
            case "0406":
                msg = ResManager.loadKDString("调用删除单据和附件关联关系失败，请联系管理员。", "UpdateInvoiceStatusRespParam_7", "fi-er-business");
                break;
            case "0407":
                msg = ResManager.loadKDString("保存单据和附件关联关系失败，请联系管理员。", "UpdateInvoiceStatusRespParam_8", "fi-er-business");
                break;
            case "0408":
                msg = ResManager.loadKDString("保存单据和打印封面关联关系失败，请联系管理员。", "UpdateInvoiceStatusRespParam_9", "fi-er-business");
                break;
            case "0409":
                // 0409 and 0410 separate some invoices from all invoices having been reimbursed
                // before.
                msg = ResManager.loadKDString("部分发票重复报销，请检查。", "UpdateInvoiceStatusRespParam_10", "fi-er-business");
                break;
            case "0410":
                msg = ResManager.loadKDString("全部发票重复报销，请检查。", "UpdateInvoiceStatusRespParam_11", "fi-er-business");
                break;
            case "0411":
                msg = ResManager.loadKDString("保存单据和发票关联关系失败，请联系管理员。", "UpdateInvoiceStatusRespParam_12", "fi-er-business");
                break;
            case "0499":
                msg = ResManager.loadKDString("保存报销单服务异常，请联系管理员。", "UpdateInvoiceStatusRespParam_13", "fi-er-business");
                break;
            default:
                // Unknown codes are wrapped between a localized prefix and suffix. For example,
                // "0500" appears between the unknown-code text and the contact-administrator text.
                msg = String.format("%1$s%2$s%3$s",
                    ResManager.loadKDString("未知的发票云错误码：", "UpdateInvoiceStatusRespParam_14", "fi-er-business"), errcode,
                    ResManager.loadKDString("，请联系管理员。", "UpdateInvoiceStatusRespParam_15", "fi-er-business"));
        }
        return msg;
    }

    /**
     * Setting errcode is the only way to give this response a state, and it must happen before
     * isSuccess or getDescription is meaningful.
     */
    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

}
