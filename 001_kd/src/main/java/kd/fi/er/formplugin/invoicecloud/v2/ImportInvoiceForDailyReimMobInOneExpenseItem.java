/*
 * Imports invoices into the expense-item rows of a daily reimbursement bill on mobile, working as
 * a child page whose parent view holds the bill header and its invoice entries. The import buttons
 * open the mobile invoice page, and the close callback parses the JSON it returns and hands it to
 * handleXhInvoice. processInvoiceVO runs a fixed chain of invoice services to deduplicate,
 * convert, offset, map, merge and create entries. Changing the cost company switches invoice-cloud
 * handling on or off and recomputes item tax. A click on an invoice-number hyperlink gathers
 * serial numbers from several linking entries and shows them in the mini program. Company, cost
 * company and invoice data are read from the parent model when it is present.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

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

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryForMobServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;

/**
 * 一个按钮 导入所有发票 到 明细行 日常费用报销单 费用明细页签
 */
public class ImportInvoiceForDailyReimMobInOneExpenseItem extends AbstractImportInvoiceForReimMobPlugin implements HyperLinkClickListener {

    private static final Log log = LogFactory.getLog(ImportInvoiceForDailyReimMobInOneExpenseItem.class);

    /**
     * Key of the button that imports all chosen invoices into the current expense row; the card
     * entry control of the same key is removed when mobile import is off.
     */
    private static final String IMPORTINVOICEALLFORONE = "importinvoiceallforone";

    /**
     * Key of the merge-by-item button; it is also compared with the cached click key to choose how
     * invoices are merged and whether property changes are handled.
     */
    private static final String MERGEBYITEM = "importinvoicemergebyitem";

