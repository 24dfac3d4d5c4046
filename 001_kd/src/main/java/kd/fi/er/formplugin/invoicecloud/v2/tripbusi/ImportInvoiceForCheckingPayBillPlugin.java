/*
 * Form plugin for a checking pay bill that imports invoices into the "invoiceentry" grid, links
 * them to settlement detail rows in "entryentity" through the "invoiceandexpense" mapping rows,
 * and uploads flight itineraries to the invoice cloud in the background. Toolbar clicks are
 * validated in beforeItemClick and then dispatched in itemClick. Linking, unlinking and row
 * deletion all go through updateMappingInvoiceAndItem, which rebuilds mapping rows from entry ids;
 * setAndGetSelectedRowEntryId assigns ids to unsaved rows so they can be referenced. Imported
 * invoice data always passes through processInvoiceVO's service chain. The batch upload worker and
 * closedCallBack share progress and error counts only through the page cache keys "task_percent",
 * "size", "errsize" and "errTraceId".
 */
package kd.fi.er.formplugin.invoicecloud.v2.tripbusi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.ImageUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoiceForReimPCPlugin;
import kd.fi.er.formplugin.invoicecloud.v2.AdjusetItemEntryBO;

import org.apache.commons.lang3.StringUtils;

public class ImportInvoiceForCheckingPayBillPlugin extends AbstractImportInvoiceForReimPCPlugin implements IBillPlugin, RowClickEventListener {
    /**
     * Logger is created with the base plugin class, so entries from this plugin appear under that
     * class's logger name.
     */
    private static final Log log = LogFactory.getLog(AbstractImportInvoiceForReimPCPlugin.class);

