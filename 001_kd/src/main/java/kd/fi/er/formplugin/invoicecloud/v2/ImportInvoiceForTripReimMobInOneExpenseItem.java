/*
 * Drives a mobile sub-form that edits one expense row of the current trip row on a trip
 * reimbursement bill, through three view levels: this form, its parent (holding tripentry,
 * invoiceentry and invoiceitementry) and the bill head above that (holding company and
 * costcompany). Clicking either import button opens the invoice import page via InvoiceService.
 * The button's key is stored so getMergeInvoiceService can later pick per-item merging or merging
 * into one invoice. closedCallBack parses the returned JSON and passes it on; processInvoiceVO
 * runs a fixed chain of services that all share one InvoiceContext. refreshSingle then recomputes
 * the row's offset, deductible tax and special-invoice fields from the parent entries and from
 * page-cache JSON stored under "invoiceentry" and "invoiceitementry" plus the row id.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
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
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateTripItemEntryServiceImplForMob;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpForTripMob;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 移动端点击费用项目单行,在发票云页面进行导入
 */
public class ImportInvoiceForTripReimMobInOneExpenseItem extends AbstractImportInvoiceForReimMobPlugin {

    /**
     * Key of the mobile button that imports invoices merged into one for the current row; any
     * stored click key other than MERGEBYITEM, including none, leads to this merge mode.
     */
    private static final String IMPORTINVOICEALLFORONE = "importinvoiceallforone";
    private static final Log log = LogFactory.getLog(ImportInvoiceForDailyReimMobInOneExpenseItem.class);

    /**
     * Key of the mobile button that imports invoices merged by item; only when the stored click
     * key equals this is MergeInvoiceServiceImpl used.
     */
    private static final String MERGEBYITEM = "importinvoicemergebyitem";

