/*
 * Imports invoices into a daily reimbursement form on PC in one batch, rather than row by row.
 * Clicking "selectinvoiceallinone" opens the invoice selection page. In dev mode with the
 * simulator switched off, the click instead fetches test data and feeds it straight to
 * processInvoiceVO. processInvoiceVO builds one InvoiceContext and runs a fixed chain of services
 * on it: pre-import check, duplicate removal against serial numbers already on the page,
 * pre-handling, copying VOs to entries, offset amounts, mapping to expense items, merging, invoice
 * entry creation and expense entry creation. It then refreshes linkage and item offsets, and the
 * public and protected getters are the hooks that build the replaceable services.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用报销单PC页面导入发票--集中导入
 */
public class ImportInvoiceForDailyReimPCInOneExpenseItem extends AbstractImportInvoicePlugin {

	private static final Log log = LogFactory.getLog(ImportInvoiceForDailyReimPCInOneExpenseItem.class);

	/**
	 * Button key that opens the selection page; it is also returned as the close-callback key.
	 */
	private static final String HEAD_IMPORT_INVOICE = "selectinvoiceallinone";

	@Override
	protected String getCloseCallBackKey() {
		return HEAD_IMPORT_INVOICE;
	}

	/**
	 * Left empty; nothing is shown for the given serial numbers.
	 */
	@Override
	public void showInvoiceList(List<String> serialNos) {

	}

	@Override
	public boolean isPc() {
		return true;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();
		// Dev-only shortcut: taken only when the key also matches, and it returns without opening
		// the selection page.
		if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC()
				&& itemKey.equals(this.getCloseCallBackKey())) {
			QueryBySerialNoAction action = new QueryBySerialNoAction("test");
			String apiReturnJson = action.execute();
			try {
				List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
				processInvoiceVO(invoiceVOs);
			} catch (Exception e) {
				// A parse or processing failure is logged and its message shown, and processing
				// stops.
				log.error(e);
				this.getView().showErrorNotification(e.getMessage());
			}
			return;
		}

		// Matched ignoring case, unlike the exact match in the dev branch above.
		if (StringUtils.equalsIgnoreCase(itemKey, this.getCloseCallBackKey())) {
			showSelectedInvoicePage();
		}
	}

	@Override
	public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
		IDataModel model = this.getModel();

		DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
		// Serial numbers already on the invoice entry; the set drops repeats and feeds duplicate
		// removal.
		Set<String> serialNosFromPage = invoiceEntryDOs.stream()
				.map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet());
		InvoiceContext invoiceContext = new InvoiceContext();
		// The config is filled in before any service is built, since all of them share this
		// context.
		buildInvoiceConfig(invoiceContext);
		invoiceContext.setInvoiceVOs(invoiceVOs);

		IInvoiceService beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
		IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext,
				serialNosFromPage);
		IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);
		IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(
				invoiceContext, this.getView().getEntityId());
		((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService)
				.setInvoiceCurrencyId(getInvoiceCurrency());
		IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());
		IInvoiceService mappingExpenseOrTripItemInvoiceService = new MappingItemWithOrgInvoiceServiceImp(invoiceContext,
				MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem, model.getDataEntity(true));
		IInvoiceService mergeInvoiceServiceImpl = new MergeInvoicesInOneServiceImpl(invoiceContext,
				this.getView().getEntityId());
		((MergeInvoicesInOneServiceImpl) mergeInvoiceServiceImpl)
				.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());

		IInvoiceService createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);
		IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);

		// The services run in this list order, each one on the same shared context.
		List<IInvoiceService> services = new ArrayList<>(Arrays.asList(beforeImportServiceImpl,
				removeDuplicateInvoiceService, addInvoiceItemService, copyInvoiceVOToInvoiceEntryBOService,
				offsetAmountInvoiceService, mappingExpenseOrTripItemInvoiceService, mergeInvoiceServiceImpl,
				createInvoiceEntryServiceImpl, createExpenseOrTripItemService));

		for (IInvoiceService invoiceService : services) {
			// A null service, such as one from an overriding factory method, is skipped.
			if (invoiceService != null)
				invoiceService.process();
		}

		// Linkage is refreshed once, after every service has run, and item offsets are updated
		// after that.
		refreshLinkage();

		InvoiceOffsetUtils.updateItemOffset(this.getView());
	}

	public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
		return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, this.getModel());
	}

	public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext,
			Set<String> serialNos) {
		return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos, this.getModel());
	}

	public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
		IInvoiceService createExpenseOrTripItemService = new CreateExpenseItemEntryServiceImpl(invoiceContext,
				this.getModel(), isOrgOffset());
		return createExpenseOrTripItemService;
	}

	public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
		return new PreHandleInvoiceServiceImpl(invoiceContext);
	}

	protected CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {
		return new CreateInvoiceEntryServiceImpl(invoiceContext, this.getModel(), isOrgOffset());
	}

	@Override
	public String getTaxRegNum() {
		// The tax registration number comes from the cost-bearing company, not the head company.
		DynamicObject costCompanyDO = (DynamicObject) this.getModel().getValue("costcompany");
		if (costCompanyDO == null) {
			log.info("当前单据费用承担公司为空");
			// An empty cost company is logged and gives an empty string.
			return "";
		}
		// The primary key is cast to Long for the config lookup.
		return KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());
	}

	@Override
	public String getCustomeEventName() {
		return "";
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		String name = e.getEntryProp().getName();
		// Adding an invoice row expands the invoice container so the new row shows; a form without
		// that container is left alone.
		if (StringUtils.equals(name, "invoiceentry")) {
			AdvContainer invoiceHeadAdvCtn = this.getControl("invoice_entry_container");
			if (invoiceHeadAdvCtn != null) {
				invoiceHeadAdvCtn.setCollapse(false);
			}
		}
	}

	@Override
	protected DynamicObject getCompany(DynamicObject dataEntity) {
		// Takes the company from the head field "company".
		return dataEntity.getDynamicObject("company");
	}

}