    /**
     * 仅仅导入发票
     */
    private static final String ONLY_IMPORT_INVOICE = "importnotcreateitem";
    //一键上传机票行程单
    private static final String BATCH_UPLOAD_IMAGE = "batchuploadimage";
    /**
     * Besides the base listeners, routes the two toolbar keys to itemClick and clicks on the
     * settlement detail grid to entryRowClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        addItemClickListeners(new String[]{"advcontoolbarap22","mapinvoice"});
        AbstractGrid expenseEntryGrid = this.getView().getControl("entryentity");
        expenseEntryGrid.addRowClickListener(this);
    }

    /**
     * Dispatches toolbar clicks after beforeItemClick has had the chance to cancel them; the base
     * class's handling runs first.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // In a dev configuration, the import key skips the selection page and feeds the parsed
        // result of a fixed serial-number query straight into processInvoiceVO, returning so the
        // normal path below does not also run.
        if(ErStdConfig.isDev() && StringUtils.equals(key, getCloseCallBackKey())) {
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs= InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                this.processInvoiceVO(invoiceVOs);
            } catch (InvoiceCloudException e) {
                // A parse failure is only logged; nothing is shown to the user.
                log.error(e);
            }
            return;
        }

        if (StringUtils.equals(key, this.getCloseCallBackKey())) {
            this.showSelectedInvoicePage();
        }else if(StringUtils.equals("mapinvoice",key)){
            this.selectUpdateMapping();
        }else if (StringUtils.equals(key, BATCH_UPLOAD_IMAGE)) {
            this.selectUploadImage();
        }
    }

    /**
     * Guards the link and batch-upload buttons; each failed check shows a tip and cancels the
     * event, so itemClick never runs for it.
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);

        String key = evt.getItemKey();
        if(StringUtils.equals("mapinvoice",key)){
            // Loaded with the full entry collections so row indexes from the grids can be used to
            // fetch the matching entry objects below.
            DynamicObject dataEntity = this.getModel().getDataEntity(true);

            int invoiceCount = this.getModel().getEntryRowCount("invoiceentry");
            if(invoiceCount <= 0) {
                log.info("商旅付款申请单的发票信息分录数量为0，, 不能关联结算单明细");
                this.getView().showTipNotification(ResManager.loadKDString("请先导入发票信息。", "ImportInvoiceForCheckingPayBillPlugin_0", "fi-er-formplugin"));
                evt.setCancel(true);
                return;
            }

            int itemCount = this.getModel().getEntryRowCount("entryentity");
            if(itemCount <= 0) {
                log.info("结算单明细数量为0，, 不能关联发票");
                this.getView().showTipNotification(ResManager.loadKDString("请先添加明细。", "ImportInvoiceForCheckingPayBillPlugin_1", "fi-er-formplugin"));
                evt.setCancel(true);
                return;
            }

            //如果未选中费用明细给出提示
            EntryGrid itemEntryCtrl = this.getControl("entryentity");
            int[] selectedItem = itemEntryCtrl.getSelectRows();
            // The check only applies when the grid returns an array; with no selection the array
            // is empty and the click is cancelled here.
            if(selectedItem != null) {
                boolean isSelect = selectedItem.length > 0;
                if (!isSelect) {
                    log.info("未选中结算单明细， 不能关联发票");
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择结算单明细，再关联发票。", "ImportInvoiceForCheckingPayBillPlugin_2", "fi-er-formplugin"));
                    evt.setCancel(true);
                    return;
                }
            }

            //选中发票分录所有的明细
            DynamicObjectCollection invoiceEntry = this.getModel().getEntryEntity("invoiceentry");
            EntryGrid invoiceEntryCtrl = this.getControl("invoiceentry");
            int[] selectedInvoice = invoiceEntryCtrl.getSelectRows();

            DynamicObjectCollection itemEntrys = dataEntity.getDynamicObjectCollection("entryentity");
            // Mapping selected grid indexes to entry ids may assign new ids to unsaved rows as a
            // side effect.
            List<Long> expenseEntryIds = Arrays.stream(selectedItem).mapToObj((index) -> {
                return this.setAndGetSelectedRowEntryId(itemEntrys.get(index));
            }).collect(Collectors.toList());

            // Lookup keyed by expense entry id; a non-null value means that detail row already has
            // a manual invoice link.
            Map<Long, Set<Long>> invoiceAndItemMap = InvoiceUtils.nonAutoMapInvoiceMapingInfo(dataEntity);
            //选中的明细都没有关联发票且未选中发票信息时进行提醒
            boolean isNoMap = true;
            for (int i = 0; i < expenseEntryIds.size(); i++) {
                if (invoiceAndItemMap.get(expenseEntryIds.get(i))!= null) {
                    isNoMap = false;
                    break;
                }
            }

            if (isNoMap) {
                boolean isSelect = selectedInvoice != null && selectedInvoice.length > 0;
                if (!isSelect) {
                    log.info("未选中发票");
                    this.getView().showTipNotification(ResManager.loadKDString("请先选中发票信息分录后再关联。", "ImportInvoiceForCheckingPayBillPlugin_3", "fi-er-formplugin"));
                    evt.setCancel(true);
                    return;
                }
            }


            //如果选中发票包含商旅发票给出提示
            if(selectedInvoice!= null ) {
                for (int i = 0, length = selectedInvoice.length; i < length; i++) {
                    String invoicefrom = invoiceEntry.get(selectedInvoice[i]).getString("invoicefrom");
                    // Any selected invoice row whose invoicefrom equals "3" blocks the link for
                    // the whole selection.
                    if(StringUtils.equals(invoicefrom, "3")) {
                        log.info("当前选中的发票中包含商旅发票, 不能关联费用：selected[i]");
                        this.getView().showTipNotification(ResManager.loadKDString("选中发票中包含商旅发票，不能关联费用！请先取消选择商旅发票，再关联费用", "ImportInvoiceForCheckingPayBillPlugin_4", "fi-er-formplugin"));
                        evt.setCancel(true);
                        return;
                    }
                }

                List<Long> invoiceEntryIds = Arrays.stream(selectedInvoice).mapToObj((index) -> {
                    return (Long)invoiceEntry.get(index).getPkValue();
                }).collect(Collectors.toList());
                // All selected invoices must pass the base class's same-type check before linking;
                // the cancel here is the last check, so no return is needed.
                if(!this.checkIsAllowMapTripOrExpenseEntry(invoiceEntryIds)) {
                    this.getView().showTipNotification(ResManager.loadKDString("所选中的发票必须是同一种类型。", "ImportInvoiceForCheckingPayBillPlugin_5", "fi-er-formplugin"));
                    evt.setCancel(true);
                }
            }
        } else if (StringUtils.equals(BATCH_UPLOAD_IMAGE, key)) {
            //如果未选中费用明细给出提示
            EntryGrid itemEntryCtrl = this.getControl("entryentity");
            int[] selectedItem = itemEntryCtrl.getSelectRows();
            if(selectedItem != null) {
                boolean isSelect = selectedItem.length > 0;
                if (!isSelect) {
                    log.info("未选中结算单明细，不能一键上传机票行程单");
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择结算单明细，再点击一键上传机票行程单。", "ImportInvoiceForCheckingPayBillPlugin_8", "fi-er-formplugin"));
                    evt.setCancel(true);
                }
            }
        }
    }

    /**
     * 一键上传图片
     */
    private void selectUploadImage() {
        // Picks selected detail rows that are flagged travelbill and not yet uploaded, resolves
        // each to its flight checking bill by order number, then pushes them on a background
        // thread while a modal progress form is shown.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        EntryGrid itemEntryCtrl = this.getControl("entryentity");
        int[] selectedItem = itemEntryCtrl.getSelectRows();

        List<DynamicObject> billList = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        for (int index : selectedItem) {
            DynamicObject entry = entryentity.get(index);
            Boolean travelbill = entry.getBoolean("travelbill");
            //机票行程单
            Boolean isuploadinvoicecloud = entry.getBoolean("isuploadinvoicecloud");

            // Rows already marked isuploadinvoicecloud are skipped, so a second click does not
            // push the same itinerary again until beforeDeleteRow clears the flag.
            if (travelbill && !isuploadinvoicecloud) {
                String checkingbillnum = entry.getString("checkingbillnum");

                QFilter qFilter = new QFilter("ordernum", "=", checkingbillnum);
                // Looks up one flight checking bill whose ordernum equals the row's
                // checkingbillnum; its settlemain, ordernum and downloadlink drive the push below.
                DynamicObject planecheckingbill = QueryServiceHelper.queryOne("er_planecheckingbill", "id,settlemain,ordernum,downloadlink,allorderbase.reimbursenum", new QFilter[]{qFilter});
                if (planecheckingbill == null) {
                    // Collects the 0-based grid indexes of rows with no matching checking bill, to
                    // list them in the tip below.
                    buf.append(index);
                } else {
                    billList.add(planecheckingbill);
                }
            }
        }

        String ignoreStr = buf.toString();
        if(StringUtils.isNotBlank(ignoreStr)) {
            view.showTipNotification(String.format(ResManager.loadKDString("所选结算单关联信息第%1$s行所对应的机票结算单为空不进行上传。", "ImportInvoiceForCheckingPayBillPlugin_9", "fi-er-formplugin"), ignoreStr));
        }

        // Nothing left to push: stop before the progress form is opened or any cache state is
        // touched.
        if(billList.size()==0){
            view.showTipNotification(ResManager.loadKDString("请选择包含行程单的数据。", "ImportInvoiceForCheckingPayBillPlugin_12", "fi-er-formplugin"));
            return;
        }

        // Captured before the thread starts because the worker runs outside this request; the
        // header id is set early by afterCreateNewData, so a new bill has one.
        String pkValue = dataEntity.getPkValue().toString();
        String billno = dataEntity.getString("billno");
        IPageCache pageCache = this.getPageCache();
        // Clears progress left from an earlier run so the new progress form starts from nothing.
        pageCache.remove("task_percent");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("formId", "er_progressbar");
        paramMap.put("showType", ShowType.Modal);
        paramMap.put("needCallBack", Boolean.TRUE);
        // The progress form is opened with needCallBack, so closing it raises closedCallBack with
        // action id "er_progressbar".
        ShowPageUtils.showWebForm(paramMap, this);

        ThreadPools.executeOnce("upgradeReimburseSet", new Runnable() {
            @Override
            public void run() {
                int size = billList.size();
                // errsize starts at size and drops by one for each successful push: an error adds
                // one and the finally removes it, so a failure nets zero. Rows with a blank
                // download link are never touched. Example: 5 bills, 3 pushed, 1 failed, 1 blank
                // link gives 5 - 3 = 2.
                int errsize = size;
                // The total is stored up front so closedCallBack can report it however the loop
                // ends.
                pageCache.put("size", String.valueOf(size));
                log.info("run中pageCache:PageId为"+pageCache.getPageId());

                try {
                    for (int rowNum = 0; rowNum < size; ++rowNum) {
                        DynamicObject bill = billList.get(rowNum);
                        Long costcompany = bill.getLong("settlemain");
                        String ordernum = bill.getString("ordernum");
                        String downloadlink = bill.getString("downloadlink");

                        if (StringUtils.isBlank(downloadlink)) {
                            log.info("结算单号为{}的下载地址为空", ordernum);
                        } else {
                            try {
                                // Key under which the push and the later detail query are tied to
                                // this bill: the entity name plus the header id.
                                String bxd_key = "er_checkingpaybill" + pkValue;
                                Map<String, String> resultMap = ImageUtils.pushInvoiceCloud(bill, costcompany, bxd_key, billno);
                                String resStr = resultMap.get("resStr");
                                if (StringUtils.isBlank(resStr)) {
                                    throw new InvoiceCloudException(String.format(ResManager.loadKDString(",推送发票云后返回字符串为空", "ImportInvoiceForCheckingPayBillPlugin_10", "fi-er-formplugin"), ordernum));
                                }

                                JSONObject jsonObject = JSON.parseObject(resStr, JSONObject.class);
                                // Only the first element of the response's data array is read; its
                                // serialNo is used to fetch the parsed invoice details.
                                JSONObject data = (JSONObject)jsonObject.getJSONArray("data").get(0);
                                String serialNosStr = data.getString("serialNo");
                                QueryInvoiceDetailBO queryInvoiceDetailBO = buildQueryInvoiceDetailBO(serialNosStr);
                                List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
                                // Runs the same import chain as a manual import, so the cloud
                                // invoice lands in invoiceentry with duplicates filtered against
                                // serial numbers already on the page.
                                processInvoiceVO(invoiceVOs);

                                int entrySize = entryentity.size();
                                // Marks every travelbill detail row with this order number as
                                // uploaded, not only the selected ones, so duplicate rows for one
                                // order are not pushed twice.
                                for (int i = 0; i < entrySize; ++i) {
                                    DynamicObject dynamicObject = entryentity.get(i);
                                    if (StringUtils.equals(ordernum, dynamicObject.getString("checkingbillnum")) && dynamicObject.getBoolean("travelbill")) {
                                        model.setValue("isuploadinvoicecloud", Boolean.valueOf(true), i);
                                    }
                                }
                            } catch (Exception e) {
                                ++errsize;
                                log.error(e);
                                // Trace ids of failed pushes are accumulated in the cache so
                                // closedCallBack can log them together.
                                String traceId = RequestContext.get().getTraceId();
                                String errTraceId = pageCache.get("errTraceId");
                                pageCache.put("errTraceId", traceId + errTraceId);
                                log.error("一键上传机票行程单，上传失败的结算单为：" + ordernum + "；--errTraceId为：" + traceId + "," + e);
                            } finally {
                                // Progress is written only on rows 1, 4, 7 and so on; the regex
                                // strips the decimal part. Example: size 10, rowNum 4 gives (4 -
                                // 1) / 10 * 100 = 30.0, stored as "30".
                                if (rowNum % 3 == 1) {
                                    pageCache.put("task_percent", String.valueOf(((float)rowNum - 1.0F) / (float)size * 100.0F).replaceAll("\\.[0-9]*", ""));
                                }
                                --errsize;
                            }
                        }
                    }
                } catch (Exception ex) {
                    log.error(ex);
                } finally {
                    // The error count is written before task_percent is set to "100", so both
                    // values are already in the cache when progress shows complete.
                    pageCache.put("errsize", String.valueOf(errsize));
                    view.getActionResult();
                    pageCache.put("task_percent", "100");
                }

            }
        });
    }

