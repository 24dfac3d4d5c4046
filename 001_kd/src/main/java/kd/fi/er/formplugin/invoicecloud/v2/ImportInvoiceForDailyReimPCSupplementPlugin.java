/*
 * Lets a user of a daily expense reimbursement PC form attach supplementary invoices to the
 * expense entries they have selected. Clicking the supplement item first stores the selected
 * expense entry ids in the page cache. It then either feeds sample invoice JSON straight into
 * processInvoiceVO (dev mode without the simulator) or opens the invoice selection page.
 * processInvoiceVO runs a fixed chain of services over one shared InvoiceContext, then links the
 * new invoice rows to the cached expense entries. Page-cache flags record imports and deletions,
 * and on close they drive a save-or-discard confirm.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.invoicecloud.v2.util.SimpleRelateExpenseOrTripItemAndInvoiceUtil;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bill.BillOfInvoice;

/**
 * 日常费用补增发票
 */
public class ImportInvoiceForDailyReimPCSupplementPlugin extends AbstractImportInvoiceForReimPCPlugin{
    /**
     * Toolbar item key for supplementing invoices, also returned as the close callback key.
     */
    private static final String SUPPLEMENTINVOICE = "supplementinvoice"; //补发发票

    /**
     * Used both as the save operation key and as the name of an option variable that marks a save
     * started from the close confirm.
     */
    private static final String SAVESUPPLEMENTINVOICE = "saveinvoice"; //保存发票数据
    /**
     * Serves three roles: the page-cache key read in beforeClosed, the confirm callback id, and
     * the cached value meaning "let the close go through".
     */
    private static final String CLOSE = "close"; //关闭

    /**
     * Page-cache key holding "1" once invoices were imported and "0" after a successful save.
     */
    private static final String IMPORTINVOICE = "importInvoice"; //导入发票，用于关闭某些单据时，提示状态

    /**
     * Page-cache key holding "1" once invoice rows were deleted and "0" after a successful save.
     */
    private static final String DELETEINVOICE = "deleteInvoice"; //删除发票，用于关闭某些单据时，提示状态

    // 锁定补充发票的单据状态
    private static final Set<String> LOCKSUPPLEMENTSTATUSSET = Collections.unmodifiableSet(Sets.newHashSet("A","B", "C","D","H","I"));

    // 日志
    private static final Log logger = LogFactory.getLog(ImportInvoiceForDailyReimPCSupplementPlugin.class);

    // 缓存选中的费用分录ID的键
    private static final String EXPENSEENTRYIDS = "expenseEntryIds";

    /**
     * 注册监听。
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // Parent listeners are registered first, then the supplement item is added so
        // beforeItemClick and itemClick receive it.
        super.registerListener(e);
        addItemClickListeners(SUPPLEMENTINVOICE);
    }

    /**
     * 绑定数据后。
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        String billStatus = (String) getModel().getValue("billstatus");
        // A blank status is read as "A", which is in the lock set, so a bill with no status never
        // expands the container.
        billStatus = (String) StringUtils.defaultIfBlank(billStatus, "A");
        boolean needsuppleinvoice = (boolean) getModel().getValue("needsuppleinvoice");
        AdvContainer invoiceAdvContainer = (AdvContainer)this.getControl("invoice_entry_container");
        // The invoice container is expanded only when the status is outside the lock set and
        // needsuppleinvoice is true, e.g. status "E" with the flag set.
        if(!LOCKSUPPLEMENTSTATUSSET.contains(billStatus)&&needsuppleinvoice){
            invoiceAdvContainer.setCollapse(false);
        }
    }

    /**
     * 获取关闭回调的键名。
     *
     * @return
     */
    @Override
    protected String getCloseCallBackKey() {
        return SUPPLEMENTINVOICE;
    }

