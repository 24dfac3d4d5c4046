/*
 * Opens an entry-import dialog from a bill's toolbar and writes the imported rows into the bill's
 * entry grids. itemClick accepts only the six import operation keys. It opens the modal
 * "er_entryimport" form with the bill id and target entry key, and registers a close callback
 * whose action id is looked up from the operation key. When the dialog returns row data,
 * closedCallBack opens a progress-bar form and fills rows through an
 * AbstractEntryModelDataHandler, either directly or on a background thread. The handler and the
 * thread pass status back through the page cache keys "task_error" and "task_percent". When the
 * progress bar closes, the view is refreshed and any stored errors are shown once.
 */
package kd.fi.er.formplugin.entryimport;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;
import kd.fi.er.formplugin.entryimport.datahandle.AbstractEntryModelDataHandler;
import kd.fi.er.formplugin.entryimport.service.EntryImportServiceFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 分录导入
 */
public class EntryImportBillFormPlugin extends AbstractBillPlugIn {
    private final static Log logger = LogFactory.getLog("EntryImportBillFormPlugin");

    /**
     * Toolbar operation keys are paired with entry entity keys here; TRIP_ACCENTRY has the same
     * value as ACC_ENTRY, so both account imports target the "accountentry" grid.
     */
    private static final String EXP_ENTRYIMPORTOP = "expentryimport";
    private static final String EXP_ENTRY = "expenseentryentity";
    private static final String ACC_ENTRYIMPORTOP = "accentryimport";
    private static final String ACC_ENTRY = "accountentry";
    private static final String TRIP_ACCENTRYIMPORTOP = "tripaccentryimport";
    private static final String TRIP_ENTRYENTITYIMPORTOP = "tripgridentryimport";
    private static final String TRIP_ACCENTRY = "accountentry";
    private static final String TRIP_ENTRYENTITY = "entryentity";
    private static final String ASSET_ENTRYENTITY = "assetentry";
    // 事中调单据共享比例界面分录导入
    private static final String RULEENTRY_IMPORTOP = "ruleentryimport";
    private static final String ASSET_IMPORTOP = "assetentryimport";

    // entrykey to actionid
    private static final Map<String, String> ENTRYOP_TO_ACTID = new HashMap<>(2);

    static {
        // Each import operation key maps to its close-callback action id; closedCallBack treats
        // any id among these values as an import result.
        ENTRYOP_TO_ACTID.put(EXP_ENTRYIMPORTOP, "er_entryimport");
        ENTRYOP_TO_ACTID.put(ACC_ENTRYIMPORTOP, "er_accentryimport");
        ENTRYOP_TO_ACTID.put(TRIP_ACCENTRYIMPORTOP, "er_tripaccentryimport");
        ENTRYOP_TO_ACTID.put(RULEENTRY_IMPORTOP, "er_shareentryimport");
        ENTRYOP_TO_ACTID.put(TRIP_ENTRYENTITYIMPORTOP, "er_tripgridentryimport");
        ENTRYOP_TO_ACTID.put(ASSET_IMPORTOP, "er_assetentryimport");
    }

    private static final Map<String, String> ENTRYOP_TO_ENTRYID = new HashMap<>(2);