    /**
     * 点击“一键上传图片”按钮后，回调方法。
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // Only the progress form's close is handled; other callbacks are left to the base class.
        if("er_progressbar".equals(actionId)) {

            IFormView view = this.getView();
            IPageCache pageCache = this.getPageCache();

            // Values are read before the keys are removed, so the next upload starts with an empty
            // cache.
            String size = pageCache.get("size");
            String errsize = pageCache.get("errsize");
            String errTraceId = pageCache.get("errTraceId");

            pageCache.remove("task_percent");
            pageCache.remove("errTraceId");
            pageCache.remove("size");
            pageCache.remove("errsize");

            log.info(new Date() + "进入closedCallBack中；errTraceId为：" + errTraceId);

            try {
                // A missing size or errsize makes parseInt throw; that is caught below, so the
                // dialog closes with no notification. A partial result is reported when errsize is
                // above zero, plain success otherwise.
                if (Integer.parseInt(size) > 0 && Integer.parseInt(errsize) > 0) {
                    view.showTipNotification(String.format(ResManager.loadKDString("上传完成，共上传%1$s条，上传失败%2$s条。", "ImportInvoiceForCheckingPayBillPlugin_11", "fi-er-formplugin"), size, errsize));
                } else if (Integer.parseInt(size) > 0) {
                    view.showSuccessNotification(String.format(ResManager.loadKDString("上传成功。", "ImportInvoiceForCheckingPayBillPlugin_13", "fi-er-formplugin"), size, errsize));
                }
            } catch (Exception ex) {
                log.error(ex);
            }

            // Refreshes the page so invoices and upload flags set by the worker thread are
            // displayed.
            view.updateView();
        }
    }

    //页面更新显示字段
    protected void selectUpdateMapping() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        //发票明细分录
        EntryGrid invoiceEntryCtrl = this.getControl("invoiceentry");
        int[] selectedInvoice = invoiceEntryCtrl.getSelectRows();


        EntryGrid itemEntryCtrl = this.getControl("entryentity");
        int[] selectedItem = itemEntryCtrl.getSelectRows();

        //费用明细分录
        DynamicObjectCollection itemEntrys = dataEntity.getDynamicObjectCollection("entryentity");
        // Ids are assigned to unsaved rows here so new mapping rows can point to them before the
        // bill is saved.
        List<Long> expenseEntryIds = Arrays.stream(selectedItem).mapToObj((index) -> {
            return this.setAndGetSelectedRowEntryId(itemEntrys.get(index));
        }).collect(Collectors.toList());

        DynamicObjectCollection invoiceEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
        List<Long> invoiceEntryIds = Arrays.stream(selectedInvoice).mapToObj((index) -> {
            return this.setAndGetSelectedRowEntryId(invoiceEntrys.get(index));
        }).collect(Collectors.toList());

        this.updateMappingInvoiceAndItem(expenseEntryIds, invoiceEntryIds);
    }

    //删除页面后刷新页面相关字段
    protected List<Long> deleteUpdateMapping(final int[] deleteIndex,String key) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        DynamicObjectCollection itemEntrys = dataEntity.getDynamicObjectCollection(key);
        List<Long> expenseEntryIds = Arrays.stream(deleteIndex).mapToObj((index) -> {
            return this.setAndGetSelectedRowEntryId(itemEntrys.get(index));
        }).collect(Collectors.toList());
        return expenseEntryIds;
    }

    /**
     * Removes existing mapping rows for the given detail rows, then adds one mapping row for each
     * detail and invoice pair. Example: 2 detail ids and 3 invoice ids give 6 new rows; an empty
     * invoice list only removes links and reports "cancel association".
     */
    protected void updateMappingInvoiceAndItem(List<Long> expenseEntryIds, List<Long> invoiceEntryIds) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection("invoiceandexpense");

