/*
 * Drives invoice handling on a shared-approval bill form. After binding, it shows or hides two
 * toolbar items depending on whether the cost-bearing company has the invoice cloud enabled, and
 * it collapses the invoice container when there are no invoice rows. Imported invoices run through
 * a fixed list of services built over one InvoiceContext. Invoice rows already linked to expense
 * items cannot be deleted, and ticking the offset checkbox copies that row's tax amount into its
 * offset amount. Hooks tied to expense or trip item entries return empty strings or null, or do
 * nothing.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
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
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 共享审批界面的发票处理插件
 */
public class HandleInvoiceForSSCPluginV2 extends AbstractImportInvoiceForReimPCPlugin {
    private static final Log log = LogFactory.getLog(HandleInvoiceForSSCPluginV2.class);

    @Override
    protected String getCloseCallBackKey() {
        // The same key is compared with the clicked toolbar item in itemClick to start an import.
        return "importinvoice";
    }

    @Override
    public void afterBindData(EventObject e) {
        // 根据费用承担公司是否启用发票云, 控制按钮的显示
        DynamicObject newCostCompanyDO = (DynamicObject) this.getModel().getValue("costcompany");

        if (newCostCompanyDO != null) {
            boolean invoiceIsEnabled;
                // The company's primary key is cast to Long for the enablement lookup.
                invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) newCostCompanyDO.getPkValue());

            if (invoiceIsEnabled) {
                // 启用了的话显示
                log.info("共享审批界面: 该费用承担公司启用发票云了.");
                getView().setVisible(true, new String[]{"advcontoolbarap31", "advcontoolbarap22"});
            } else {
                log.info("共享审批界面: 该费用承担公司未启用发票云.");
                // 没启用的话不显示
                getView().setVisible(false, new String[]{"advcontoolbarap31", "advcontoolbarap22"});
            }