    @Override
    protected String getItemEntryEntityKey() {
        return "entryentity";
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {

        // Reads from the parent view: the expense rows under the focused trip row. With no focused
        // row (index -1) it falls back to row 0, so at least one trip row must exist.
        IFormView pView = getView().getParentView();
        IDataModel model = pView.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        DynamicObjectCollection tripEntryDOs = dataEntity.getDynamicObjectCollection("tripentry");
        int tripIndex = model.getEntryCurrentRowIndex("tripentry");
        if (tripIndex == -1) {
            tripIndex = 0;
        }

        DynamicObjectCollection expenseEntryDOs =
                tripEntryDOs.get(tripIndex).getDynamicObjectCollection("entryentity");
        return expenseEntryDOs;
    }

    @Override
    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext)
    {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext,getModel());
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext){
        return new CreateTripItemEntryServiceImplForMob(invoiceContext, getModel(), isOrgOffset());
    }

    @Override
    public IncrementalServiceI getIncrementalService(InvoiceContext invoiceContext, int curIndex){
        // Builds the mobile incremental merge service on this form's model and gives it the
        // invoice currency before returning it.
        IncrementalServiceI incrementServiceImpl = new IncrementalMergeExpenseOrTripItemInvoiceForMobServiceImp(invoiceContext, getModel(), true);
        incrementServiceImpl.setInvoiceCurrencyId(getInvoiceCurrency());
        return incrementServiceImpl;
    }

    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs){

    }

    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {

    }

    @Override
    protected String getCloseCallBackKey() {
        return null;
    }

    @Override
    public void showInvoiceList(List<String> serialNos){

    }

    @Override
    public boolean isPc() {
        return false;
    }

    @Override
    public String getCustomeEventName() {
        return "alreadyBackFromInvoiceCloud";
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Changing the expense item reruns refreshSingle, so the offset, deductible tax and
        // special-invoice fields follow the new item's isoffset setting.
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if(StringUtils.equals(name, "expenseitem")){
            refreshSingle(-1);
        }
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs){

        IFormView view = getView();
        IFormView pView = view.getParentView();
        // headModel starts as this form's model and is replaced by the bill head's model
        // (grandparent view) when both levels exist. The mapping service below reads the head's
        // data.
        IDataModel headModel = view.getModel();


        if(pView != null){
            IFormView headView = pView.getParentView();
            if(headView != null){
                headModel = headView.getModel();
            }
        }

        IDataModel model = view.getModel();


        // Stays -1 without a parent view. Otherwise the show parameter must carry an "index"
        // custom param, or the parse below fails.
        int index = -1 ;

        // 单据的发票流水
        Set<String> serialNosFromPage = Sets.newHashSet();
        // Serial numbers of every invoice already on the bill plus those cached for this row feed
        // the duplicate-removal service, so invoices imported again are dropped before any entries
        // are built.
        if(pView != null){
            serialNosFromPage.addAll(getBillInvoiceSerialNos(pView));
            index = Integer.parseInt(getView().getFormShowParameter().getCustomParam("index").toString());
        }
        // 页面缓存中的发票流水
        serialNosFromPage.addAll(getSerialNosToCache());
        // Every service below gets this same context; each process() reads what the earlier
        // services left in it and adds its own results.
        InvoiceContext invoiceContext = new InvoiceContext();
        buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);
        //流水去重
        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext,serialNosFromPage);
        //预处理发票业务数据
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);

        //创建一个VO转发票单的 service
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());

        //处理发票抵扣金额
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());

        //合并发票
        IInvoiceService mergeInvoiceServiceImpl = getMergeInvoiceService(invoiceContext);

        //增量导入
        IInvoiceService incrementServiceImpl = getIncrementalService(invoiceContext, index);
        // 创建发票单行（发票头）
        CreateInvoiceEntryServiceImpForTripMob createInvoiceEntryService = new CreateInvoiceEntryServiceImpForTripMob(invoiceContext, currentItemId(), this);

        // 创建日常费用单的费用项目明细行 or 商旅单的报销明细行发票项目明细行
        IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);

        // Order matters: dedupe, pre-handle, convert VOs to entry BOs, compute offset amounts,
        // then (with a head model) map items, merge, apply incremental import, create invoice head
        // rows and finally create item rows. Each step works on the output of the one before.
        List<IInvoiceService>  services = new ArrayList<IInvoiceService>(Arrays.asList(removeDuplicateInvoiceService, addInvoiceItemService, copyInvoiceVOToInvoiceEntryBOService,
                offsetAmountInvoiceService));

        if(headModel != null) {
            // 发票映射支出项目业务处理
            IInvoiceService mappingExpenseOrTripItemInvoiceService = new MappingItemWithOrgInvoiceServiceImp(invoiceContext,getBillType(), Objects.requireNonNull(headModel).getDataEntity(true));
            services.add(mappingExpenseOrTripItemInvoiceService);
        }

        services.add(mergeInvoiceServiceImpl);
        services.add(incrementServiceImpl);
        services.add(createInvoiceEntryService);
        services.add(createExpenseOrTripItemService);

        // Null entries are skipped, so a getter that returns no service just drops that step.
        for(IInvoiceService invoiceService : services){
            if(invoiceService != null) {
                invoiceService.process();
            }
        }
        // Runs after all services so the flags and the invoice-number label reflect the entries
        // just created.
        refreshSingle(index);
        refreshInvoicNoLbl(getView());

    }

    @Override
    public IInvoiceService getMergeInvoiceService(InvoiceContext invoiceContext) {
        // Example: stored key "importinvoicemergebyitem" gives per-item merging;
        // "importinvoiceallforone" or no key falls through to merging everything into one invoice
        // tied to currentItemId().
        String cacheKey = getMobClicKey();
        if(StringUtils.equals(cacheKey, MERGEBYITEM)){
            MergeInvoiceServiceImpl service = new MergeInvoiceServiceImpl(invoiceContext, getView().getEntityId());
            service.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
            return service;
        }

        // 合并成一张
        MergeInvoicesInOneServiceImpl service = new MergeInvoicesInOneServiceImpl(invoiceContext, currentItemId());
        service.setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
        return service;

    }

    /**
     * Rows whose itemfrom is the trip-business value return at once and keep their fields. Other
     * rows get offset, deductibletax and isvactax recomputed from the invoices linked to the
     * current row; the index argument is not read.
     */
    protected void refreshSingle(int index){
        IDataModel model = getModel();
        DynamicObject expense = (DynamicObject)model.getValue("expenseitem");
        if(ItemFrom.TripBusiness.getValue().equals(model.getValue("itemfrom"))){
            log.info("商旅不走这段逻辑");
            return;
        }

        // invoiceIds collects the ids of invoice head entries on the parent bill whose item entry
        // points at the current row's id.
        IFormView pView = getView().getParentView();
        IDataModel pModel = pView.getModel();

        // 当前费用行关联的发票头分录id
        Set<Long> invoiceIds = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceitementry").stream()
                .filter(invoiceItem -> Objects.equals(currentItemId(), invoiceItem.getLong("itementryid")))
                .map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid"))
                .collect(Collectors.toSet());

        // The cache holds JSON arrays keyed by entry type plus the row id. Either parsed list may
        // be null, and each use below checks for that.
        IPageCache pageCache = getPageCache();
        String invoiceEntry = pageCache.get("invoiceentry"+currentItemId());
        List<InvoiceEntryBO> invoiceEntryBOs = JSONArray.parseArray(invoiceEntry, InvoiceEntryBO.class);

        String invoiceItemEntry = pageCache.get("invoiceitementry"+currentItemId());
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = JSONArray.parseArray(invoiceItemEntry, InvoiceItemEntryBO.class);

        // Adds head ids from cached item BOs that belong to the current row; cached items without
        // an expense BO are skipped.
        if(invoiceItemEntryBOs != null) {
            invoiceIds.addAll(
                    invoiceItemEntryBOs.stream()
                            .filter(invoiceItem -> invoiceItem.getExpenseEntryBO() !=null && Objects.equals(currentItemId(), invoiceItem.getExpenseEntryBO().getEntryId()))
                            .map(invoiceItem -> invoiceItem.getInvoiceEntryBO().getEntryId())
                            .collect(Collectors.toSet())
            );
        }
        // Company and the taxpayer deduction flag come from the bill head (grandparent view), so
        // the head's company must be set.
        long companyId = (Long)((DynamicObject)pView.getParentView().getModel().getValue("company")).getPkValue();
        boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(pView.getParentView().getModel());

        boolean isSpecialInvoice = false;
        boolean isOffset = false;
        // With no linked invoices, the offset comes only from the company's manual-add-offset
        // parameter and the item's isoffset flag, and the row is never marked special.
        if(invoiceIds.isEmpty()){
            if(expense != null) {
                isOffset = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
                isOffset = isOffset && expense.getBoolean("isoffset");
            }
        }else {
            if(invoiceEntryBOs != null) {
                // Special only if every cached invoice has one of the two listed types. An empty
                // cached list counts as true here.
                isSpecialInvoice = invoiceEntryBOs.stream().allMatch(item -> Objects.equals(item.getInvoiceType(), InvoiceTypeEnum.key_4.getValue())
                        || Objects.equals(item.getInvoiceType(), InvoiceTypeEnum.key_2.getValue()));
            }
            if(invoiceItemEntryBOs != null) {
                isOffset = invoiceItemEntryBOs.stream().anyMatch(item -> item.getIsOffset());
            }


            // Saved invoice entries linked to the row are checked the same way. If none match, the
            // cache-based values stand unchanged.
            DynamicObjectCollection invoiceEntrys = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceentry");
            List<DynamicObject> currentList = invoiceEntrys.stream().filter(item -> invoiceIds.contains(item.getPkValue())).collect(Collectors.toList());
            if (!currentList.isEmpty()) {
                DynamicObjectCollection invoiceItemEntrys = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceitementry");
                List<DynamicObject> itemList = invoiceItemEntrys.stream().filter(item -> invoiceIds.contains(item.get("invoiceheadentryid"))).collect(Collectors.toList());
                boolean isSpecialInvoiceEntry = currentList.stream().allMatch(item -> Objects.equals(item.getString("invoicetype"), InvoiceTypeEnum.key_4.getValue())
                        || Objects.equals(item.getString("invoicetype"), InvoiceTypeEnum.key_2.getValue()));
                boolean isOffsetEntry = itemList.stream().anyMatch(item -> item.getBoolean("invoiceitemoffset"));

                // With no cached data at all, the saved entries decide alone; otherwise both
                // sources must agree that every invoice is special.
                if(invoiceEntryBOs == null && invoiceItemEntryBOs == null){
                    isSpecialInvoice = isSpecialInvoiceEntry;
                }else {
                    isSpecialInvoice = isSpecialInvoiceEntry && isSpecialInvoice;
                }

                // Offset holds if any cached or any saved invoice item is marked offset.
                isOffset = isOffset || isOffsetEntry;
            }
        }

        if(expense != null) {
            // Final gate: the org must be able to deduct and the item must allow offset. Example:
            // a cached item marked offset with the org unable to deduct gives offset false and
            // deductibletax zero.
            isOffset = isOffset && isOrgOffset && expense.getBoolean("isoffset");
        }

        model.setValue("offset", isOffset);
        // Deductible tax equals the row's taxamount only when offset holds, else zero.
        BigDecimal deductibletax = BigDecimal.ZERO;
        if(isOffset){
            deductibletax = (BigDecimal)model.getValue("taxamount");
        }
        model.setValue("deductibletax", deductibletax);
        model.setValue("isvactax", isSpecialInvoice);

    }

    /**
     * Copies invoiceno_entry from the given view to its label when both the value and the label
     * exist.
     */
    protected void refreshInvoicNoLbl(IFormView view){
        Object invoiceno = view.getModel().getValue("invoiceno_entry");
        if(invoiceno != null && view.getControl("invoicenolabel") != null){
            ((Label)view.getControl("invoicenolabel")).setText(invoiceno.toString());
        }
    }

    /**
     * Uses the auto-mapping from InvoiceUtils (item id to invoice entry ids) on the given view's
     * entity. It returns the serial numbers of mapped invoice entries, or an empty list when the
     * current row has no mapping.
     */
    protected List<String> getSerialNos(IFormView view ){
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        long itemId = currentItemId();
        // 取出自动匹配的Map
        Map<Long, Set<Long>> itemInvoiceMap = InvoiceUtils.autoMapInvoiceMapingInfo(dataEntity);


        Set<Long> invoiceIds = itemInvoiceMap.get(itemId);
        if(invoiceIds == null || invoiceIds.isEmpty()){
            return Collections.emptyList();
        }

        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        // 先把DO数据给加进去
        List<String> serialNosFromPage = invoiceEntryDOs.stream()
                .filter(invoiceEntryDO -> invoiceIds.contains(ErCommonUtils.getPk(invoiceEntryDO)))
                .map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
                .collect(Collectors.toList());
        return serialNosFromPage;
    }


    /**
     * Returns all serial numbers on the given view's invoiceentry. The set form drops duplicates,
     * and processInvoiceVO uses it for de-duplication.
     */
    private Set<String> getBillInvoiceSerialNos(IFormView view ){
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        Set<String> serialNosFromPage = invoiceEntryDOs.stream()
                .map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
                .collect(Collectors.toSet());
        return serialNosFromPage;
    }

    /**
     * Returns serial numbers of invoices cached for the current row; a blank or missing cache
     * entry gives an empty list.
     */
    protected List<String> getSerialNosToCache(){
        List<String> serialNosFromPage = new ArrayList<>();
        Long expenseId = currentItemId();
        IPageCache pageCache = getPageCache();
        String invoiceEntry = pageCache.get("invoiceentry"+expenseId);
        if(StringUtils.isNotBlank(invoiceEntry)){
            List<InvoiceEntryBO> invoiceEntryBOs = JSONArray.parseArray(invoiceEntry, InvoiceEntryBO.class);
            serialNosFromPage.addAll(invoiceEntryBOs.stream().map(item -> item.getSerialNo()).collect(Collectors.toList()));
        }

        return serialNosFromPage;
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers clicks for both import buttons and for the invoice-number label that opens the
        // invoice list.
        addClickListeners(new String[]{IMPORTINVOICEALLFORONE, "invoicenolabel", MERGEBYITEM});
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control ctl = (Control)source;
            String key = ctl.getKey();
            // 移动端导入发票
            if(StringUtils.equals(key, IMPORTINVOICEALLFORONE) || StringUtils.equals(key, MERGEBYITEM)){
                // Opens the import page first, then stores which button was pressed. The stored
                // key is read by getMergeInvoiceService when the imported invoices are processed.
                importInvoice();

                setMobClicKey(key);
                return;
            }

            // 查看发票详情
            if(StringUtils.equals(key, "invoicenolabel")){
                showInvoices();
            }
        }
    }


    @Override
    protected DynamicObject getSelectedItem(){

        // The single row being edited is this form's whole data entity.
        IDataModel model = getModel();
        return model.getDataEntity(true);
    }

    @Override
    protected String getMobClicKey() {
        // Reads the clicked button key kept in the page cache under "clickkey"; null when none is
        // stored.
        return getPageCache().get("clickkey");
    }


    private void showInvoices(){
        List<String> serialNosFromPage = new ArrayList<>();
        // Serial numbers come from the parent's auto-mapping plus this row's cache. The model
        // passed on is the bill head's when present, else the parent's, else this form's.
        IFormView pView = getView().getParentView();
        IDataModel showInvoiceModel = getModel();
        if(pView != null){
            serialNosFromPage.addAll(getSerialNos(pView));
            showInvoiceModel = pView.getModel();
            IFormView headView = pView.getParentView();
            if(headView != null){
                showInvoiceModel = headView.getModel();
            }
        }



        serialNosFromPage.addAll(getSerialNosToCache());

        log.info("点击发票超链接，serialno: " + serialNosFromPage );
        // 显示明细中发票信息
        ShowInvoiceCloudPageUtil.showInvoiceListInMiniProgram(this, ErCommonUtils.getPk(getCostCompanyDO()), serialNosFromPage, showInvoiceModel);
    }

    /*
     * 移动端星瀚开票-导入发票
     */
    private void importInvoice() {
        // Needs both the parent and the bill-head views. The invoice org is the cost company, or
        // the current request's org when no cost company is set.
        IFormView pView = getView().getParentView();
        IDataModel billHeadModel = pView.getParentView().getModel();
        long orgid = 0;
        Object costCompany = billHeadModel.getValue("costcompany");
        if (costCompany == null) {
            RequestContext requestContext = RequestContext.get();
            orgid = requestContext.getOrgId();
        } else {
            orgid = ((DynamicObject) costCompany).getLong("id");
        }
        // 判断是否维护了组织的发票云配置
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgid);
        // Stops with a tip when the org has no invoice cloud configuration.
        if (config == null) {
            getView().showTipNotification(ResManager.loadKDString("请先维护组织的发票云配置",
                    "ImportInvoiceForTripReimMobInOneExpenseItem_0", "fi-er-formplugin",
                    new Object[0]));
            return;
        }
        // 企业工商登记名称 判空
        String firmName = config.getFirmname();
        // The registered firm name is required too; a blank name stops the import with a tip.
        if (StringUtils.isBlank(firmName)) {
            getView().showTipNotification(ResManager.loadKDString(
                    "当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能.",
                    "ImportInvoiceForTripReimMobInOneExpenseItem_1",
                    "fi-er-formplugin", new Object[0]));
            return;
        }
        log.info("打开小程序，选择发票");
        DynamicObject dataEntity = billHeadModel.getDataEntity();
        Long billId = (Long)dataEntity.getPkValue();
        // A new bill has no id yet, so one is generated and written to the head; this gives the
        // import request a bill id before the bill is saved.
        if (billId == null || Objects.equals(billId, 0L)) {
            billId = Long.valueOf(ORM.create().genLongId(billHeadModel.getDataEntityType()));
            billHeadModel.setValue("id", billId);
        }
        ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
        importRequestParam.setBillId(String.valueOf(billId));
        importRequestParam.setInvoiceCompanyId(orgid);
        importRequestParam.setTaxRegNum(config.getTaxRegnum());
        // 取单据头界面的标识
        IFormView view = getView();
        // The entity name sent is the bill head's when both parent levels exist, otherwise this
        // form's.
        if (view.getParentView() != null && view.getParentView().getParentView() != null) {
            view = view.getParentView().getParentView();
        }
        importRequestParam.setEntityName(view.getEntityId());
        InvoiceService.getInstanceService().showImportInvoicePageInMob(this, billHeadModel,
                new CloseCallBack(this, "IMPORT_INVOICE_IN_MOB"), importRequestParam);
    }


    /**
     * 星瀚开票回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Only handles the IMPORT_INVOICE_IN_MOB callback. If invoiceData is empty, only
        // attachments are saved. Otherwise attachments are saved only when handleXhInvoice returns
        // true. A false result applies the delete page rule and returns early.
        String actionId = event.getActionId();
        if (Objects.equals(actionId, "IMPORT_INVOICE_IN_MOB")) {
            Object returnData = event.getReturnData();
            if (returnData instanceof JSONObject) {
                JSONObject importInvoiceReturnData = (JSONObject)returnData;
                log.info("星瀚发票云导入发票，returnData: {}", importInvoiceReturnData);
                SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(),
                        SimpleXhInvoiceVO.class);
                if (simpleXhInvoiceVO.getInvoiceData() == null || simpleXhInvoiceVO.getInvoiceData().isEmpty()
                        || handleXhInvoice(this, simpleXhInvoiceVO, getView().getParentView().getParentView().getModel())) {
                    saveAttachment(getView(), simpleXhInvoiceVO.getAttachData());
                } else {
                    invoiceDeletePageRule(isDeleting());
                    return;
                }
            } else {
                // 内网环境下加载测试数据
                if (ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()) {
                    mobTest(returnData);
                }
            }
            // Reached after the JSON path saved attachments or after the non-JSON branch, so both
            // end by applying the delete page rule.
            invoiceDeletePageRule(isDeleting());
        }
    }

    @Override
    protected DynamicObject getCostCompanyDO(){
        // Reads the cost company from the bill head. It stays null if this view, the parent or the
        // head is missing.
        DynamicObject costCompanyDO = null;
        IFormView view = getView();
        if(view != null){
            IFormView pView = view.getParentView();
            if(pView != null){
                IFormView billHeadView = pView.getParentView();
                if(billHeadView != null){
                    costCompanyDO = (DynamicObject)billHeadView.getModel().getValue(getCostCompanyKey());
                }
            }
        }

        return costCompanyDO;
    }

    protected Boolean isAutoMapInvoice(){
        // Reads automapinvoice from the bill head, defaulting to TRUE when any view level is
        // missing.
        IFormView view = getView();
        if(view != null){
            IFormView pView = view.getParentView();
            if(pView != null){
                IFormView billHeadView = pView.getParentView();
                if(billHeadView != null){
                    return billHeadView.getModel().getDataEntity(true).getBoolean("automapinvoice");
                }
            }
        }

        return Boolean.TRUE;
    }

    protected Long currentItemId(){

        // The current row's id read from the enpenseid field. It is used in the cache keys and to
        // match invoice items to this row.
        return (Long)getModel().getValue("enpenseid");
    }

    @Override
    protected long billCompany4Mob() {
        // Returns 0 when the head view is missing or its entity has no company property; otherwise
        // the company's primary key.
        IFormView view = getView();
        IFormView pView = view.getParentView();
        long companyid = 0L;
        if (pView != null) {
            IFormView headView = pView.getParentView();
            if(headView != null){
                IDataModel model = headView.getModel();
                if(model.getDataEntityType().getProperty("company") != null) {
                    companyid = ErCommonUtils.getPk(model.getValue("company"));
                }
            }
        }
        return companyid;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        // Prefers the bill head's company and falls back to the company on the given data entity.
        IFormView view = getView();
        IFormView pView = view.getParentView();
        if (pView != null) {
            IFormView headView = pView.getParentView();
            if(headView != null){
                IDataModel model = headView.getModel();
                if(model.getDataEntityType().getProperty("company") != null) {
                    return (DynamicObject) model.getValue("company");
                }
            }
        }
        return dataEntity.getDynamicObject("company");
    }

    @Override
    public void afterBindData(EventObject e){

        // Shows the row's invoice number on the label when both exist, then registers the check
        // callback through ShowInvoiceCloudPageUtil.
        Object invoiceno = getModel().getValue("invoiceno_entry");
        if(invoiceno != null && getControl("invoicenolabel") != null){
            ((Label)getControl("invoicenolabel")).setText(invoiceno.toString());
        }

        ShowInvoiceCloudPageUtil.registCheckback(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // After new data is created, updates the import controls for the invoice cloud state;
        // processWhenInvoiceIsEnable below handles the enabled case.
        updateInvoiceCloudEnable();
    }

    @Override
    protected void processWhenInvoiceIsEnable(){
        // Hides the import buttons when the invoice cloud is enabled but not for mobile, so mobile
        // users cannot open a page that is not enabled for them.
        if(KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud() && !KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloudInMob()){
            getView().setVisible(Boolean.FALSE, new String[]{IMPORTINVOICEALLFORONE, MERGEBYITEM});
        }
    }
}