    /**
     * 在 操作之后事件处理
     *
     * @param afterDoOperationEventArgs 操作事件之后参数信息
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // Only the save-invoice operation is handled; other operations pass through untouched.
        if(StringUtils.equals(afterDoOperationEventArgs.getOperateKey(),SAVESUPPLEMENTINVOICE)){
            //保存成功后删掉记录数据
            if(afterDoOperationEventArgs.getOperationResult()!=null&&afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                // Clearing both flags after a successful save makes invoiceChangeInfo empty, so
                // the next close is not prompted.
                setDeleteInvoice(false);
                setImportInvoice(false);
            }
            //保存发票操作不成功时，标记不关闭
            else{
                // A failed save started from the close confirm carries saveinvoice=true. "noClose"
                // is then cached, and beforeClosed cancels the close that confirmCallBack issues
                // right after.
                OperateOption option = ((Save) afterDoOperationEventArgs.getSource()).getOption();
                if(Boolean.parseBoolean((String) option.getVariables().get(SAVESUPPLEMENTINVOICE))){
                    getPageCache().put(CLOSE, "noClose");
                }
            }
        }

    }

    /**
     * 数据加载事件
     *
     * @param e 数据加载时触发的事件
     */
    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    /**
     * 属性修改。
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        // Switching automapinvoice on clears needsuppleinvoice, which also stops setImportInvoice
        // and setDeleteInvoice from writing flags afterwards.
        if(StringUtils.equals(key, "automapinvoice") && (boolean) e.getChangeSet()[0].getNewValue()){
            getModel().setValue("needsuppleinvoice", false);
        }
    }

    /**
     * 关闭前事件处理
     *
     * @param e 关闭前事件参数
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        StringBuilder info = invoiceChangeInfo();
        // With no import or delete recorded, the form closes without any prompt.
        if(info.length() != 0){
            info.append(ResManager.loadKDString("，单据未保存，确定是否保存修改。",
                    "ImportInvoiceForDailyReimPCSupplementPlugin_6", "fi-er-formplugin"));
            String close = getPageCache().get(CLOSE);
            // On the first close attempt no CLOSE value is cached: the confirm is shown and this
            // close is cancelled, and confirmCallBack closes the view again once answered.
            if(close==null){
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CLOSE, this);
                this.getView().showConfirm(info.toString(), MessageBoxOptions.OKCancel,ConfirmTypes.Default, confirmCallBacks);
                e.setCancel(true);
            }
            else{
                // On the re-entered close, "close" lets it proceed while any other value (such as
                // "noClose") cancels it. The entry is removed either way, so a later close asks
                // again.
                if(!StringUtils.equals(close, CLOSE)){
                    e.setCancel(true);
                }
                getPageCache().remove(CLOSE);
            }
        }
    }

    /**
     * 确认操作回调方法
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if(StringUtils.equals(CLOSE, messageBoxClosedEvent.getCallBackId()) ){
            // On Yes the save runs with the marker variables. Otherwise CLOSE is cached so the
            // following close skips the prompt. Both branches then close the view, re-entering
            // beforeClosed.
            if(messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(SAVESUPPLEMENTINVOICE, "true");
                operateOption.setVariableValue("close", "true");
                this.getView().invokeOperation(SAVESUPPLEMENTINVOICE, operateOption);
            }else{
                getPageCache().put(CLOSE, CLOSE);
            }
            this.getView().close();
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if(StringUtils.equals(key, SUPPLEMENTINVOICE)){
            // The selected expense entry ids are resolved before the click is handled, because
            // processInvoiceVO later reads them back from the page cache.
            Set<Long> expenseEntryIds = SimpleRelateExpenseOrTripItemAndInvoiceUtil.getSeleteEntryId(getView(),getBillOfInvoice());
            if(expenseEntryIds.isEmpty()){
                // With nothing selected the click is cancelled, so itemClick never opens the
                // selection page.
                evt.setCancel(true);
                return;
            }
            setExpenseIds(expenseEntryIds);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();

        // 如果是开发模式，且没有开启模拟库
        if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC() &&
                StringUtils.equals(key, SUPPLEMENTINVOICE)){
            // Dev shortcut: a query with the fixed serial number "test" supplies the invoice JSON,
            // and any parse or processing failure is logged and shown as an error notification.
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                processInvoiceVO(invoiceVOs);
            } catch (Exception e) {
                logger.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }
        }

        else{
            if (StringUtils.equals(key, SUPPLEMENTINVOICE)) {
                // In normal mode the invoices come from the selection page rather than from this
                // call.
                showSelectedInvoicePage();
            }
        }
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        //判断发票是否为同一类型
        if(!InvoiceUtils.isSameInvoiceType(getModel().getDataEntity(), getExpenseIds(), invoiceVOs)){
            // The whole batch is rejected when the invoice types differ; nothing is added to the
            // form.
            getView().showMessage(ResManager.loadKDString("选中的发票必须是同一种类型。",
                    "ImportInvoiceForDailyReimPCSupplementPlugin_7", "fi-er-formplugin"));
            return;
        }
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        //获取界面已存在的发票头
        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        // Serial numbers already on the page are handed to the dedupe service so an invoice shown
        // once is not added again.
        Set<String> serialNosFromPage = invoiceEntryDOs.stream().map(invoiceEntryDO -> {
            return invoiceEntryDO.getString("serialno");
        }).collect(Collectors.toSet());

        // 最重要的一个对象, 将所有的有用信息都存储在这里
        InvoiceContext invoiceContext = new InvoiceContext();

        //配置信息，和具体业务接口无关的配置
        this.buildInvoiceConfig(invoiceContext);

        //设置发票 对象
        invoiceContext.setInvoiceVOs(invoiceVOs);
        //去重 对象
        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        //预处理 对象
        IInvoiceService addInvoiceItemService = this.getPreHandleInvoiceServiceImpl(invoiceContext);
        //拷贝 InvoiceVO 到 InvoiceEntryBO
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());
        //设置补开发票标志
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setSupplement(true);
        //发票金额转到 本次抵扣金额 对象
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext,isOrgOffset());
        //创建发票分录 对象
        CreateInvoiceServiceI createInvoiceEntryServiceImpl = this.getCreateInvoiceService(invoiceContext);
        // 按顺序执行
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(
                removeDuplicateInvoiceService,
                addInvoiceItemService,
                copyInvoiceVOToInvoiceEntryBOService,
                offsetAmountInvoiceService,
                createInvoiceEntryServiceImpl
        ));

        // Order matters because each service reads what earlier ones put into the shared context.
        // Null entries, e.g. a factory method that returned no service, are skipped.
        for (IInvoiceService invoiceService : services) {
            if (null != invoiceService)
                invoiceService.process();
        }

        // The validation summary is refreshed only after all services have created the new invoice
        // rows.
        this.updateInvoiceValidateSummary();

        // 新匹配的费用项目和发票进行匹配
        Set<Long> newInvoiceIds = invoiceContext.getInvoiceEntryBOs().stream().map(v-> v.getEntryId()).collect(Collectors.toSet());
       // allInvoiceIds combines invoices already linked to the selected expense entries with the
       // new ones. Only the new ids get mapping records, but the refresh uses the full set so
       // earlier links stay in the entry fields.
       Set<Long> allInvoiceIds = InvoiceUtils.getInvoiceIdsOfItems(dataEntity, getExpenseIds());
        allInvoiceIds.addAll(newInvoiceIds);
        SimpleRelateExpenseOrTripItemAndInvoiceUtil.createMapinfo(getModel(), getExpenseIds(),newInvoiceIds);
        // 刷新费用项目发票关联字段
        SimpleRelateExpenseOrTripItemAndInvoiceUtil.refreshExpenseField(model,getBillOfInvoice(),getExpenseIds(),allInvoiceIds);

        //设置导入发票标志
        setImportInvoice(true);
    }



    /**
     * 获取分录Key
     * @return
     */
    @Override
    protected String getItemEntryEntityKey() {
        // The entry key is the expense entry entity, since this plugin serves daily expense bills.
        return "expenseentryentity";
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        // The expense entries come from the bill descriptor for the current data entity.
        DynamicObjectCollection itemColl = getBillOfInvoice().getExpenseEntryEntities(getModel().getDataEntity(true));
        // subList(0, size) exposes the whole collection as a List view.
        return itemColl.subList(0,itemColl.size());
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        // Mapping between items and invoices is done at the expense item level for this bill.
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {

    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return null;
    }

    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs) {
        // Rewrites the invoice code and number fields of expense entries affected by an invoice
        // deletion.
        IDataModel model = getModel();
        DynamicObjectCollection expenseEntryDOs = getBillOfInvoice().getExpenseEntryEntities(getModel().getDataEntity(true));
        // 逆向更新
        for (int index = expenseEntryDOs.size()-1; index >= 0; index--) {
            DynamicObject expenseEntryDO = expenseEntryDOs.get(index);
            if(adjuestItemEntryBOs.containsKey(expenseEntryDO.getPkValue())){
                AdjusetItemEntryBO adjusetItemEntryBO = adjuestItemEntryBOs.get(expenseEntryDO.getPkValue());
                //根据发票代码和号码更新分录数据
                model.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(adjusetItemEntryBO.getUnionInvoiceCode()),index);
                model.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(adjusetItemEntryBO.getUnionInvoiceNo()),index);
            }
        }


    }


    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // (1) 获取要删除的发票分录id
        String name = e.getEntryProp().getName();
        // Only deletions from the invoice entry affect mappings; other entries are ignored.
        if(StringUtils.equals(name, "invoiceentry")){
            IDataModel model = getModel();
            DynamicObject dataEntity = model.getDataEntity(true);
            // (2) 找出非自动匹配数据，把要删除的发票id与这些数据的invoice算出差集
            Map<Long, Set<Long>> nonRelation = InvoiceUtils.nonAutoMapItemMapingInfo(dataEntity);
            // With no manual (non-auto) mappings there is nothing to clean up, and the delete flag
            // is left unchanged.
            if(nonRelation == null || nonRelation.isEmpty()) return;
            Set<Long> nonInvoice = nonRelation.keySet();
            DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
            Set<Long> existInvoiceHeadEntryIds = invoiceHeadEntryDOs.stream().map(invoiceHeadDO-> (Long)invoiceHeadDO.getPkValue()).collect(Collectors.toSet());
            //（3）算差集
            Set<Long> needDeleteInvoiceSet = nonInvoice.stream().filter(v->!existInvoiceHeadEntryIds.contains(v)).collect(Collectors.toSet());
            SimpleRelateExpenseOrTripItemAndInvoiceUtil.deleteMapinfo(getModel(),needDeleteInvoiceSet);
            // Recording the deletion makes the next close prompt for saving.
            setDeleteInvoice(true);
        }
    }
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {

    }

    /**
     * 是否是pc端
     * @return
     */
    @Override
    public boolean isPc() {
        // Marks this plugin as the PC variant.
        return true;
    }

    /**
     * 获取自定义事件名称
     * @return
     */
    @Override
    public String getCustomeEventName() {
        // No custom event name is used by this plugin.
        return "";
    }


    protected void setImportInvoice(boolean bool){
        // Uses the same gating as afterBindData. Outside it no flag is stored, so isImportInvoice
        // stays false and closing never prompts.
        String billStatus = (String) getModel().getValue("billstatus");
        billStatus = (String) StringUtils.defaultIfBlank(billStatus, "A");
        boolean needsuppleinvoice = (boolean) getModel().getValue("needsuppleinvoice");
        if(!LOCKSUPPLEMENTSTATUSSET.contains(billStatus)&&needsuppleinvoice){
            this.getPageCache().put(IMPORTINVOICE, bool ? "1" : "0");
        }
    }

    protected void setDeleteInvoice(boolean bool){
        // Same status and needsuppleinvoice gate as setImportInvoice, applied to the delete flag.
        String billStatus = (String) getModel().getValue("billstatus");
        billStatus = (String) StringUtils.defaultIfBlank(billStatus, "A");
        boolean needsuppleinvoice = (boolean) getModel().getValue("needsuppleinvoice");
        if(!LOCKSUPPLEMENTSTATUSSET.contains(billStatus)&&needsuppleinvoice){
            this.getPageCache().put(DELETEINVOICE, bool ? "1" : "0");
        }
    }

    protected boolean isImportInvoice(){
        // Any value other than "1", including an absent entry or "0", reads as not imported.
        String importInvoiceType = getPageCache().get(IMPORTINVOICE);
        return StringUtils.equals(importInvoiceType, "1");
    }

    protected boolean isDeleteInvoice(){
        // Any value other than "1", including an absent entry or "0", reads as not deleted.
        String deleteInvoiceType = getPageCache().get(DELETEINVOICE);
        return StringUtils.equals(deleteInvoiceType, "1");
    }



    protected StringBuilder invoiceChangeInfo(){
        // With only an import the text is the import message, and with only a deletion it is the
        // delete message. With both, the builder is replaced by the combined modified message. An
        // empty result means no prompt.
        StringBuilder info = new StringBuilder();
        if(isImportInvoice()){
            info.append(ResManager.loadKDString("已导入发票", "ImportInvoiceForDailyReimPCSupplementPlugin_3", "fi-er-formplugin"));
        }
        if(isDeleteInvoice()){
            if(info.length()!=0){
                info = new StringBuilder();
                info.append(ResManager.loadKDString("发票信息已修改", "ImportInvoiceForDailyReimPCSupplementPlugin_4", "fi-er-formplugin"));
            }else{
                info.append(ResManager.loadKDString("已删除发票", "ImportInvoiceForDailyReimPCSupplementPlugin_5", "fi-er-formplugin"));
            }
        }

        return info;
    }

    /**
     * 获取单据信息
     * @return
     */
    protected BillOfInvoice getBillOfInvoice(){
        // Fixes the bill descriptor to the daily reimbursement bill, which supplies the expense
        // entries and selection lookups.
        return BillOfInvoice.DailyReimburseBill;
    }

    // 费用分录
    protected Set<Long> getExpenseIds(){
        // Returns an empty set when nothing is cached. Otherwise the comma-joined string is split,
        // blanks are dropped and each part is parsed, e.g. "12,34" gives {12, 34}.
        Set<Long> expenseIds = Sets.newHashSet();
        String expenseIdsStr = getPageCache().get(EXPENSEENTRYIDS);
        if(expenseIdsStr != null)
            expenseIds = Arrays.stream( StringUtils.split(expenseIdsStr, ",") )
                .filter(v-> StringUtils.isNotBlank(v) ).map(v->Long.parseLong(v)).collect(Collectors.toSet());
        return expenseIds;
    }
    protected void setExpenseIds(Set<Long> expenseIds){
        // The ids are stored comma-joined; their order is irrelevant because getExpenseIds reads
        // them back into a set.
        getPageCache().put(EXPENSEENTRYIDS,expenseIds.stream().map(v-> v.toString()).collect(Collectors.joining(",")));
    }
}