    static {
        // Each operation key maps to the entry entity key sent to the dialog as "BillEntryId"; the
        // share-rule import targets "expenseentryentity_rule".
        ENTRYOP_TO_ENTRYID.put(EXP_ENTRYIMPORTOP, EXP_ENTRY);
        ENTRYOP_TO_ENTRYID.put(ACC_ENTRYIMPORTOP, ACC_ENTRY);
        ENTRYOP_TO_ENTRYID.put(TRIP_ACCENTRYIMPORTOP, TRIP_ACCENTRY);
        ENTRYOP_TO_ENTRYID.put(RULEENTRY_IMPORTOP, "expenseentryentity_rule");
        ENTRYOP_TO_ENTRYID.put(TRIP_ENTRYENTITYIMPORTOP, TRIP_ENTRYENTITY);
        ENTRYOP_TO_ENTRYID.put(ASSET_IMPORTOP, ASSET_ENTRYENTITY);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Item clicks from these six toolbars are routed to itemClick, where non-import keys are
        // filtered out.
        addItemClickListeners(
                "advcontoolbarap3",
                "receiveentrytoolbar",
                "advcontoolbarap2",
                "doing_advcontoolbarap",
                "trip2advtoolbar",
                "advcontoolbarap31"
                );
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String optKey = evt.getOperationKey();
        // Any operation key other than the six import keys returns here, so the other toolbar
        // buttons keep their normal behaviour.
        switch (optKey) {
            case EXP_ENTRYIMPORTOP:
            case ACC_ENTRYIMPORTOP:
            case RULEENTRY_IMPORTOP:
            case TRIP_ACCENTRYIMPORTOP:
            case TRIP_ENTRYENTITYIMPORTOP:
            case ASSET_IMPORTOP:
                break;
            default:
                return;
        }
        // 按金额分摊的, 打开导入界面时, 提示选择一条费用明细
        if (getControl("sharemethod") != null && optKey.equals(RULEENTRY_IMPORTOP)) {
            IDataModel model = getModel();
            Object shareMethod = model.getValue("sharemethod");
            // For amount-based sharing outside trip reimbursement bills, exactly one expense row
            // must be selected. Share bills read the selection from "expenseentryentity_wait" and
            // other bills from "expenseentryentity". For example, 0 or 2 selected rows shows the
            // tip and no dialog opens.
            if (StringUtils.equals("amount",String.valueOf(shareMethod)) && !ErEntityTypeUtils.isTripReimburseBill(getView().getEntityId())) {
                int[] rowIndexs = null;
                if (ErEntityTypeUtils.isShareBill(getView().getEntityId())) {
                    EntryGrid grid = getView().getControl("expenseentryentity_wait");
                    rowIndexs = grid.getSelectRows();
                } else {
                    EntryGrid grid = getView().getControl("expenseentryentity");
                    rowIndexs = grid.getSelectRows();
                }
                if (rowIndexs == null || rowIndexs.length != 1) {
                    getView().showTipNotification(
                            ResManager.loadKDString("请选择一条费用明细。", "ExpenseShareRulePlugin_0", "fi-er-formplugin"));
                    return;
                }
            }
        }
        // 打开分录导入动态表单
        FormShowParameter showForm = new FormShowParameter();
        showForm.setFormId("er_entryimport");
        showForm.getOpenStyle().setShowType(ShowType.Modal);
        // 传递单据标识及分录实体key
        String billFormId = getModel().getDataEntityType().getName();
        logger.info("分录导入 >>> 单据id: "+billFormId);
        Map<String,Object> params = new HashMap<>();
        params.put("BillFormId", billFormId);
        params.put("BillEntryId", ENTRYOP_TO_ENTRYID.get(optKey));
        showForm.setCustomParams(params);
        // Because the callback action id is keyed by the operation, closedCallBack can tell which
        // grid the returned rows belong to.
        showForm.setCloseCallBack(new CloseCallBack(this, ENTRYOP_TO_ACTID.get(optKey)));
        //弹窗
        getView().showForm(showForm);
    }