    /**
     * Runs the base binding first, then registers this plugin through
     * ShowInvoiceCloudPageUtil.registCheckback.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ShowInvoiceCloudPageUtil.registCheckback(this);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // While the cached click key equals the merge-by-item key, every property change is
        // ignored.
        String cacheKey = getMobClicKey();
        if (StringUtils.equals(cacheKey, MERGEBYITEM)) {
            return;
        }
        String name = e.getProperty().getName();
        // Only the first change in the change set is read, for both the new value and the row
        // index.
        Object newValue = e.getChangeSet()[0].getNewValue();
        IDataModel model = this.getModel();
        //改费用承担公司
        if (StringUtils.equals(name, "entrycostcompany")) {
            int rowIndex = e.getChangeSet()[0].getRowIndex();
            int tripEntryCount = model.getEntryRowCount("expenseentryentity");
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Object customIndex = customParams.get("index");
            // Example: custom param index 0 gives true; with no index, one expense row and a
            // change on row 0 it is also true; with index 2 it is false, so only the tax refresh
            // below runs.
            boolean isFirstTripEntry = Objects.equals(customIndex, 0) || (customIndex == null && tripEntryCount == 1 && rowIndex == 0);
            DynamicObject newCostCompanyDO = (DynamicObject) newValue;
            // Clearing the cost company returns at once, so neither the invoice-cloud switch nor
            // the tax refresh runs.
            if (newValue == null) {
                return;
            }

            if (newValue != null && isFirstTripEntry) {
                boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) newCostCompanyDO.getPkValue());
                // This line needs a parent view, because the invoice entries are counted on the
                // parent bill.
                int invoiceEntryCount = this.getView().getParentView().getModel().getEntryRowCount("invoiceentry");
                setInvoiceCloudEnable(invoiceIsEnabled);
                if (invoiceIsEnabled) {
                    //若改后启用发票云
                    processWhenInvoiceIsEnable();
                    updateInvoiceValidateInfo((Long) newCostCompanyDO.getPkValue());
                } else {
                    // Both branches disable invoice handling; the warning about clearing invoices
                    // is shown only when the parent bill already has invoice rows.
                    if (invoiceEntryCount > 0) {
                        //若发票分录存在， 则弹框提示 发票清除
                        this.getView().showMessage(ResManager.loadKDString("切换后的费用承担公司未启用发票云，即将清除单据上的发票相关信息。", "ImportInvoiceForDailyReimMobInOneExpenseItem_2", "fi-er-formplugin"));
                        processWhenInvoiceIsDisable();
                    } else {
                        //若改后未启用发票云
                        processWhenInvoiceIsDisable();
                    }
                }
            }
            DynamicObject bill = model.getDataEntity(true);
            // Builds a map from item entry id to invoice ids, first from this page and then from
            // the parent bill. For a key found in both, the parent's ids are added into this
            // page's set. Example: child {5:{1}} and parent {5:{2},7:{3}} give {5:{1,2},7:{3}}.
            Map<Long, Set<Long>> itemMapInvoice = InvoiceUtils.autoMapInvoiceMapingInfo(bill);
            if (this.getView().getParentView() != null) {
                Map<Long, Set<Long>> headItemMapInvoice = InvoiceUtils.autoMapInvoiceMapingInfo(this.getView().getParentView().getModel().getDataEntity(true));
                for (Map.Entry<Long, Set<Long>> entry : headItemMapInvoice.entrySet()) {
                    Set<Long> temp = itemMapInvoice.get(entry.getKey());
                    if (temp == null) {
                        itemMapInvoice.put(entry.getKey(), entry.getValue());
                    } else {
                        temp.addAll(entry.getValue());
                    }
                }
            }
            // Tax is refreshed only when at least one item-to-invoice mapping exists; each expense
            // row is refreshed using the non-offset tax setting of the new cost company.
            if (!itemMapInvoice.isEmpty()) {
                boolean isImportNonDeductionTaxAmount = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout((Long) newCostCompanyDO.getPkValue());
                DynamicObjectCollection coll = this.getModel().getEntryEntity("expenseentryentity");
                for (int i = 0; i < coll.size(); i++) {
                    InvoiceUtils.refreshItemTaxAndTaxAmount(getView(), coll.get(i), itemMapInvoice, isImportNonDeductionTaxAmount, 0, i);
                }
            }

        }


    }


    @Override
    protected void processWhenInvoiceIsEnable() {
        // The base enable handling runs before the visibility change, so the hiding below is
        // applied last.
        super.processWhenInvoiceIsEnable();
        // When invoice cloud is enabled but not for mobile, the import buttons and the invoice
        // number field are hidden. The button is also removed from the card entry.
        if (KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud() && !KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloudInMob()) {
            this.getView().setVisible(Boolean.FALSE, IMPORTINVOICEALLFORONE, MERGEBYITEM, "invoiceno_entry");
            CardEntry cardEntry = this.getControl("expenseentryentity");
            cardEntry.deleteControls(IMPORTINVOICEALLFORONE);
        }
    }

    /**
     * 明细分录实体key
     */
    @Override
    protected String getItemEntryEntityKey() {
        return "expenseentryentity";
    }

    /**
     * 获取所有明细行分录
     */
    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        IDataModel model = this.getModel();

        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection expenseEntryDOs = dataEntity.getDynamicObjectCollection("expenseentryentity");

