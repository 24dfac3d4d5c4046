/*
 * Handles invoice import for trip-expense supplement bills on PC. It reuses the daily supplement
 * plugin and changes only the bill kind, the mapping bill type and the detail entry key. It also
 * listens to the advcontoolbarap31 toolbar.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.EventObject;

import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.common.model.invoice.bill.BillOfInvoice;

/**
 * 差旅费用补单PC端-差旅明细导入发票
 */
public class ImportInvoiceForTripReimPCSupplementPlugin
        extends ImportInvoiceForDailyReimPCSupplementPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The parent's listeners stay in place, and this toolbar is added on top of them.
        addItemClickListeners("advcontoolbarap31");

    }

    @Override
    protected BillOfInvoice getBillOfInvoice() {
        return BillOfInvoice.TripReimburseBill;
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
    }


    @Override
    protected String getItemEntryEntityKey() {
         return "entryentity";
    }
}
