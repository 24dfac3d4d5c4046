/*
 * Adds invoice import to the trip-detail rows (entryentity) nested under trip rows (tripentry) of
 * a trip reimbursement bill on PC. Clicks on the import label, the merge-by-item label or the
 * trip2advtoolbar toolbar are first checked for a single selected detail row, and that row must
 * have no invoice number. The inherited import flow then runs on entryentity. The clicked key is
 * kept in the page cache under "clickKey", and getCreateExpenseOrTripItemService reads that cache
 * later to decide whether the creation service gets the selected row. Invoice changes, row
 * deletions and closing the import dialog make InvoiceOffsetUtils recompute item offsets.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.base.Objects;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销单PC端-差旅明细（新分录）导入发票
 */
public class ImportInvoiceForTripReimPCByTripItemEntry extends AbstractImportInvoiceForReimPCByItemEntry {

    /**
     * Used both as the control key of the import button and as the close-callback action id, so
     * one value links the click to its later callback.
     */
    private static final String ENTRY_IMPORT_INVOICE = "expenseimportinvoice";
    private static final String MERGEBYITEM = "mergebyitem";

    @Override
    protected String getCloseCallBackKey() {
        return ENTRY_IMPORT_INVOICE;
    }

    @Override
    protected String getAnotherCloseCallBackKey() {
        return MERGEBYITEM;
    }

    /**
     * Each label listener is added only if its control exists on this form, but the toolbar item
     * listener is always added.
     */
    public void registerListener(EventObject e) {
        if (getControl(ENTRY_IMPORT_INVOICE) != null) {
            this.addClickListeners(ENTRY_IMPORT_INVOICE);
        }
        if (getControl(MERGEBYITEM) != null) {
            this.addClickListeners(MERGEBYITEM);
        }
        this.addItemClickListeners("trip2advtoolbar");
    }