            log.info("共享审批界面,费用承担公司是: " + SerializationUtils.toJsonString(newCostCompanyDO));
        } else {
            log.info("共享审批界面,费用承担公司为空.");
        }

        // The container is expanded when invoice rows exist and collapsed when there are none.
        int invoiceCount = this.getModel().getEntryRowCount("invoiceentry");
        AdvContainer invoiceHeadAdvCtn = (AdvContainer) this.getControl("invoice_entry_container");
        if (invoiceCount > 0) {
            invoiceHeadAdvCtn.setCollapse(false);
        } else {
            invoiceHeadAdvCtn.setCollapse(true);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);

        int[] rowIndexs = e.getRowIndexs();
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            // 移除时判断已经生成明细的, 不能移除
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection invoiceHeadEntryDOs = dataEntity
                    .getDynamicObjectCollection("invoiceentry");

            // An invoice head row counts as linked when some item row with a nonzero itementryid
            // points to it. Item rows whose itementryid is 0 do not block deletion.
            Set<Long> invoiceHeadWithExpenseItemIds = dataEntity.getDynamicObjectCollection("invoiceitementry")
                    .stream()
                    .filter(invoiceItem -> !Objects.equals(invoiceItem.getLong("itementryid"), 0L))
                    .map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid")).collect(Collectors.toSet());
            ArrayList<Object> notAllowDeleteInvoiceRowIndexs = Lists.newArrayList();
            for (int rowIndex : rowIndexs) {
                DynamicObject invoiceHeadDO = invoiceHeadEntryDOs.get(rowIndex);
                Object invoiceHeadId = invoiceHeadDO.getPkValue();

                boolean present = invoiceHeadWithExpenseItemIds.contains(invoiceHeadId);

                if (present) {
                    // Stores 1-based row numbers for the message. For example, if indexes 0 and 2
                    // are selected and only index 2 is linked, one entry, 3, is stored and shown
                    // as row 3.
                    notAllowDeleteInvoiceRowIndexs.add(rowIndex + 1);
                }
            }

            if (!notAllowDeleteInvoiceRowIndexs.isEmpty()) {
                // A single blocked row cancels the whole deletion, including selected rows that
                // are not linked.
                e.setCancel(true);
                String info = notAllowDeleteInvoiceRowIndexs.stream().map((i) -> {
                    return String.format(ResManager.loadKDString("第%1$s %2$s", "HandleInvoiceForSSCPluginV2_3",
                            "fi-er-formplugin", new Object[0]), i,
                            ResManager.loadKDString("行", "HandleInvoiceForSSCPluginV2_1",
                                    "fi-er-formplugin", new Object[0]));
                }).collect(Collectors.joining(","));

                this.getView().showMessage(String.format(ResManager.loadKDString(
                        "所选发票(%s)不是共享导入发票, 不能删除",
                        "HandleInvoiceForSSCPluginV2_2", "fi-er-formplugin", new Object[0]),
                        info));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();

        // In a development configuration, the import key skips the selection page and instead
        // processes what a serial-number query for the fixed value test returns. A parse failure
        // is only logged. The return stops the normal path from also running.
        if (ErStdConfig.isDev() && itemKey.equals(getCloseCallBackKey())) {
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                this.processInvoiceVO(invoiceVOs);
            } catch (InvoiceCloudException exception) {
                log.error(exception);
            }
            return;
        }

        // Outside that case, the key is matched ignoring case before the invoice selection page
        // opens.
        if (StringUtils.equalsIgnoreCase(itemKey, this.getCloseCallBackKey())) {
            this.showSelectedInvoicePage();
        }
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        // Serial numbers already on the page are passed to the duplicate-removal step so it can
        // drop invoices the form already holds.
        Set<String> serialNosFromPage = invoiceEntryDOs.stream()
                .map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
                .collect(Collectors.toSet());

        InvoiceContext invoiceContext = new InvoiceContext();
        // 初始化配置
        this.buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);

        // 处理流程
        IInvoiceService beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
        IInvoiceService removeDuplicateInvoiceService = this.getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);

        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(
                invoiceContext, this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(this.getInvoiceCurrency());
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(
                invoiceContext, isOrgOffset());
        IInvoiceService createInvoiceEntryServiceImpl = this.getCreateInvoiceService(invoiceContext);

        // All steps are built over the same InvoiceContext and run in list order: pre-import,
        // duplicate removal, pre-handling, copying VOs into entry objects with the invoice
        // currency, offset amounts, and entry creation. A null entry is skipped.
        List<IInvoiceService> services = new ArrayList<>(
                Arrays.asList(
                        beforeImportServiceImpl,
                        removeDuplicateInvoiceService,
                        addInvoiceItemService,
                        copyInvoiceVOToInvoiceEntryBOService,
                        offsetAmountInvoiceService,
                        createInvoiceEntryServiceImpl));

        for (IInvoiceService invoiceService : services) {
            if (invoiceService != null) {
                invoiceService.process();
            }
        }

        this.updateInvoiceValidateSummary();
    }

    /**
     * On this page the item entry key is empty, and the item collection, bill type and expense or
     * trip item service are returned as null.
     */
    @Override
    protected String getItemEntryEntityKey() {
        return "";
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        return null;
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return null;
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return null;
    }

    /**
     * Deleting invoices triggers no item adjustment or item deletion here, so both hooks are
     * empty.
     */
    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs) {
    }

    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {
    }

    @Override
    public boolean isPc() {
        return true;
    }

    @Override
    public String getCustomeEventName() {
        return "";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String name = e.getProperty().getName();
        if (StringUtils.equals(name, "offset_invoice")) {
            // 勾选抵扣时, 抵扣金额取发票税额, 否则为0
            int rowIndex = e.getChangeSet()[0].getRowIndex();

            Boolean isOffset = (Boolean) e.getChangeSet()[0].getNewValue();

            BigDecimal offsetAmount = BigDecimal.ZERO;
            if (isOffset) {
                offsetAmount = (BigDecimal) this.getModel().getValue("taxamount_invoice", rowIndex);
            }

            this.getModel().setValue("offsetamount", offsetAmount, rowIndex);
        }
    }

    @Override
    public void valiateAllInvoice() {
        // do nothing
    }

    @Override
    public void valiateSelectedInvocie() {
        // do nothing
    }
}
