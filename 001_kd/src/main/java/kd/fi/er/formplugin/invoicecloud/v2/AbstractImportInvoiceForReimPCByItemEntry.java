/*
 * Drives PC-side invoice import into a reimbursement bill, where imported invoices are tied to one
 * selected expense or trip item row. A toolbar click is first vetted in beforeItemClick.
 * importInvoiceByExpenseOrTripItem then either feeds simulated data straight into processInvoiceVO
 * or opens the invoice selection page, preset with the serial numbers already linked to the
 * selected row. processInvoiceVO builds one InvoiceContext and runs a fixed chain of services over
 * it, skipping null ones, then refreshes linkage, the validation summary and offset info.
 * Subclasses supply validation, the selected row, the selected entry id, the bill type and the
 * item-creation service.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalMergeExpenseOrTripItemInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 按费用明细分录导入发票的PC端插件基类
 */
public abstract class AbstractImportInvoiceForReimPCByItemEntry extends AbstractImportInvoicePlugin {

    private static final Log log = LogFactory.getLog(AbstractImportInvoiceForReimPCByItemEntry.class);


    /**
     * Does nothing here; on PC the invoice list is opened through showSelectedInvoicePage in
     * importInvoiceByExpenseOrTripItem.
     */
    @Override
    public void showInvoiceList(List<String> serialNos) {
    }

    /**
     * Always true, marking this plugin as the PC form for the base class.
     */
    @Override
    public boolean isPc() {
        return true;
    }

    /**
     * Defaults to false, so getIncrementalService builds the incremental merge for expense items;
     * a subclass can override it to return true for trip items.
     */
    public boolean isTrip() {
        return false;
    }

    /**
     * Only the button whose key equals getAnotherCloseCallBackKey() is guarded. Its click is
     * cancelled if no item row is selected, or if the selected row already has a non-blank
     * invoiceno_entry. This keeps rule-based import aimed at a row without an invoice; other keys
     * pass after the base handling.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String clickKey = evt.getItemKey();
        if (StringUtils.equals(getAnotherCloseCallBackKey(), clickKey)) {
            DynamicObject seletedItem = this.getSelectedItem();
            if (seletedItem == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选中某一行费用明细分录后再导入发票。",
                        "AbstractImportInvoiceForReimPCByItemEntry_3", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            String invoiceCode = seletedItem.getString("invoiceno_entry");
            // A whitespace-only invoice number counts as empty here, so the click is allowed.
            if (StringUtils.isNotBlank(invoiceCode)) {
                this.getView().showTipNotification(ResManager.loadKDString("所选费用分录行已有关联发票信息，请选择或新建其他费用分录行再进行按规则导入发票操作。",
                        "AbstractImportInvoiceForReimPCByItemEntry_2", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
            }

        }
    }

    /*
     * 导入前校验
     */
    protected abstract boolean validateBeforeImport();

