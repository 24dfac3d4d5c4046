/*
 * Handles the invoice side of deleting a bill by asking the invoice service to remove the link
 * between the bill and its invoices. It overrides hooks of BillOpPlugin and reads the operation
 * fields it inherits (entity name, icpId, operationId and the async flag) to describe the bill in
 * the request.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.provider.param.req.BillOperationInfo;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteInvoiceReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

/**
 * @Description: 单据删除时解除发票与单据的关联
 */
public class BillDeletePlugin extends BillOpPlugin {

    private static Log logger = LogFactory.getLog(BillDeletePlugin.class);

    /**
     * Reports unused as the invoice status this delete operation aims for.
     */
    @Override
    protected InvoiceStatusEnum getTargetStatus() {
        return InvoiceStatusEnum.unused;
    }

    @Override
    protected UpdateInvoiceStatusRespParam updateInvoiceStatus(DynamicObject dataEntity, String taxRegNum) throws InvoiceCloudException {
        // The parent's status update runs first and its response is discarded; the caller gets
        // only the unlink response's error code, in a new response object.
        super.updateInvoiceStatus(dataEntity, taxRegNum);
        DeleteInvoiceReqParam request = new DeleteInvoiceReqParam();
        BillOperationInfo billOperationInfo = new BillOperationInfo();
        billOperationInfo.setBillId(dataEntity.getLong("id"));
        billOperationInfo.setBillNumber(dataEntity.getString("billno"));
        billOperationInfo.setBillMetadataNumber(billEntityName);
        billOperationInfo.setIcpId(icpId);
        billOperationInfo.setOperationId(operationId);
        billOperationInfo.setAsync(isAsyncOperation);
        // The invoice organization is resolved here for the request and again below, where its
        // primary key is passed to the service.
        billOperationInfo.setOrgId(getInvoiceOrgDO(dataEntity));
        request.setBillOperationInfo(billOperationInfo);
        DeleteInvoiceRespParam delRespParam = InvoiceService.getInstanceService().deleteRelationBetweenInvoiceAndBill(request, dataEntity, ErCommonUtils.getPk(getInvoiceOrgDO(dataEntity)), null);
        UpdateInvoiceStatusRespParam result = new UpdateInvoiceStatusRespParam();
        result.setErrcode(delRespParam.getErrcode());
        return result;
    }

    @Override
    protected String getOpDesc() {
        return ResManager.loadKDString("删除", "BillDeletePlugin_0", "fi-er-opplugin");
    }
}