        //删除重复部分或者变更的明细
        List<Integer> needDelItemIndexs = Lists.newArrayListWithExpectedSize(invoiceAndExpenseEntrys.size());
        List<Integer> needDelInvoiceIndexs = Lists.newArrayListWithExpectedSize(invoiceAndExpenseEntrys.size());

        for (int i = 0; i < invoiceAndExpenseEntrys.size(); i++) {
            DynamicObject itemMappingInfo = invoiceAndExpenseEntrys.get(i);
            if (expenseEntryIds.contains(itemMappingInfo.getLong("expenseentryid"))) {
                needDelItemIndexs.add(i);
            }
            if (expenseEntryIds.contains(itemMappingInfo.getLong("invoiceentryid"))) {
                needDelInvoiceIndexs.add(i);
            }
        }

        if (!needDelItemIndexs.isEmpty()) {
            model.deleteEntryRows("invoiceandexpense", needDelItemIndexs.stream().mapToInt(Integer::intValue).toArray());
        } else if (!needDelInvoiceIndexs.isEmpty()) {
            model.deleteEntryRows("invoiceentryid", needDelInvoiceIndexs.stream().mapToInt(Integer::intValue).toArray());
        }

        // With an empty expense list, as beforeDeleteRow passes for invoice deletions, no rows are
        // created and no notification is shown.
        for(Long expenseEntryId : expenseEntryIds) {
            for(Long invoiceEntryId : invoiceEntryIds) {
                int newRowIndex = model.createNewEntryRow( "invoiceandexpense");
                model.setValue("expenseentryid", expenseEntryId, newRowIndex);
                model.setValue("invoiceentryid", invoiceEntryId, newRowIndex);
            }
        }

