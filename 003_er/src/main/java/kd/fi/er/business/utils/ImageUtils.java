/*
 * Pushes a bill's image link to the invoice cloud for collection. It returns the cloud's raw
 * response together with the user key it used. The three-argument overload builds the
 * reimbursement key from a fixed prefix plus the bill id, takes the order's reimbursenum as the
 * log label, and then delegates to the four-argument method.
 */
package kd.fi.er.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

/**
 * 订单影像（行程单等）推送到发票云采集
 */
public class ImageUtils {

    private static final Log log = LogFactory.getLog(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * 把订单的影像地址（downloadlink）推送到发票云采集，关联到差旅报销单
     *
     * @return resStr 为发票云的返回（data 中带采集出的发票流水号），userKey 为本次使用的用户标识
     */
    public static Map<String, String> pushInvoiceCloud(DynamicObject orderBill, Long costCompanyId, Long reimburseBillId)
            throws InvoiceCloudException {
        // The key is the prefix with the id appended, so id 1001 gives er_tripreimbursebill1001.
        return pushInvoiceCloud(orderBill, costCompanyId, "er_tripreimbursebill" + reimburseBillId,
                orderBill.getString("reimbursenum"));
    }

    /**
     * 把单据（订单、结算单）的影像地址（downloadlink）推送到发票云采集，关联到报销单 bxdKey
     *
     * @param billNo 报销单号，用于日志
     */
    public static Map<String, String> pushInvoiceCloud(DynamicObject bill, Long costCompanyId, String bxdKey,
            String billNo) throws InvoiceCloudException {
        // The user key comes from the cost company, the current request's user and bxdKey. It is
        // returned so the caller can reuse it with the response.
        String userKey = APIHelper.getUserKey(costCompanyId, RequestContext.get().getUserId(), bxdKey);
        String downloadLink = bill.getString("downloadlink");
        log.info(String.format("单据%s的影像推送发票云，影像地址：%s", billNo, downloadLink));
        String response = APIHelper.uploadImage(downloadLink, userKey);
        // Capacity 2 fits the two entries put below.
        Map<String, String> result = new HashMap<>(2);
        result.put("resStr", response);
        result.put("userKey", userKey);
        return result;
    }
}