    /**
     * Stops a label click before it runs when checkCacheClickKey accepts the key but no detail row
     * is selected, or the selected row already has an invoice number in invoiceno_entry.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Object source = evt.getSource();
        if (source instanceof Label) {
            String key = ((Label) source).getKey();
            // The cache is updated before checkCacheClickKey reads it, so the check uses this
            // click and not an earlier one.
            putClickKeyInCache(key);
            if (checkCacheClickKey(key)) {
                DynamicObject seletedItem = getSelectedItem();
                if (seletedItem == null) {
                    getView().showTipNotification(ResManager.loadKDString("请先选中某一行费用明细分录后再导入发票。",
                            "ImportInvoiceForTripReimPCByTripItemEntry_1", "fi-er-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                String invoiceCode = seletedItem.getString("invoiceno_entry");
                if (StringUtils.isNotBlank(invoiceCode)) {
                    getView().showTipNotification(ResManager.loadKDString("所选费用分录行已有关联发票信息，请选择或新建其他费用分录行再进行按规则导入发票操作。",
                            "ImportInvoiceForTripReimPCByTripItemEntry_2", "fi-er-formplugin", new Object[0]));
                    evt.setCancel(true);
                }

            }
        }
    }

    /**
     * A label click starts the import when its key is the plain import key or when
     * checkCacheClickKey accepts it. beforeClick has already filtered out invalid selections.
     */
    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (source instanceof Label) {
            String key = ((Label) source).getKey();
            putClickKeyInCache(key);
            if (key.equals(ENTRY_IMPORT_INVOICE) || checkCacheClickKey(key)) {
                super.importInvoiceByExpenseOrTripItem("entryentity");

            }
        }
    }

    /**
     * Toolbar clicks run the same key check, then count the selected grid rows: one row imports,
     * two or more give an error, and none gives a tip.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        putClickKeyInCache(evt.getItemKey());
        if (ENTRY_IMPORT_INVOICE.equals(evt.getItemKey()) || checkCacheClickKey(evt.getItemKey())) {
            EntryGrid tripItemEntryGrid = this.getView().getControl("entryentity");
            int[] selectRows = tripItemEntryGrid.getSelectRows();
            if (selectRows != null && selectRows.length == 1) {
                super.importInvoiceByExpenseOrTripItem("entryentity");
            } else if (selectRows != null && selectRows.length > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("不支持同时选中多行差旅明细导入发票，请只选中一行差旅明细分录后再导入发票。",
                        "ImportInvoiceForTripReimPCByTripItemEntry_0", "fi-er-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请先选中某一行费用明细分录后再导入发票。",
                        "ImportInvoiceForTripReimPCByTripItemEntry_1", "fi-er-formplugin", new Object[0]));
            }
        }


    }

    /**
     * Only the merge-by-item key is cached. Any other click removes the entry, so an earlier merge
     * click does not carry over to a plain import.
     */
    private void putClickKeyInCache(String itemKey) {
        if (StringUtils.equals(itemKey, getAnotherCloseCallBackKey())) {
            getPageCache().put("clickKey", itemKey);
        } else {
            getPageCache().remove("clickKey");
        }
    }

    /**
     * Offsets are recomputed only on PC, and only when the closing dialog was opened under the
     * plain import key.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (!isPc()) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        if (StringUtils.equals(actionId, getCloseCallBackKey())) {
            InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(getModel());
        }
    }

    /**
     * The first change record gives the detail row index and its parent trip row index. An
     * invoice-number change recomputes that row's offset under the trip-reimbursement key type.
     * The automapinvoice checkbox shows or hides both import buttons together.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] valueDate = e.getChangeSet();
        Object newData = valueDate[0].getNewValue();
        int currentIndex = valueDate[0].getRowIndex();          // 当前行索引
        int tripIndex = valueDate[0].getParentRowIndex();  // 差旅行索引

        if (StringUtils.equalsIgnoreCase(name, "invoiceno_entry")) {
            InvoiceOffsetUtils.setModelValue(this.getModel(), BillExpenseInfoFildKeyType.TripReimburse, currentIndex, tripIndex);
        } else if (StringUtils.equalsIgnoreCase(name, "automapinvoice")) {
            if ((boolean) newData) {
                this.getView().setVisible(Boolean.TRUE, ENTRY_IMPORT_INVOICE, MERGEBYITEM);
            }else {
                this.getView().setVisible(Boolean.FALSE, ENTRY_IMPORT_INVOICE, MERGEBYITEM);
            }
        }
    }

    @Override
    public boolean isTrip() {
        return true;
    }

    @Override
    protected boolean validateBeforeImport() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);

        // 发票项目分录中已关联的itementryid
        Set<Long> mappedItemEntryIds = dataEntity.getDynamicObjectCollection("invoiceitementry").stream().map(entry -> entry.getLong("itementryid")).filter(entryId -> !Objects.equal(entryId, 0L)).collect(Collectors.toSet());
        Long selectedExpenseEntryId = getOrSetSelectedExpenseEntryId();
        if (mappedItemEntryIds.contains(selectedExpenseEntryId)) {
        }
        return true;
    }

    /**
     * Finds the current detail row through the current indexes of tripentry and entryentity. A row
     * not saved yet has id 0, so a new id is generated and written into the row. This gives the
     * import a fixed id to refer to before the bill is saved.
     */
    @Override
    protected Long getOrSetSelectedExpenseEntryId() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        int tripRowIndex = this.getModel().getEntryCurrentRowIndex("tripentry");
        int tripItemRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");

        DynamicObject tripRow = dataEntity.getDynamicObjectCollection("tripentry").get(tripRowIndex);
        DynamicObject curTripItemDO = tripRow.getDynamicObjectCollection("entryentity").get(tripItemRowIndex);
        long curTripItemEntryId = curTripItemDO.getLong("id");
        if (curTripItemEntryId == 0) {  // new add row
            curTripItemEntryId = ORM.create().genLongId(this.getModel().getDataEntityType());
            curTripItemDO.set("id", curTripItemEntryId);
        }
        return curTripItemEntryId;
    }

    /**
     * The selected detail row is passed to the service only when the cached click key is the
     * merge-by-item key.
     */
    @Override
    protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        CreateTripItemEntryServiceImpl service = new CreateTripItemEntryServiceImpl(invoiceContext, getModel(), isOrgOffset());
        if (this.checkCacheClickKey(getAnotherCloseCallBackKey())) {
            service.setCurSelectedItem(getSelectedItem());
        }
        return service;
    }

    /**
     * When billkind is "1" (trip expense type on the header), the detail rows are read from the
     * first trip row, and the first selected grid index picks the row. Otherwise the current row
     * indexes of tripentry and entryentity pick it. With no grid selection under billkind "1",
     * this returns null.
     */
    @Override
    protected DynamicObject getSelectedItem() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String billKind = (String) this.getModel().getValue("billkind");

        DynamicObject curSelectedItem = null;
        if (StringUtils.equals(billKind, "1")) { // 表头差旅费用分类型
            EntryGrid expenseEntryGrid = this.getView().getControl("entryentity");
            int[] selectRows = expenseEntryGrid.getSelectRows();
            if (selectRows != null && selectRows.length > 0) {
                curSelectedItem = dataEntity.getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity").get(selectRows[0]);

            }
        } else { // 分录差旅费用分类型
            int tripRowIndex = this.getModel().getEntryCurrentRowIndex("tripentry");
            int tripItemRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            curSelectedItem = dataEntity.getDynamicObjectCollection("tripentry").get(tripRowIndex).getDynamicObjectCollection("entryentity").get(tripItemRowIndex);
        }
        return curSelectedItem;
    }

    /**
     * Only deletions from invoiceentry or entryentity with automatic mapping switched on cause
     * offsets to be recomputed. The current trip row is then redrawn and set as current again,
     * keeping the same index.
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        String name = e.getEntryProp().getName();
        boolean autoMapInvoice = (boolean) this.getModel().getValue("automapinvoice");
        if (Arrays.asList("invoiceentry", "entryentity").contains(name) && autoMapInvoice) {
            InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(getModel());
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("tripentry");
            this.getView().updateView("tripentry", entryCurrentRowIndex);
            this.getModel().setEntryCurrentRowIndex("tripentry", entryCurrentRowIndex);

        }
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
    }

    /**
     * The company is read from the bill's own company field.
     */
    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }
}