        if (!expenseEntryIds.isEmpty()) {
            if (invoiceEntryIds.isEmpty()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("取消关联。", "ImportInvoiceForCheckingPayBillPlugin_6", "fi-er-formplugin"));
            } else {
                // After linking, amounts are checked for the checking pay bill type; only the
                // first message is shown, and success is reported regardless.
                List<String> result = InvoiceUtils.checkAmount(dataEntity, InvoiceUtils.BillEntityType.CheckingPayBill);
                if (!result.isEmpty()) {
                    this.getView().showTipNotification(result.get(0));
                }
                this.getView().showSuccessNotification(ResManager.loadKDString("关联成功。", "ImportInvoiceForCheckingPayBillPlugin_7", "fi-er-formplugin"));
            }
        }
    }


    /**
     * Returns the row's primary key, generating and storing a new id when the row still has 0,
     * meaning it is unsaved; later calls on the same row return the same id.
     */
    private Long setAndGetSelectedRowEntryId(DynamicObject entryEntity) {
        Long entryId = (Long)entryEntity.getPkValue();
        if(Objects.equals(entryId, 0L)) {
            entryId = ORM.create().genLongId(entryEntity.getDataEntityType());
            entryEntity.set("id", entryId);
        }
        return entryId;
    }

    /**
     * 单击费用明细，选中所关联的发票
     * @param evt ：
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Only clicks on the settlement detail grid are handled; the invoice grid's own clicks are
        // ignored.
        String key = ((Control)evt.getSource()).getKey();
        if(StringUtils.equals(key, "entryentity")) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);

            EntryGrid itemEntryCtrl = this.getControl("entryentity");
            int[] selectedItem = itemEntryCtrl.getSelectRows();
            DynamicObjectCollection itemEntrys = dataEntity.getDynamicObjectCollection("entryentity");
            List<Long> expenseEntryIds = Arrays.stream(selectedItem).mapToObj((index) -> {
                return this.setAndGetSelectedRowEntryId(itemEntrys.get(index));
            }).collect(Collectors.toList());

            //单击费用明细，选中费用明细所关联的发票
            DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection("invoiceandexpense");
            // Collects invoice ids linked to any selected detail row; a detail row with no link
            // contributes nothing.
            List<Long> invoiceEntryIds = invoiceAndExpenseEntrys.stream().filter((entry) -> {
                return expenseEntryIds.contains(entry.getLong("expenseentryid"));
            }).map((entry) -> {
                return entry.getLong("invoiceentryid");
            }).collect(Collectors.toList());

            DynamicObjectCollection invoiceEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
            List<Integer> needSelectInvoiceIndexs = Lists.newArrayListWithExpectedSize(invoiceEntrys.size());
            for(int i = 0; i < invoiceEntrys.size(); i++) {
                if(invoiceEntryIds.contains(invoiceEntrys.get(i).getPkValue())) {
                    needSelectInvoiceIndexs.add(i);
                }
            }

            EntryGrid invoiceHeadGrid = this.getView().getControl("invoiceentry");
            int[] invoiceRows = needSelectInvoiceIndexs.stream().mapToInt(Integer::intValue).toArray();
            // Replaces the invoice grid selection with the linked rows; with no links the array is
            // empty.
            invoiceHeadGrid.selectRows(invoiceRows, -1);
        }
    }

    /**
     * 删除明细之前
     * @param e ：
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Runs before rows leave the model, so the deleted rows can still be read by index to find
        // their ids and invoice numbers.
        String key = e.getEntryProp().getName();
        int[] deleteIndex = e.getRowIndexs();
        if(StringUtils.equals(key, "entryentity")) {
            // Deleting detail rows removes their mapping rows; the empty invoice list means
            // nothing is relinked.
            this.updateMappingInvoiceAndItem(this.deleteUpdateMapping(deleteIndex,key),Lists.newArrayListWithExpectedSize(0));
        }else if(StringUtils.equals(key, "invoiceentry")){
            List<Long> invoiceEntryIds = this.deleteUpdateMapping(deleteIndex,key);
            this.updateMappingInvoiceAndItem(Lists.newArrayListWithExpectedSize(0),invoiceEntryIds);

            //删除之前，先删除关联的机票行程单信息
            if(!ErEntityTypeUtils.isCheckingpayBill(this.getModel().getDataEntityType().getName())) {
                return;
            }

            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection("invoiceandexpense");
            List<Integer> needDelItemIndexs = Lists.newArrayListWithExpectedSize(invoiceAndExpenseEntrys.size());
            // Mapping rows pointing to the deleted invoices are removed here by invoiceentryid.
            for (int i = 0; i < invoiceAndExpenseEntrys.size(); ++i) {
                DynamicObject itemMappingInfo = invoiceAndExpenseEntrys.get(i);
                if (invoiceEntryIds.contains(itemMappingInfo.getLong("invoiceentryid"))) {
                    needDelItemIndexs.add(i);
                }
            }
            if (!needDelItemIndexs.isEmpty()) {
                this.getModel().deleteEntryRows("invoiceandexpense", needDelItemIndexs.stream().mapToInt(Integer::intValue).toArray());
            }

            DynamicObjectCollection invoiceentries = dataEntity.getDynamicObjectCollection("invoiceentry");
            DynamicObjectCollection entryentities = dataEntity.getDynamicObjectCollection("entryentity");

            // A detail row whose ticketnum equals a deleted invoice's number gets its upload and
            // match flags cleared, which makes it eligible again for selectUploadImage.
            for(int index:deleteIndex){
                DynamicObject invoiceentry = invoiceentries.get(index);
                String invoiceno = invoiceentry.getString("invoiceno");
                for(DynamicObject entryentity : entryentities){
                    String ticketnum = entryentity.getString("ticketnum");
                    if(StringUtils.equals(invoiceno,ticketnum)){
                        entryentity.set("isuploadinvoicecloud",false);
                        entryentity.set("match",false);
                    }
                }
            }
        }
    }

    /**
     * 处理发票VO
     * @param invoiceVOs
     */
    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        // Builds an InvoiceContext and runs the services in a fixed order: duplicate removal,
        // pre-handling, copy to entry objects, offset, then entry creation. A null service is
        // skipped. Also called from the upload worker thread.
        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        // Serial numbers already on the page are passed to the duplicate-removal service, so
        // re-importing an invoice does not add a second row.
        Set<String> serialNosFromPage = invoiceEntryDOs.stream().map((invoiceEntryDO) -> {
            return invoiceEntryDO.getString("serialno");
        }).collect(Collectors.toSet());

        InvoiceContext invoiceContext = new InvoiceContext();
        this.buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);

        //去重服务
        IInvoiceService removeDuplicateInvoiceService = this.getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        //预处理服务
        IInvoiceService addInvoiceItemService = this.getPreHandleInvoiceServiceImpl(invoiceContext);
        //DTO-->B0
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl)copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());
        //是否以整单进行抵扣
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, this.isOrgOffset());
        //新增的发票创建对应的行程与明细
        CreateInvoiceServiceI createInvoiceEntryServiceImpl = this.getCreateInvoiceService(invoiceContext);

        List<IInvoiceService> services = new ArrayList(Arrays.asList(removeDuplicateInvoiceService, addInvoiceItemService, copyInvoiceVOToInvoiceEntryBOService, offsetAmountInvoiceService, createInvoiceEntryServiceImpl));

        for (IInvoiceService invoiceService : services) {
            if (invoiceService != null) {
                invoiceService.process();
            }
        }
        // Expands the invoice container once rows exist; it is never collapsed here.
        this.updateInvoiceContainerCollapse();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity();

        DynamicObject company = dataEntity.getDynamicObject("appliercompany");
        int isbatchuploadimage = 0;
        // The batch-upload parameter is read only when an applier company is set; otherwise it
        // stays 0 and the flag is not set.
        if (company != null) {
            isbatchuploadimage = SystemParamterUtil.getloancheckparam(ErCommonUtils.getPk(company), "batchuploadimage");
        }

        String server = dataEntity.getString("server");
        String operationtype = dataEntity.getString("operationtype");
        //operationtype为“2”、server为“CHAILVYIHAO”或“ZHONGXING”且开启一键上传参数时，可以上传行程单
        if ("2".equals(operationtype) && ("CHAILVYIHAO".equalsIgnoreCase(server) || "ZHONGXING".equalsIgnoreCase(server))  && isbatchuploadimage == 1) {
            model.setValue("isbatchuploadimage", Boolean.valueOf(true));
        }
        int invoiceEntryCount = this.getModel().getEntryRowCount("invoiceentry");
        AdvContainer invoiceAdvContainer = this.getControl("invoice_entry_container");
        // On load, the invoice container collapses when there are no invoice rows and expands when
        // there are some.
        if (invoiceEntryCount < 1) {
            invoiceAdvContainer.setCollapse(true);
        } else {
            invoiceAdvContainer.setCollapse(false);
        }

    }

    private void updateInvoiceContainerCollapse() {
        int entryRowCount = this.getModel().getEntryRowCount("invoiceentry");
        AdvContainer invoiceAdvContainer = this.getControl("invoice_entry_container");
        if (entryRowCount > 0) {
            invoiceAdvContainer.setCollapse(false);
        }
    }

    /**
     * 此类适用于新单，直接生成单据头id
     * @param e ：
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // A header id is assigned on creation so mapping rows and the upload key in
        // selectUploadImage have one before the bill is saved; an existing non-zero id is kept.
        Long id = (Long)this.getModel().getValue("id");
        if(id == null || id.equals(0L)) {
            id = ORM.create().genLongId(this.getModel().getDataEntityType());
            this.getModel().setValue("id", id);
        }
    }

    /**
     * 费用承担公司
     * @return ：
     */
    @Override
    protected String getCostCompanyKey() {
        // Field key the base class uses to read the cost-bearing company.
        return "company";
    }

    /**
     * Builds the serial-number detail query. When a cost company is available, tax number, company
     * name and company id come from that company's invoice cloud config; otherwise they are left
     * unset and only logged.
     */
    private QueryInvoiceDetailBO buildQueryInvoiceDetailBO(String serialNosStr) {
        QueryInvoiceDetailBO queryInvoiceDetailBO = new QueryInvoiceDetailBO();
        queryInvoiceDetailBO.setSerialNo(serialNosStr);
        DynamicObject costCompanyDO = this.getCostCompanyDO();
        if (costCompanyDO != null) {
            InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(costCompanyDO));
            queryInvoiceDetailBO.setTaxNo(config.getTaxRegnum());
            queryInvoiceDetailBO.setCompanyName(config.getFirmname());
            queryInvoiceDetailBO.setCostCompany(costCompanyDO.getPkValue().toString());
        } else {
            log.info("【发票云】costCompany is Null...");
        }

        // The bill key and the view are always set, whether or not a cost company was found.
        queryInvoiceDetailBO.setBxdKey(APIHelper.getBillNoCachedInCloud(this.getModel().getDataEntity()));
        queryInvoiceDetailBO.setView(this.getView());
        return queryInvoiceDetailBO;
    }

    /**
     * 未使用(其父类中的抽象方法)
     * @return
     */
    @Override
    protected String getItemEntryEntityKey() {
        // Empty key, since this bill keeps no item entry of the kind the base class expects.
        return "";
    }

    /**
     * 未使用
     * @return
     */
    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        // Reports no item entries to the base class.
        return Collections.emptyList();
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        // No bill type is supplied to the base class.
        return null;
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // No expense or trip item creation service is supplied.
        return null;
    }

    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs) {

    }

    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {

    }

    @Override
    public boolean isPc() {
        // Marks the plugin as the PC client variant for the base class.
        return true;
    }

    @Override
    public String getCustomeEventName() {
        return "";
    }

    @Override
    protected String getCloseCallBackKey() {
        // The import-only key is the toolbar key that itemClick treats as the import button.
        return ONLY_IMPORT_INVOICE;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        // Unlike getCostCompanyKey, the company here is read from the applier company field.
        return dataEntity.getDynamicObject("appliercompany");
    }

}