        return expenseEntryDOs;
    }

    /**
     * 实例化反导的具体实现
     */
    @Override
    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, this.getModel());
    }

    /**
     * 映射明细与发票时使用的单据类型
     */
    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    /**
     * 创建明细行的服务
     */
    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        IDataModel model = this.getModel();
        IFormView pView = this.getView().getParentView();
        IDataModel pModel = pView.getModel();
        return new CreateExpenseItemEntryForMobServiceImpl(invoiceContext, model, pModel, this.getCurrItem(),isOrgOffset());
    }

    /**
     * 增量合并发票到当前明细行的服务
     */
    @Override
    public IncrementalServiceI getIncrementalService(InvoiceContext invoiceContext, int currIndex) {
        // The service is bound to the row index passed in and uses the invoice currency of this
        // page.
        IncrementalServiceI incrementalServiceImpl = new IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp(invoiceContext, this.getModel(), currIndex);
        incrementalServiceImpl.setInvoiceCurrencyId(getInvoiceCurrency());
        return incrementalServiceImpl;
    }

    /**
     * On this page the hook does nothing when invoices are deleted.
     */
    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs) {
    }

    /**
     * On this page no item rows are deleted by entry id.
     */
    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {

    }

    /*
    当前场景  不需要closecallback
     */
    @Override
    protected String getCloseCallBackKey() {
        return "";
    }

    /**
     * On this page the invoice-list hook does nothing; invoice lists are shown through the
     * hyperlink handler instead.
     */
    @Override
    public void showInvoiceList(List<String> serialNos) {

    }

    /**
     * Marks this plugin as the mobile variant.
     */
    @Override
    public boolean isPc() {
        return false;
    }

    /**
     * 无后台模式下 返回发票信息时的自定义事件
     */
    @Override
    public String getCustomeEventName() {
        return "alreadyBackFromInvoiceCloud";
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {

        // Takes the invoices returned from the invoice page and runs them through the service
        // chain against this page's model and the parent bill. A parent view is required.
        IDataModel model = this.getModel();
        IFormView pView = this.getView().getParentView();
        IDataModel pModel = pView.getModel();

        //收集页面上已有发票的序列号，用于去重
        DynamicObjectCollection pInvoiceEntryDOs = pModel.getEntryEntity("invoiceentry");
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        // Serial numbers already on this page and on the parent bill are pooled, so an invoice
        // present on either one is treated as a duplicate.
        Set<String> serialNosFromPage = Sets.newHashSet();
        serialNosFromPage.addAll(invoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet()));
        serialNosFromPage.addAll(pInvoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet()));


        InvoiceContext invoiceContext = new InvoiceContext();
        // The configuration is filled into the context before any service is built or run, because
        // every service shares this context.
        this.buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);

        //去重
        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        //发票预处理
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);
        //创建发票实体填充
        IInvoiceService copyInvoiceVOToInvoiceEntryBOServiceImpl = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOServiceImpl).setInvoiceCurrencyId(getInvoiceCurrency());
        //抵扣金额处理
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());
        //明细行维护发票部分
        IInvoiceService mappingExpenseOrTripItemInvoiceService = new MappingItemWithOrgInvoiceServiceImp(invoiceContext, getBillType(), pModel.getDataEntity(true));

        // The current row is read once before any service runs; the same index goes to the
        // incremental service and to the final setModelValue.
        int currIndex = model.getEntryCurrentRowIndex("expenseentryentity");
        //合并发票
        IInvoiceService mergeInvoiceServiceImpl = this.getMergeService(invoiceContext);
        IncrementalServiceI incrementalServiceImpl = this.getIncrementalService(invoiceContext, currIndex);

        //创建发票分录
        IInvoiceService createInvoiceEntryServiceImpl = this.getCreateInvoiceService(invoiceContext);
        //创建明细行
        IInvoiceService createExpenseOrTripItemService = this.getCreateExpenseOrTripItemService(invoiceContext);

        // The list order is the processing order: deduplication first, then conversion, offset,
        // mapping and merging, and entry creation last.
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(
                removeDuplicateInvoiceService,
                addInvoiceItemService,
                copyInvoiceVOToInvoiceEntryBOServiceImpl,
                offsetAmountInvoiceService,
                mappingExpenseOrTripItemInvoiceService,
                mergeInvoiceServiceImpl,
                incrementalServiceImpl,
                createInvoiceEntryServiceImpl,
                createExpenseOrTripItemService
        ));

        //服务处理
        for (IInvoiceService invoiceService : services) {
            // Skips any slot whose service getter returned null.
            if (invoiceService != null) {
                invoiceService.process();
            }
        }
        this.getMobClicKey();
        // The index custom param is the parent row this page was opened for; it is passed as null
        // when the page was opened without one.
        Object indexObj = this.getView().getFormShowParameter().getCustomParam("index");
        InvoiceOffsetUtils.setModelValue(model, pModel,
                BillExpenseInfoFildKeyType.DailyReimburse, currIndex, indexObj == null ? null : (Integer) indexObj, 0);
    }

    /**
     * Example: with cached key importinvoicemergebyitem, the invoices are merged into the selected
     * item through MergeInvoiceServiceImpl. With any other key, including none, they are merged
     * into a single item whose id comes from currentItemId.
     */
    private IInvoiceService getMergeService(InvoiceContext invoiceContext) {
        String cacheKey = getMobClicKey();
        //选中一个明细后点击 合并到明细
        if (StringUtils.equals(cacheKey, MERGEBYITEM)) {
            MergeInvoiceServiceImpl service = new MergeInvoiceServiceImpl(invoiceContext, this.getView().getEntityId());
            service.setImportNonDeductionTaxAmount(this.isNonOffsetImportTaxAmout());
            service.setCurSelectedItem(getCurrItem());
            return service;
        } else {
            MergeInvoicesInOneServiceImpl service = new MergeInvoicesInOneServiceImpl(invoiceContext, currentItemId());
            service.setImportNonDeductionTaxAmount(this.isNonOffsetImportTaxAmout());
            return service;
        }

    }

    private DynamicObject getCurrItem() {
        // Requires a current row. A fresh id is generated on every call but is only used when the
        // row's primary key is 0. It is then written both to the entity and through the model, so
        // the page shows it too.
        int currntIndex = this.getModel().getEntryCurrentRowIndex("expenseentryentity");
        DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        DynamicObject item = entry.get(currntIndex);
        Long entryId = ORM.create().genLongId(this.getView().getEntityId());
        if (((Long) item.getPkValue()) == 0L) {
            item.set("id", entryId);
            this.getModel().setValue("id", entryId, currntIndex);
        }
        return entry.get(currntIndex);
    }

    private void deleteDefaultEntry() {
        IDataModel dataModel = this.getModel();
        int expenseItemEntryCount = dataModel.getEntryRowCount("expenseentryentity");
        // Walks backwards so that deleting a row does not shift the indexes still to be visited.
        for (int rowIndex = expenseItemEntryCount - 1; rowIndex >= 0; rowIndex--) {
            String itemfrom = "";
            // When the model has no itemfrom property, the row origin is taken as the empty
            // string.
            if (dataModel.getProperty("itemfrom") != null) {
                itemfrom = (String) dataModel.getValue("itemfrom", rowIndex);
            }
            BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount", rowIndex);
            // Deletes rows not created from invoice cloud whose amount is null or below 1e-8 in
            // absolute value. Example: rows [manual 0, invoice-cloud 0, manual 12.5] lose only the
            // first row.
            if (!StringUtils.equals(itemfrom, ItemFrom.InvoiceCloud.getValue()) &&
                    (expenseAmount == null || expenseAmount.abs().compareTo(BigDecimal.valueOf(0.00000001)) < 0)) {
                dataModel.deleteEntryRow("expenseentryentity", rowIndex);
            }
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The hyperlink listener is added only when the expense entry control exists on this form.
        if (this.getControl("expenseentryentity") != null) {
            ((EntryGrid) this.getControl("expenseentryentity")).addHyperClickListener(this);
        }
        addClickListeners(IMPORTINVOICEALLFORONE, "invoicenolabel", MERGEBYITEM);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control ctl = (Control) source;
            String key = ctl.getKey();
            // The literal is the same key as IMPORTINVOICEALLFORONE; both buttons start the same
            // import.
            if (StringUtils.equals(key, "importinvoiceallforone") || StringUtils.equals(key, MERGEBYITEM)) {
                //开始拉起手机端的发票获取页面
                this.importInvoice();
                // The clicked key is recorded after the import page is requested. getMergeService
                // and propertyChanged compare getMobClicKey against MERGEBYITEM.
                this.setMobClicKey(key);
            }
        }
    }


    @Override
    protected DynamicObject getSelectedItem() {
        EntryGrid expenseEntryGrid = (EntryGrid) this.getView().getControl("expenseentryentity");
        int[] selectRows = expenseEntryGrid.getSelectRows();

        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("expenseentryentity");
        DynamicObject curSelectedItem = null;
        // Prefers the first selected grid row, then the current row, and returns null when neither
        // exists. Example: selection [3,1] gives row 3.
        if (selectRows != null && selectRows.length > 0 && selectRows[0] >= 0) {
            curSelectedItem = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(selectRows[0]);
        } else if (currentRowIndex != -1) {
            curSelectedItem = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity").get(currentRowIndex);
        }
        return curSelectedItem;
    }

    /**
     * 获取当前的点击状态
     */
    @Override
    protected String getMobClicKey() {
        // Reads the page cache entry clickkey; the result is null when nothing has been stored.
        return getPageCache().get("clickkey");
    }

    /**
     * Reads automapinvoice from the parent bill and falls back to true when there is no view or no
     * parent view.
     */
    protected Boolean isAutoMapInvoice() {
        IFormView view = this.getView();
        if (view != null) {
            IFormView pView = view.getParentView();
            if (pView != null) {
                return pView.getModel().getDataEntity(true).getBoolean("automapinvoice");
            }
        }
        return Boolean.TRUE;
    }

    private void importInvoice() {
        // 获取 costcompany 表头字段
        IFormView pView = this.getView().getParentView();
        IDataModel pModel = pView.getModel();
        long orgid = 0;
        // The organisation is the parent's cost company; when that field is empty, the
        // organisation of the current request is used instead.
        Object org = pModel.getValue("costcompany");
        if (org == null) {
            RequestContext requestContext = RequestContext.get();
            orgid = requestContext.getOrgId();
        } else {
            orgid = ((DynamicObject) org).getLong("id");
        }
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgid);

        // Import stops with a tip when the organisation has no invoice-cloud configuration or its
        // firm name is blank; nothing is opened in either case.
        if (config == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护组织的发票云配置", "ImportInvoiceForDailyReimMobInOneExpenseItem_0", "fi-er-formplugin"));
            return;
        }

        String firmName = config.getFirmname();
        if (StringUtils.isBlank(firmName)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能。", "ImportInvoiceForDailyReimMobInOneExpenseItem_3", "fi-er-formplugin"));
            return;
        }

        log.info("打开小程序，选择发票");
        DynamicObject dataEntity = pModel.getDataEntity();
        Long billId = (Long) dataEntity.getPkValue();
        // When the parent bill has no id yet, a new id is generated from this page's entity type
        // and written into this page's id field before the request is built.
        if (billId == null || Objects.equals(billId, 0L)) {
            billId = ORM.create().genLongId(this.getModel().getDataEntityType());
            this.getModel().setValue("id", billId);
        }
        ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
        importRequestParam.setBillId(String.valueOf(billId));
        importRequestParam.setInvoiceCompanyId(orgid);
        importRequestParam.setTaxRegNum(config.getTaxRegnum());

        IFormView view = this.getView();
        // The entity name sent is the parent's when a parent view exists, otherwise this page's.
        if (this.getView().getParentView() != null) {
            view = view.getParentView();
        }
        importRequestParam.setEntityName(view.getEntityId());
        // The close callback id must match the one checked in closedCallBack, or the returned
        // invoices are never processed.
        InvoiceService.getInstanceService().showImportInvoicePageInMob(this, pModel, new CloseCallBack(this, "IMPORT_INVOICE_IN_MOB"), importRequestParam);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Only the IMPORT_INVOICE_IN_MOB callback is handled; any other action id does nothing.
        String actionId = event.getActionId();
        if (Objects.equals(actionId, "IMPORT_INVOICE_IN_MOB")) {
            Object returnData = event.getReturnData();
            log.info("发票导入返回数据类型： " + (returnData == null ? null : returnData.getClass().getName()));
            if (returnData instanceof JSONObject) {
                JSONObject importInvoiceReturnData = (JSONObject) returnData;
                log.info("发票导入返回数据： " + importInvoiceReturnData.toJSONString());
                // The JSON is serialised again and parsed into the typed invoice object.
                SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(), SimpleXhInvoiceVO.class);
                // Invoices are handled only when invoice data is non-empty. On failure, the
                // delete-page rule runs and the method returns without saving attachments.
                // Otherwise attachments are saved even when no invoices came back.
                if (simpleXhInvoiceVO.getInvoiceData() != null && simpleXhInvoiceVO.getInvoiceData().isEmpty() == false) {
                    boolean result = handleXhInvoice(this, simpleXhInvoiceVO, this.getView().getParentView().getModel());
                    if (!result) {
                        //小程序 导入发票出现了异常， 手动清除掉这个
                        invoiceDeletePageRule(isDeleting());
                        return;
                    }
                }
                saveAttachment(this.getView(), simpleXhInvoiceVO.getAttachData());
            } else {
                // Non-JSON return data goes to mobTest only when both the intranet flag and the
                // mobile simulator setting are on.
                if (ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()) {
                    mobTest(returnData);
                }
            }
            // Runs on every path that reaches the end of the method, including the one where no
            // invoice data was returned.
            invoiceDeletePageRule(isDeleting());
        }
    }

    /**
     * 返回明细id，没有时生成一个
     */
    protected Long currentItemId() {
        // Returns 0 when there is no valid current row. When the current row's id is null or 0, a
        // new id is generated and set on the entity only, unlike getCurrItem, which also writes it
        // through the model.
        int currntIndex = this.getModel().getEntryCurrentRowIndex("expenseentryentity");
        DynamicObjectCollection entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        Long id = 0L;
        if (entry.size() > currntIndex && currntIndex > -1) {
            id = (Long) entry.get(currntIndex).getPkValue();
            if (id == null || id == 0) {
                id = ORM.create().genLongId(this.getView().getEntityId());
                entry.get(currntIndex).set("id", id);
            }
        }
        return id;
    }

    @Override
    protected long billCompany4Mob() {
        IFormView view = this.getView();
        IFormView pView = view.getParentView();
        // Stays 0 when there is no parent view or the parent entity has no company property.
        long companyid = 0;
        if (pView != null) {
            IDataModel model = pView.getModel();
            if (model.getDataEntityType().getProperty("company") != null) {
                companyid = ErCommonUtils.getPk(model.getValue("company"));
            }
        }
        return companyid;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        IFormView view = this.getView();
        IFormView pView = view.getParentView();
        //存在父页面时 取父页面上的公司
        if (pView != null) {
            IDataModel model = pView.getModel();
            if (model.getDataEntityType().getProperty("company") != null) {
                return (DynamicObject) model.getValue("company");
            }
        }
        return dataEntity.getDynamicObject("company");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        int rowIndex = event.getRowIndex();
        // Only hyperlinks on invoiceno_entry are handled; other hyperlink fields are ignored.
        if (StringUtils.equals(fieldName, "invoiceno_entry")) {
            showInvoiceListInMiniProg(rowIndex);
        }
    }

    private void showInvoiceListInMiniProg(int rowCurrIndex) {
        List<String> serialNos = new ArrayList<>();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Integer rowIndex = (Integer) formShowParameter.getCustomParam("index");
        IDataModel model = this.getView().getModel();
        IDataModel showInvoiceModel = model;
        // The parent bill is searched only when the page was opened with an index and the clicked
        // row is row 0. In that case the parent model is the one passed on when the list is shown.
        if (rowIndex != null && rowCurrIndex == 0) {
            IDataModel pModel = this.getView().getParentView().getModel();
            showInvoiceModel = pModel;
            DynamicObject pDataEntity = pModel.getDataEntity(true);
            DynamicObjectCollection expenseItemEntryDOs = pDataEntity.getDynamicObjectCollection("expenseentryentity");
            DynamicObjectCollection invoiceHeadEntryDOs = pDataEntity.getDynamicObjectCollection("invoiceentry");
            DynamicObjectCollection invoiceItemEntryDOs = pDataEntity.getDynamicObjectCollection("invoiceitementry");

            // An index outside the parent's expense rows skips every parent lookup, but the parent
            // model is still used for display.
            if (rowIndex > -1 && rowIndex < expenseItemEntryDOs.size()) {
                DynamicObject expenseItemEntryDO = expenseItemEntryDOs.get(rowIndex);
                Long itemEntryID = (Long) expenseItemEntryDO.getPkValue();

                //取出对应的明细行下的发票信息
                Set<Long> invoiceHeadEntryIds = invoiceItemEntryDOs.stream().
                        filter(invoiceItem -> Objects.equals(invoiceItem.getLong("itementryid"), itemEntryID)).
                        map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid")).collect(Collectors.toSet());
                serialNos.addAll(invoiceHeadEntryDOs.stream().filter(invoiceHead -> invoiceHeadEntryIds.contains(invoiceHead.getPkValue())).
                        map(invoiceHead -> invoiceHead.getString("serialno")).collect(Collectors.toList()));

                //取到当前点击的明细
                String rawInvoiceNo = expenseItemEntryDO.getString("invoiceno_entry");
                String rawInvoiceCode = expenseItemEntryDO.getString("invoicelink");
                if (StringUtils.isNotEmpty(rawInvoiceNo) && StringUtils.isNotEmpty(rawInvoiceCode)) {
                    // Example: invoice numbers "A,B" give the set {A,B}, and the raw string "A,B"
                    // is added to it as well.
                    Set<String> invoiceNos = Arrays.stream(rawInvoiceNo.split(",")).collect(Collectors.toSet());
                    Set<String> invoiceCodes = Arrays.stream(rawInvoiceCode.split(",")).collect(Collectors.toSet());

                    invoiceNos.add(rawInvoiceNo);
                    invoiceCodes.add(rawInvoiceCode);
                    //从合并分录中取
                    List<String> serialNosFromInvoiceMergeEntry = getSerialNosByInvoiceNoAndCode(invoiceNos, invoiceCodes);
                    serialNos.addAll(serialNosFromInvoiceMergeEntry);
                }

                //从发票计算关联关系查找
                Set<Long> invoiceEntryIds = pDataEntity.getDynamicObjectCollection("invoiceandexpense").stream().
                        filter(entry -> Objects.equals(entry.getLong("expenseentryid"), itemEntryID)).
                        map(entry -> entry.getLong("invoiceentryid")).collect(Collectors.toSet());

                List<String> mapSerialNos = invoiceHeadEntryDOs.stream().
                        filter(entry -> invoiceEntryIds.contains(entry.getPkValue())).
                        map(entry -> entry.getString("serialno")).collect(Collectors.toList());

                serialNos.addAll(mapSerialNos);
            }

        }

        // Despite its name, this entity is this page's own data, not the parent's.
        DynamicObject pDataEntity = model.getDataEntity(true);
        DynamicObjectCollection expenseItemEntryDOs = pDataEntity.getDynamicObjectCollection("expenseentryentity");
        DynamicObjectCollection invoiceHeadEntryDOs = pDataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntryDOs = pDataEntity.getDynamicObjectCollection("invoiceitementry");

        // The clicked row index must lie within this page's expense rows.
        DynamicObject expenseItemEntryDO = expenseItemEntryDOs.get(rowCurrIndex);
        Long itemEntryID = (Long) expenseItemEntryDO.getPkValue();

        //取出对应的明细行下的发票信息
        Set<Long> invoiceHeadEntryIds = invoiceItemEntryDOs.stream().
                filter(invoiceItem -> Objects.equals(invoiceItem.getLong("itementryid"), itemEntryID)).
                map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid")).collect(Collectors.toSet());
        serialNos.addAll(invoiceHeadEntryDOs.stream().filter(invoiceHead -> invoiceHeadEntryIds.contains(invoiceHead.getPkValue())).
                map(invoiceHead -> invoiceHead.getString("serialno")).collect(Collectors.toList()));

        log.info("点击发票超链接，serialno: " + serialNos);
        // The cost company is taken from getCostCompanyDO, so this page's own value comes before
        // the parent's.
        ShowInvoiceCloudPageUtil.showInvoiceListInMiniProgram(this, ErCommonUtils.getPk(getCostCompanyDO()), serialNos, showInvoiceModel);
    }

    @Override
    protected DynamicObject getCostCompanyDO() {
        IDataModel model = getModel();
        // Uses this page's cost company when the property exists and has a value, then the
        // parent's under the same test, and otherwise returns null.
        if (model.getProperty("costcompany") != null && model.getValue("costcompany") != null) {
            return (DynamicObject) model.getValue("costcompany");
        }
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            if (parentView.getModel().getProperty("costcompany") != null && parentView.getModel().getValue("costcompany") != null) {
                return (DynamicObject) parentView.getModel().getValue("costcompany");
            }
        }
        return null;
    }
}
