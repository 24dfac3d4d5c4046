/*
 * Handles invoice import on the PC daily-reimbursement form, where imported invoices are not
 * merged. A toolbar click whose key matches getCloseCallBackKey opens the invoice selection page.
 * processInvoiceVO then runs the chosen invoices through a fixed chain of IInvoiceService stages.
 * The stages share one InvoiceContext, so each stage works on what the earlier ones left behind.
 * The stages are built by overridable getters, so subclasses can swap individual stages. After the
 * chain, linkage is refreshed and item offsets are updated.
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
import kd.bos.form.IFormView;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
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
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.NoMergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

public class ImportInvoiceForDailyReimPCWithoutMergePlugin extends AbstractImportInvoicePlugin {

    /**
     * The logger is keyed to ImportInvoiceForTripReimMobInOneExpenseItem, so this class's messages
     * appear under that logger name.
     */
    private static final Log log = LogFactory.getLog(ImportInvoiceForTripReimMobInOneExpenseItem.class);

    /**
     * Always reports expense-item mapping. processInvoiceVO does not call this method; it passes
     * BillType.ExpenseItem to the mapping service directly.
     */
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    protected String getCloseCallBackKey() {
        IFormView view = this.getView();
        String entryName = this.getView().getEntityId();
        if (StringUtils.equals("er_dailyreimbursebill",entryName)){
            boolean isShow = StringUtils.equals("B",(String) view.getModel().getValue("specialbill"));
            return isShow?"selectinvoicenomerge1":"selectinvoicenomerge";
        }
        return "selectinvoicenomerge";
    }
    @Override
    public void showInvoiceList(List<String> serialNos) {

    }

    @Override
    public boolean isPc() {
        return true;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // debug测试用
        String itemKey = evt.getItemKey();


        // In a dev environment with the PC data simulator hidden, a matching click skips the
        // selection page. It instead parses the result of a serial-number query for "test" and
        // imports that. Parse or import errors are logged and shown as a notification, and the
        // method returns so the page never opens.
        if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC()
                && itemKey.equals(this.getCloseCallBackKey())) {
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {

                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                this.processInvoiceVO(invoiceVOs);
            } catch (Exception e) {
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }
            return;
        }
        // Outside that debug path the key comparison ignores case, unlike the exact equals check
        // above.
        if(StringUtils.equalsIgnoreCase(itemKey,this.getCloseCallBackKey())){
            showSelectedInvoicePage();
        }
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model
                .getEntryEntity("invoiceentry");
        // Serial numbers already on the invoice entry become the duplicate filter for the
        // remove-duplicate stage. On an empty entry the set is empty, so nothing counts as a
        // duplicate.
        Set<String> serialNosFromPage = invoiceEntryDOs.stream()
                .map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
                .collect(Collectors.toSet());


        // 构建发票上下文
        InvoiceContext invoiceContext = new InvoiceContext();
        // Configuration must be loaded into the context before any stage is built, because the
        // stages receive the same context object.
        buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);


        //导入发票之前的处理
        IInvoiceService  beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
        //移除重复发票
        IInvoiceService  removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        //预处理发票
        IInvoiceService  addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);
        //复制数据
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext,getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());
        //轧差
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, this.isOrgOffset());
        //费用项目映射
        IInvoiceService mappingExpenseOrTripItemInvoiceService = new MappingItemWithOrgInvoiceServiceImp(invoiceContext, MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem, model.getDataEntity(true));
        //合并发票
        IInvoiceService mergeInvoiceServiceImpl = new NoMergeInvoiceServiceImpl(invoiceContext, this.getView().getEntityId());
        ((NoMergeInvoiceServiceImpl)mergeInvoiceServiceImpl).setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
        //创建发票分录
        CreateInvoiceServiceI createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);

        //创建费用项目分录。
        IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);

        // Order matters because every stage mutates the shared context. Invoices are filtered and
        // pre-handled before copying, amounts are offset and items mapped before the merge stage,
        // and invoice entries are created before the expense-item entries built from them.
        List<IInvoiceService> services = new ArrayList<>(
                Arrays.asList(beforeImportServiceImpl
                        ,removeDuplicateInvoiceService
                        ,addInvoiceItemService
                        ,copyInvoiceVOToInvoiceEntryBOService
                        ,offsetAmountInvoiceService
                        ,mappingExpenseOrTripItemInvoiceService
                        ,mergeInvoiceServiceImpl
                        ,createInvoiceEntryServiceImpl
                        ,createExpenseOrTripItemService
                ));

        // 执行各种服务
        for (IInvoiceService invoiceService : services) {
            // A getter may return null to drop its stage; null entries are skipped instead of
            // failing the loop.
            if (invoiceService != null) {
                invoiceService.process();
            }
        }
        // 导入发票后刷新联动
        refreshLinkage();

        // Item offsets are recalculated last, so they see every row the stages created.
        InvoiceOffsetUtils.updateItemOffset(this.getView());
    }

    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // Builds expense-item entries, not trip items, with the organisation offset setting.
        // Overridden in subclasses that keep the same name.
        return new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        // Pre-import checks use the daily-reimbursement variant, bound to the current model.
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext,getModel());
    }

    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext,Set<String> serialNos){
        // The serial set is fixed from the page when processInvoiceVO starts, so duplicates inside
        // the newly chosen batch are not caught by that set.
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos ,getModel());
    }
    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }


    protected CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {

        // Creates invoice entry rows on the current model, honouring the organisation offset
        // setting.
        return new CreateInvoiceEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }


    @Override
    public String getTaxRegNum() {
        // The tax registration number comes from the cost-bearing company. When none is set, the
        // call logs and returns an empty string instead of looking one up. Otherwise the primary
        // key is cast to Long for the config lookup.
        DynamicObject costCompanyDO = (DynamicObject) this.getModel().getValue("costcompany");
        if (costCompanyDO == null) {
            log.info("当前单据费用承担公司为空");
            return "";
        }
        return KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());
    }

    @Override
    public String getCustomeEventName() {
        return "";
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Adding any invoiceentry row expands the invoice container so the new row is visible.
        // Rows added to other entries leave it as it is.
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            AdvContainer invoiceHeadAdvCtn = (AdvContainer) this.getControl("invoice_entry_container");
            invoiceHeadAdvCtn.setCollapse(false);
        }
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        // Reads the company from the "company" field of the given data entity.
        return dataEntity.getDynamicObject("company");
    }
}