    /**
     * 按费用明细导入发票
     *
     * @param fieldCode 费用明细对应的分录标识
     */
    protected void importInvoiceByExpenseOrTripItem(String fieldCode) {
        // Returns without importing when the subclass check fails; any message to the user must
        // come from validateBeforeImport itself.
        if(!validateBeforeImport()){
            return;
        }
        //开发环境模拟数据
        if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC()) {
            // In a dev environment with the PC simulator switch off, a QueryBySerialNoAction built
            // with the literal "test" supplies the JSON. That JSON is parsed and pushed directly
            // through processInvoiceVO, bypassing the selection page. Any parse or processing
            // exception is logged and shown as an error notification.
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                processInvoiceVO(invoiceVOs);
            } catch (Exception e) {
                log.info("导入发票报错：", e);
                this.getView().showErrorNotification(e.getMessage());
            }
            // Returns so the selection page is not opened as well after the simulated import.
            return;
        }
        //获取发票列表
        String serialNo = this.getEntryInvoiceSerialNo(fieldCode);
        // Passes the comma-joined serial numbers already tied to the selected row, so the page
        // opens with those invoices preselected; the string is empty when the row has none.
        super.showSelectedInvoicePage(serialNo == null ? "" : serialNo);
    }

    /**
     * 获取当前选中分录行关联的发票sn信息
     *
     * @param fieldCode 分录标识
     * @return 选中行关联发票的流水号，以逗号分隔
     */
    private String getEntryInvoiceSerialNo(String fieldCode) {
        // Precondition: at least one row must be selected in this grid. Only selectedRows[0] is
        // read, and an empty selection array would throw.
        EntryGrid entryGrid = this.getView().getControl(fieldCode);
        int[] selectedRows =  entryGrid.getSelectRows();
        // The entry pk of the first selected row is the key used to find the invoices linked to
        // it.
        Long entryId = ErCommonUtils.getPk(this.getModel().getEntryEntity(fieldCode).get(selectedRows[0]));
        // 选中行已关联的发票集合
        Set<Long> invoiceIds = InvoiceUtils.mapInvoiceSet(this.getModel().getDataEntity(true),entryId);
        // 已选发票
        String serialNo = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry").stream()
                .filter(v-> invoiceIds.contains(v.getPkValue()))
                .map(v -> v.getString("serialno"))
                .collect(Collectors.joining(","));
        // Example: if the row links invoice entries whose serialno values are A and C, the result
        // is "A,C". With no linked invoices, the result is "".
        return serialNo;
    }

    /**
     * PC导入发票走这里
     */
    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        // Serial numbers already on the page's invoice entry are collected first, so the
        // de-duplication step can drop incoming invoices that are already present.
        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        Set<String> serialNosFromPage = invoiceEntryDOs.stream()
                .map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
                .collect(Collectors.toSet());
        // One context is shared by every service below, and each reads and updates it in turn, so
        // the order of the list further down matters.
        final InvoiceContext invoiceContext = new InvoiceContext();
        invoiceContext.setInvoiceVOs(invoiceVOs);
        // 初始化当前配置
        buildInvoiceConfig(invoiceContext);

        final IInvoiceService removeDuplicateInvoiceService =
                this.getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);

        // 发票预处理
        final IInvoiceService addInvoiceItemService = this.getPreHandleInvoiceServiceImpl(invoiceContext);

        // 发票List转成发票领域实体
        final IInvoiceService copyInvoiceVOToInvoiceEntryBOService =
                new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext,this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl)copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(this.getInvoiceCurrency());

        // The same isOrgOffset() flag is also passed to CreateInvoiceEntryServiceImpl in
        // getCreateInvoiceService.
        final IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext,isOrgOffset());

        // 映射发票明细和单据明细
        final IInvoiceService mappingExpenseOrTripItemInvoiceService = new MappingItemWithOrgInvoiceServiceImp(invoiceContext,
                getBillType(), model.getDataEntity(true));


        // Which merge strategy runs depends on the cached click key; see getMergeItemService.
        final IInvoiceService mergeInvoiceServiceImpl = this.getMergeItemService(invoiceContext);

        // 增量合并发票
        final IncrementalServiceI incrementServiceImpl = getIncrementalService(invoiceContext);

        // 创建发票行
        final IInvoiceService createInvoiceEntryServiceImpl = this.getCreateInvoiceService(invoiceContext);

        // 创建费用或者行程明细
        final IInvoiceService createExpenseOrTripItemService = this.getCreateExpenseOrTripItemService(invoiceContext);

        // The steps run in this order: de-duplicate, pre-handle, convert VOs to entry BOs, offset,
        // map to bill items, merge, incremental merge, create invoice rows, create expense or trip
        // items. A null entry is skipped, so an overriding getter that returns null drops its
        // step.
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(
                removeDuplicateInvoiceService
                , addInvoiceItemService
                , copyInvoiceVOToInvoiceEntryBOService
                , offsetAmountInvoiceService
                , mappingExpenseOrTripItemInvoiceService
                , mergeInvoiceServiceImpl
                , incrementServiceImpl
                , createInvoiceEntryServiceImpl
                , createExpenseOrTripItemService
                )
        );
        // Each non-null step runs once, in list order, before the linkage, validation summary and
        // offset info are refreshed.
        for (IInvoiceService invoiceService : services) {
            if (invoiceService != null) {
                invoiceService.process();
            }
        }

        // 刷新关联关系
        this.refreshLinkage();
        // 更新查验情况
        this.updateInvoiceValidateSummary();
        // 刷新发票抵扣信息
        InvoiceOffsetUtils.refreshSingle(this.getModel());
    }


    /**
     * Public so subclasses can swap it; it receives the serial numbers collected from the page
     * plus the current model.
     */
    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(
            InvoiceContext invoiceContext, Set<String> serialNos) {
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos,getModel());
    }

    /**
     * 发票数据预处理
     */
    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(
            InvoiceContext invoiceContext) {
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }


    public IncrementalServiceI getIncrementalService(InvoiceContext invoiceContext) {
        // Passes isTrip(), so one implementation handles both expense and trip items. It also sets
        // the invoice currency before the service is returned into the chain.
        IncrementalServiceI service = new IncrementalMergeExpenseOrTripItemInvoiceServiceImp(invoiceContext, getModel(), isTrip());
        service.setInvoiceCurrencyId(this.getInvoiceCurrency());
        return service;
    }

    protected CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {
        // Gets the same isOrgOffset() flag as the offset step in processInvoiceVO.
        return new CreateInvoiceEntryServiceImpl(invoiceContext, getModel(), isOrgOffset());
    }

    @Override
    public String getTaxRegNum() {
        // The tax registration number is looked up by the pk of the bill's costcompany. Without a
        // cost company, this logs and returns "" instead of failing.
        DynamicObject costCompanyDO = (DynamicObject) getModel().getValue("costcompany");
        if (costCompanyDO == null) {
            log.info("当前单据费用承担公司为空");
            return "";
        }
        // The cast assumes the cost company pk is a Long.
        return KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());
    }

    @Override
    public String getCustomeEventName() {
        return "";
    }

    /**
     * 发票分录新增行时，展开发票分录容器
     *
     * @param e 新增行事件参数
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only rows added to invoiceentry expand invoice_entry_container, so newly imported
        // invoices become visible; adding rows to other entries leaves the container as it is.
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            AdvContainer invoiceHeadAdvCtn = this.getControl("invoice_entry_container");
            invoiceHeadAdvCtn.setCollapse(false);
        }
    }

    /**
     * 获取或设置选中的费用明细项
     *
     * @return 选中的费用明细项的ID
     */
    protected abstract Long getOrSetSelectedExpenseEntryId();

    /**
     * Supplies the last step of the chain in processInvoiceVO; the subclass decides whether
     * expense or trip rows are created.
     */
    protected abstract IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext);
    /**
     * 更新查验不通过的发票提示
     */
    public void updateInvoiceValidateSummary() {
        // Returns early when invoiceentry has no ie_validatest property on this bill's type, so
        // forms without a check-status field are left untouched.
        Object IE_VALIDATEST = this.getModel().getDataEntityType().getAllEntities().get("invoiceentry").getProperty("ie_validatest");
        if (IE_VALIDATEST == null) {
            return;
        }
        DynamicObjectCollection invoiceHeadDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // Joins the invoice numbers whose check status equals NOT_OK with a full-width comma. For
        // example, two failing invoices numbered X1 and X2 give "X1，X2".
        String notOKInvoiceNos = invoiceHeadDOs.stream()
                .filter(entry -> StringUtils.equals(entry.getString("ie_validatest"), InvoiceVO.CheckStatus.NOT_OK.getValue()))
                .map(entry -> entry.getString("invoiceno"))
                .collect(Collectors.joining("，"));
        // Stays empty when every invoice passes, which clears any earlier warning from the label.
        String validateSummary = "";
        if (StringUtils.isNotBlank(notOKInvoiceNos)) {
            validateSummary = String.format(ResManager.loadKDString("温馨提示：发票%1$s %2$s",
                    "AbstractImportInvoiceForReimPCByItemEntry_5", "fi-er-formplugin"), notOKInvoiceNos,
                    ResManager.loadKDString("查验不通过。",
                            "AbstractImportInvoiceForReimPCByItemEntry_4", "fi-er-formplugin"));
        }
        Label label = this.getControl("invoice_validate_summary");
        // The label may be absent from a layout, so the text is only set when the control exists.
        if (label != null) {
            label.setText(validateSummary);
        }
    }

    /**
     * 单据类型
     */
    public abstract MappingItemWithOrgInvoiceServiceImp.BillType getBillType();

    public IInvoiceService getMergeItemService(InvoiceContext invoiceContext) {
        // When the cached click key is the rule-based import button (the key guarded in
        // beforeItemClick), MergeInvoiceServiceImpl is built around the currently selected item.
        // Otherwise MergeInvoicesInOneServiceImpl is built with the entry id from
        // getOrSetSelectedExpenseEntryId(). Both receive the flag for importing non-deductible tax
        // amounts.
        if (checkCacheClickKey(getAnotherCloseCallBackKey())) {
            MergeInvoiceServiceImpl service = new MergeInvoiceServiceImpl(invoiceContext, this.getView().getEntityId());
            service.setCurSelectedItem(this.getSelectedItem());
            service.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
            return service;
        } else {
            MergeInvoicesInOneServiceImpl service = new MergeInvoicesInOneServiceImpl(invoiceContext, getOrSetSelectedExpenseEntryId());
            service.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
            return service;
        }
    }

    /**
     * 当前选中行DO
     */
    protected abstract DynamicObject getSelectedItem();
}
