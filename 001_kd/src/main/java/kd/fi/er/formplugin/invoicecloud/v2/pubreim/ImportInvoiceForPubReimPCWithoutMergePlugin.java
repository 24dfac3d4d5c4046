/*
 * PC invoice import without merging for the public reimbursement bill; all behaviour comes from
 * the daily reimbursement variant, except that the reported bill type is ExpenseItem.
 */
package kd.fi.er.formplugin.invoicecloud.v2.pubreim;

import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCWithoutMergePlugin;

public class ImportInvoiceForPubReimPCWithoutMergePlugin extends ImportInvoiceForDailyReimPCWithoutMergePlugin {

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

}
