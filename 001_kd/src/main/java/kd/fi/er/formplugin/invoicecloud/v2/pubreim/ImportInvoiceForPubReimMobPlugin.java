/*
 * Mobile (H5) invoice import for the public reimbursement bill, which keeps all behaviour of the
 * daily reimbursement mobile plugin and only reports ExpenseItem as its bill type.
 */
package kd.fi.er.formplugin.invoicecloud.v2.pubreim;

import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimMobPlugin;

/**
 * 对公报销单-H5端-导入发票
 */
public class ImportInvoiceForPubReimMobPlugin extends ImportInvoiceForDailyReimMobPlugin {


    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }
}
