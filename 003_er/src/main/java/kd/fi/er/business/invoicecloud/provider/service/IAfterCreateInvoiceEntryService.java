package kd.fi.er.business.invoicecloud.provider.service;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

/**
 * <p>
 * 创建发票后的钩子方法
 * </p>
 */
public interface IAfterCreateInvoiceEntryService {


    /**
     * 每张发票生成一条发票行后触发
     * @param model
     * @param invoiceEntryBO
     */
    public void afterInvoiceHeadEntry(IDataModel model, InvoiceEntryBO invoiceEntryBO);

    /**
     * 每张发票生成一条发票明细行后触发
     * @param model
     * @param invoiceItemEntryBO
     */
    public void afterInvoiceItemEntry(IDataModel model, InvoiceItemEntryBO invoiceItemEntryBO);

}
