/*
 * Turns imported invoices into trip detail rows (entryentity) stored under each trip (tripentry)
 * of a travel reimbursement bill. The inherited import flow calls these methods to find the detail
 * rows across every trip, to pick the trip bill type and to get the row-creation service, which
 * follows the org offset setting. When invoices are deleted, detail rows keep their amounts, and a
 * row is removed only when every invoice on it is gone.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;

/**
 * 差旅报销单-PC端-导入发票: imported invoices become trip detail rows (entryentity) of the bill's trips.
 */
public class ImportInvoiceForTripReimPCPlugin extends AbstractImportInvoiceForReimPCPlugin {

    /** 行程分录 */
    private static final String TRIP_ENTRY = "tripentry";

    /** 差旅明细分录 */
    private static final String TRIP_ITEM_ENTRY = "entryentity";

    @Override
    protected String getItemEntryEntityKey() {
        return TRIP_ITEM_ENTRY;
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        // Detail rows sit one level below the trips, so they are gathered trip by trip, in trip
        // order, into one flat list.
        List<DynamicObject> itemEntryDOs = new ArrayList<>();
        for (DynamicObject tripEntryDO : this.getModel().getDataEntity(true).getDynamicObjectCollection(TRIP_ENTRY)) {
            itemEntryDOs.addAll(tripEntryDO.getDynamicObjectCollection(TRIP_ITEM_ENTRY));
        }
        return itemEntryDOs;
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // The row-creation service gets the current model and the org offset setting, which
        // controls whether tax is split out of row amounts.
        return new CreateTripItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    /** The trip detail rows keep their amounts when an invoice is deleted. */
    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjustItemEntryBOMap) {
    }

    /**
     * 发票全部删除的差旅明细随之删除
     */
    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> entryIds) {
        // A null or empty id set leaves every trip untouched.
        if (entryIds == null || entryIds.isEmpty()) {
            return;
        }
        for (DynamicObject tripEntryDO : this.getModel().getDataEntity(true).getDynamicObjectCollection(TRIP_ENTRY)) {
            // Each trip's detail collection is searched by primary key, so a matching row is
            // removed from whichever trip holds it.
            tripEntryDO.getDynamicObjectCollection(TRIP_ITEM_ENTRY).removeIf(itemEntryDO -> entryIds.contains(itemEntryDO.getPkValue()));
        }
    }
}
