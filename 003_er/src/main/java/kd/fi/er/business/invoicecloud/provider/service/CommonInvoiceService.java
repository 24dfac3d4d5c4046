/*
 * Declares the provider-independent operations an invoice cloud provider must supply: batch lookup
 * of invoice details by serial number, status update, deletion of all invoices tied to one expense
 * bill, an existence check by serial number, and saving and deleting vouchers. The four abstract
 * methods each take a request object and return a response object or an invoice list, reporting
 * provider failures as InvoiceCloudException. Callers get the implementation through
 * InvoiceServiceFactory.getSingletonService, which reads it from the enabled provider
 * configuration.
 */
package kd.fi.er.business.invoicecloud.provider.service;

import java.util.List;

import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteInvoiceReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.UpdateInvoiceStatusReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.SaveVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * <p>
 * 发票云服务商，通用方法接口
 * </p>
 */
public interface CommonInvoiceService {

    /**
     * 批量查询发票详细信息
     *
     * @param queryInvoiceDetailBO
     * @return
     * @throws InvoiceCloudException
     */
    public List<InvoiceVO> batchQueryInvoiceVosBySerialNos(QueryInvoiceDetailBO queryInvoiceDetailBO) throws InvoiceCloudException;

    /**
     * 更新发票状态
     *
     * @return UpdateInvoiceStatusRespParam
     * @throws InvoiceCloudException
     */
    public UpdateInvoiceStatusRespParam updateInvoiceStatus(UpdateInvoiceStatusReqParam requestParam) throws InvoiceCloudException;

    /**
     * 根据报销单id删除这个报销单下的发票
     *
     * @param requestParam
     * @return
     * @throws InvoiceCloudException
     */
    public DeleteInvoiceRespParam deleteInvoicesByBillId(DeleteInvoiceReqParam requestParam) throws InvoiceCloudException;

    /**
     * 根据发票流水号校验发票是否存在
     *
     * @param requestParam
     * @return
     * @throws InvoiceCloudException
     */
    public ValidateInvocieRespParam validateInvocieBySerialNo(ValidateInvocieReqParam requestParam) throws InvoiceCloudException;

    /**
     * 保存凭证
     *
     * @return
     */
    default SaveVoucherResp saveVoucher(SaveVoucherRequestParam request) {
        // A provider that does not override this returns null, so callers must handle a null
        // response rather than assume a voucher was saved.
        return null;
    }

    /**
     * 删除凭证
     *
     * @return
     */
    default DeleteVoucherResp deleteVoucher(DeleteVoucherRequestParam request) {
        // Same null default as saveVoucher: a provider without voucher deletion returns null
        // instead of throwing.
        return null;
    }
}