    /**
     * 导入完回调该函数
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);

        String actionId = event.getActionId();
        // The progress bar has closed. The pay amount label is refreshed if present, and
        // updateView renders rows added by the background thread. Errors stored under "task_error"
        // are then shown and removed so they are not shown again on a later close.
        if ("er_progressbar".equals(actionId)) {
            if (getControl("totalencashamountlabel") != null) {
                WriteOffMoneyUtils.showPayAmount(getModel(), getControl("totalencashamountlabel"));
            }
            getView().updateView();
            String taskError = getView().getPageCache().get("task_error");
            if (StringUtils.isNotBlank(taskError)) {
                getView().showMessage(ResManager.loadKDString("部分数据导入异常, 请点击\"展示详情\"查看!",
                        "EntryImportBillFormPlugin_0", "fi-er-formplugin"), taskError,
                    MessageTypes.Default);
                getView().getPageCache().remove("task_error");
            }
        }

        // Every action id that is not an import id stops here, including "er_progressbar" once it
        // has been handled above.
        if (!ENTRYOP_TO_ACTID.values().contains(actionId)) return;
        @SuppressWarnings("unchecked")
        Map<String,Object> returnData = (Map<String, Object>) event.getReturnData();
        // A dialog closed without import data returns null and nothing is imported.
        if (returnData == null) return;
        logger.info("EntryImport >> 导入数据内容 >> " + SerializationUtils.toJsonString(returnData));
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        // Share-rule and asset imports are written synchronously on this thread before the
        // progress bar opens; the background switch below has no case for them.
        if(StringUtils.equals(actionId, "er_shareentryimport")){
            dealModelDataAfterEntryImport("expenseentryentity_rule", model, view, pageCache, returnData);
        }
        if(StringUtils.equals(actionId, "er_assetentryimport")){
            dealModelDataAfterEntryImport("assetentry", model, view, pageCache, returnData);
        }
        // The progress bar opens modally with a callback, and its close returns to this method as
        // "er_progressbar".
        Map <String, Object> paramMap = new HashMap <>();
        paramMap.put("formId", "er_progressbar");
        paramMap.put("showType", ShowType.Modal);
        paramMap.put("needCallBack", Boolean.TRUE);
        ShowPageUtils.showWebForm(paramMap, this);
        //启动多线程异步进行数据处理
        ThreadPools.executeOnceIncludeRequestContext("importEntryData", new Runnable() {
            @Override
            public void run() {
                try {
                    AbstractEntryModelDataHandler dataHandler = null;
                    // The thread waits 500 ms before choosing a handler.
                    Thread.sleep(500);
                    //创建模型数据处理器
                    switch (actionId){
                        case "er_entryimport":
                            dataHandler = EntryImportServiceFactory.getModelDataHandlerService("expenseentryentity");
                            break;
                        case "er_accentryimport":
                        case "er_tripaccentryimport":
                            dataHandler = EntryImportServiceFactory.getModelDataHandlerService("accountentry");
                            break;
                        case "er_tripgridentryimport":
                            dataHandler = EntryImportServiceFactory.getModelDataHandlerService("entryentity");
                            break;
                        default:
                            break;
                    }
                    if(dataHandler != null){
                        dataHandler.setEntryData(model, view, pageCache, returnData);
                        view.getActionResult();
                    }
                } catch(Exception e) {
                    // An exception message is stored only when no error is stored yet, so an
                    // earlier error text is kept rather than overwritten.
                    logger.error("execute entryimport error:", e);
                    String error = pageCache.get("task_error");
                    if (error != null && !error.isEmpty()) {
                        return;
                    }
                    view.getPageCache().put("task_error", e.getMessage());
                }finally{
                    // The percent is forced to "100" even on failure or when no handler ran, so
                    // the progress bar always sees completion.
                    pageCache.put("task_percent", "100");
                }
            }
        });
    }
    //导入数据后进行表体数据处理
    private void dealModelDataAfterEntryImport(String  entryEntityName, IDataModel model, IFormView view, IPageCache pageCache, Map<String,Object> returnData){
        try {
            AbstractEntryModelDataHandler dataHandler = null;
            //创建模型数据处理器
            dataHandler = EntryImportServiceFactory.getModelDataHandlerService(entryEntityName);
            if(dataHandler != null){
                dataHandler.setEntryData(model, view, pageCache, returnData);
                view.getActionResult();
            }
        } catch(Exception ex) {
            logger.error("execute entryimport error:", ex.getMessage());
            String error = pageCache.get("task_error");
            if (error != null && !error.isEmpty()) {
                return;
            }
            view.getPageCache().put("task_error", ex.getMessage());
        }finally{
            pageCache.put("task_percent", "100");
        }
    }
}
