/*
 * Imports invoices into the one selected row of a daily reimbursement form's expense detail entry.
 * Clicks on the "advcontoolbarap3" toolbar start the import for either of two button keys.
 * Clicking "mergebyitem" is remembered in the page cache, so that the create-entry service is
 * later handed the selected row. validateBeforeImport accepts only smart mode with exactly one
 * selected row, and getOrSetSelectedExpenseEntryId gives that row an ID when it has none.
 * propertyChanged keeps each row's offset flag and the head's needsuppleinvoice flag in step with
 * user edits.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用报销单-费用明细-导入发票--按费用项目逐行导入
 */
public class ImportInvoiceForDailyReimPCByExpenseEntry extends AbstractImportInvoiceForReimPCByItemEntry {

	/**
	 * Button key that starts an import; it is also returned as the close-callback key.
	 */
	private static final String HEAD_IMPORT_INVOICE = "expenseimportinvoice";
    /**
     * Second button key; a click on it is the only one kept in the page cache under "clickKey".
     */
    private static final String MERGEBYITEM = "mergebyitem";
    @Override
	protected String getCloseCallBackKey() {
		return HEAD_IMPORT_INVOICE;
	}
    @Override
    protected String getAnotherCloseCallBackKey() {
    	return MERGEBYITEM;
    }

	@Override
	public void registerListener(EventObject e) {
		// Registers only when the toolbar exists on this form, so layouts without it get no
		// listener.
		if (this.getControl("advcontoolbarap3") != null) {
			addItemClickListeners("advcontoolbarap3");
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// The cache is written before the check below, so checkCacheClickKey sees the key of this
		// very click.
		putClickKeyInCache(itemKey);
		if(itemKey.equals(this.getCloseCallBackKey()) || checkCacheClickKey(itemKey)) {
			importInvoiceByExpenseOrTripItem("expenseentryentity");
		}
	}
	private void putClickKeyInCache(String itemKey) {
		// Any other key removes the entry, so an earlier "mergebyitem" click cannot carry over
		// into a later plain import.
		if(StringUtils.equals(itemKey, this.getAnotherCloseCallBackKey())) {
			this.getPageCache().put("clickKey", itemKey);
		}else {
			this.getPageCache().remove("clickKey");
		}
	}

	@Override
    public void propertyChanged(PropertyChangedArgs e) {
    	super.propertyChanged(e);
    	
    	String name = e.getProperty().getName();
    	
    	ChangeData[] valueDate = e.getChangeSet();
    	// Only the first change in the set is read, taking its new value and its row index.
    	Object newData = valueDate[0].getNewValue();
    	int currentIndex = valueDate[0].getRowIndex();
    	
    	// 费用项目的是否组织内抵消
        if(StringUtils.equalsIgnoreCase(name, "expenseitem")){
            // Clearing the item leaves the row's offset flag as it was.
            if(newData == null) return;
            // The row takes the new item's offset flag where the organisation can offset, as the
            // rows this import creates do; picking an item that offsets sets it back to true.
            Boolean offset = ((DynamicObject)newData).getBoolean("offset");
            // Example: item offset true but isOrgOffset() false gives false; both true gives true.
            offset = offset && isOrgOffset();
            this.getModel().setValue("offset",offset,currentIndex);
        }
        if(kd.bos.dataentity.utils.StringUtils.equals(name,"automapinvoice")) {
        	// Switching smart mode on clears needsuppleinvoice; switching it off leaves that flag
        	// unchanged.
        	if((Boolean)e.getChangeSet()[0].getNewValue()) {
        		this.getModel().setValue("needsuppleinvoice",false);
        	}
        }



    }

	@Override
	public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
		// Adds nothing; the parent's processing is used as is.
		super.processInvoiceVO(invoiceVOs);
	}


    // 导入前校验：须为智能模式，且只选中一行费用明细
    @Override
    protected boolean validateBeforeImport(){
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        if(!dataEntity.getBoolean("automapinvoice")) {
        	this.getView().showTipNotification(ResManager.loadKDString("非智能模式下不能采用此种导入发票的方式","ImportInvoiceForDailyReimPCByExpenseEntry_0","fi-er-formplugin",new Object[0]));
            return false;
        }
        EntryGrid expenseEntryGrid = (EntryGrid)this.getView().getControl("expenseentryentity");
        int[] selectRows = expenseEntryGrid.getSelectRows();

        // An empty array or a first index below zero both count as no selection.
        if(selectRows == null || selectRows.length <= 0 || selectRows[0] < 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选中某一行费用明细分录后再导入发票。","ImportInvoiceForDailyReimPCByExpenseEntry_1","fi-er-formplugin",new Object[0]));
            return false;
        }
        if(selectRows.length > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持同时选中多行费用明细导入发票，请只选中一行费用明细分录后再导入发票。","ImportInvoiceForDailyReimPCByExpenseEntry_3","fi-er-formplugin",new Object[0]));
            return false;
        }
        return true;
    }

	@Override
	protected Long getOrSetSelectedExpenseEntryId() {
		EntryGrid expenseEntryGrid = (EntryGrid)this.getView().getControl("expenseentryentity");
        int[] selectRows = expenseEntryGrid.getSelectRows();
        // Reads the first selected row, so it relies on a selection like the one
        // validateBeforeImport demands.
        long curExpenseEntryId = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(selectRows[0]).getLong("id");
        // An ID of zero means the row has none yet; a new one is generated and written back, so
        // later calls return the same ID.
        if(curExpenseEntryId == 0){
            ORM orm = ORM.create();
            curExpenseEntryId = orm.genLongId(this.getModel().getDataEntityType());
            this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(selectRows[0]).set("id",curExpenseEntryId);
        }
        return curExpenseEntryId;
	}

	@Override
	protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        CreateExpenseItemEntryServiceImpl service  = new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(),isOrgOffset());
        // The selected row is passed only when the last click was "mergebyitem".
        if(checkCacheClickKey(getAnotherCloseCallBackKey())) {
        	service.setCurSelectedItem(getSelectedItem());
        }

		return service;
	}

	
	@Override
	protected DynamicObject getSelectedItem() {
		EntryGrid expenseEntryGrid = (EntryGrid)this.getView().getControl("expenseentryentity");
        int[] selectRows = expenseEntryGrid.getSelectRows();
        // Returns null when no row is selected.
        if(selectRows == null || selectRows.length <= 0 || selectRows[0] < 0) return null;
        return this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(selectRows[0]);
	}

	@Override
	public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
		return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
	}

	@Override
	protected DynamicObject getCompany(DynamicObject dataEntity) {
		// Takes the company from the head field "company".
		return dataEntity.getDynamicObject("company");
	}
}
