/*
 * Adds employee actions to an order-bill list: pushing confirmation messages for selected orders,
 * batch-editing one field across selected bills, and opening a ticket-status dialog after the
 * updateticketstatus operation succeeds. For a push, itemClick counts the confirmed and fed-back
 * rows, records its choice in two page-cache flags and shows a prompt. confirmCallBack then reads
 * those flags together with the button pressed, decides which orders to send, and clears the
 * flags. For a batch edit, permission is checked for each row before a modal page opens;
 * closedCallBack passes that page's return map to modifyData, which saves each bill and copies the
 * value into matching related records.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang.StringUtils;

/**
 * 员工查看订票单列表
 */
public class OrderBillListForEM extends OrderBillList {

    /**
     * Page-cache key set to "true" when the chosen rows include fed-back orders, so that a No in
     * confirmCallBack excludes rows with feedback from the push. An absent key parses as false.
     */
    private static String existfeedback = "existfeedback";
    /**
     * Page-cache key set to "true" by the prompts whose No or Cancel means doing nothing;
     * confirmCallBack reads it and removes it.
     */
    private static String returnList = "returnList";

    /**
     * Used only to record that a push found no order left to send.
     */
    private final static Log logger = LogFactory.getLog(OrderBillListForEM.class);
    @Override
    public void registerListener(EventObject e) {
        // Parent listeners are registered first; the two toolbar keys added here are the ones
        // itemClick branches on.
        super.registerListener(e);
        this.addItemClickListeners("pushmessage","batchedit");
    }

    /**
     * 设置默认过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The main-org filter may be absent, in which case the default filter is left as the
        // parent set it.
        QFilter mainOrgQFilter = e.getMainOrgQFilter();
        if (mainOrgQFilter != null) {
            Object mainOrgValue = mainOrgQFilter.getValue();
            String cp = mainOrgQFilter.getCP();
            // Each added filter reuses the operator and value of the main-org filter. If that
            // filter is org = 100, a row now also matches when company or expcommitcomnum equals
            // 100.
            mainOrgQFilter.or(new QFilter("company", cp, mainOrgValue)).or(new QFilter("expcommitcomnum", cp, mainOrgValue));
        }

    }

    /**
     * 过滤栏初始化
     *
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    /**
     * 为OrderBillList 提供过抽象方法 ,子类实现过滤处理
     *
     * @param args
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
    }

    /**
     * 为过滤栏指定 F7 过滤条件
     *
     * @param args
     */
    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        // Limits F7 choices in filter columns to orgpattern 1, 2 or 5, added to whatever filters
        // the parent already placed in the same list.
        QFilter filter = new QFilter("orgpattern", "in", new Object[]{1, 2, 5});
        List<QFilter> fs = args.getQFilters();
        fs.add(filter);
    }

    @Override
    public String getEntity(String entity) {
        // Returns the given entity unchanged, so the parent works with the incoming entity as it
        // is.
        return entity;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Runs only after updateticketstatus has succeeded, so the row-count checks below happen
        // after the operation, not before it.
        if ("updateticketstatus".equals(operateKey) &&
                afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            IListView listView = (IListView) getView();
            // 判断列表至少被选中了一条数据
            if (listView.getSelectedRows().size() == 0) {
                getView().showMessage(ResManager.loadKDString("请选择一行数据", "OrderBillListForEM_5",
                        "fi-er-formplugin", new Object[0]));
                return;
            }
            // 如果选中多条数据，限制无法操作
            if (listView.getSelectedRows().size() > 1) {
                getView().showMessage(ResManager.loadKDString("不支持批量操作，请重新选择数据。", "OrderBillListForEM_1",
                        "fi-er-formplugin", new Object[0]));
                return;
            }
            // 弹窗，展示选择行数据的订票状态
            ListSelectedRow selectedRow = listView.getSelectedRows().get(0);
            // Loads only id and ticketstatus of the single selected row from the list's own
            // entity; they are passed to the dialog with the entity id as billtype.
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", selectedRow.getPrimaryKeyValue())};
            DynamicObject row = QueryServiceHelper.queryOne(
                    listView.getListModel().getEntityId(), "id, ticketstatus", qFilters);
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("er_updata_planebill");
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            Map<String, Object> map = new HashMap(2);

            map.put("billtype", listView.getListModel().getEntityId());
            map.put("billid", row.getLong("id"));
            map.put("ticketstatus", row.getString("ticketstatus"));
            fsp.setCustomParams(map);
            // The callback's action id is the form id er_updata_planebill, which is what
            // closedCallBack matches on.
            fsp.setCloseCallBack(new CloseCallBack(this, fsp.getFormId()));
            getView().showForm(fsp);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("er_updata_planebill".equals(closedCallBackEvent.getActionId())) {
            Object data = closedCallBackEvent.getReturnData();
            // The return must be a map whose result value reads as true through toString, so both
            // Boolean true and the string "true" count. Any other return closes silently and
            // leaves the list as it was.
            if (data instanceof Map && ((Map) data).get("result") != null && Boolean.parseBoolean(((Map) data).get("result").toString())) {
                getView().showSuccessNotification(
                        ResManager.loadKDString("修改成功。", "OrderBillListForEM_2", "fi-er-formplugin",
                                new Object[0]));
                // Refreshing reloads the list so the changed ticket status shows.
                getView().invokeOperation("refresh");
            }
        } else if ("er_batch_modify".equals(closedCallBackEvent.getActionId())) {
            // Null return data skips the update. Otherwise the map must carry key, value, entityId
            // and relatedEntityId for modifyData. The rows changed are the ones still selected
            // when the page closes.
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();

            if (returnData != null) {
                // 获取单据数据
                IListView listView = (IListView) getView();
                ListSelectedRowCollection selectedRows = listView.getSelectedRows();

                // 批量修改列表数据
                modifyData(selectedRows, returnData);

                // 刷新列表
                getView().showSuccessNotification(
                        ResManager.loadKDString("修改成功。", "OrderBillListForEM_2", "fi-er-formplugin",
                                new Object[0]));
                getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("pushmessage".equals(itemKey)) {
            IListView listView = (IListView) getView();
            int selectedSize = listView.getSelectedRows().size();
            if (selectedSize == 0) {
                getView().showMessage(ResManager.loadKDString("请选择一行数据", "OrderBillListForEM_5",
                        "fi-er-formplugin", new Object[0]));
                return;
            }
            // Primary keys of all selected rows are collected, and only isconfirm and feedback are
            // queried, because those two fields decide which prompt appears.
            List<Object> ids = Arrays.stream(listView.getSelectedRows().toArray())
                    .map(e -> ((ListSelectedRow)e).getPrimaryKeyValue())
                    .collect(Collectors.toList());
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", ids)};
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                    listView.getListModel().getEntityId(), "isconfirm,feedback", qFilters);

            long confirmedSize = dynamicObjects.stream().filter(e -> e.getBoolean("isconfirm")).count();
            // A blank or null feedback string counts as no feedback.
            long feedbackSize = dynamicObjects.stream().filter(e -> StringUtils.isNotBlank(e.getString("feedback"))).count();

            // Three cases by confirmed count: all confirmed, none confirmed, or a mix. The
            // all-confirmed box offers only OK and registers no callback listener, so nothing is
            // pushed.
            if (selectedSize == confirmedSize){
                //全部已确认,无需再提示
                getView().showConfirm(
                        ResManager.loadKDString("选择订单均已确认，无需再次确认。请重新选择未确认订单推送。",
                                "", "fi-er-formplugin", new Object[0]), MessageBoxOptions.OK);
            }else if (confirmedSize == 0){
                //全部均未确认,判断是否有反馈
                if (feedbackSize == selectedSize){
                    //全部均已反馈
                    getView().getPageCache().put(returnList, "true");
                    getView().getPageCache().put(existfeedback, "true");
                    // None confirmed and all fed back: both flags are set, so No returns to the
                    // list and Yes pushes every selected order.
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.YesNo;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("选择订单均已反馈，是否重新推送确认消息。",
                                            "", "fi-er-formplugin", new Object[0]),
                            ResManager.loadKDString("否-返回列表界面；是-重新全部推送。",
                                    "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions, null,
                            new ConfirmCallBackListener("ok", this));
                } else if (feedbackSize == 0){
                    //全都没反馈
                    getView().getPageCache().put(returnList, "true");
                    // None confirmed and none fed back: only returnList is set, so Cancel does
                    // nothing and OK pushes every selected order.
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.OKCancel;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("确认是否推送确认通知。", "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions,
                            new ConfirmCallBackListener("ok", this));
                } else{
                    //部分反馈
                    getView().getPageCache().put(existfeedback, "true");
                    // None confirmed, some fed back: only existfeedback is set. With 4 rows and 1
                    // fed back, No sends 3 and reports 1 failed, while Yes sends all 4.
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.YesNo;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("选择的数据中包含已反馈的数据，是否对此部分数据重新推送。",
                                            "", "fi-er-formplugin", new Object[0]),
                            ResManager.loadKDString("否：仅推送未反馈的订单；是：推送全部订单。",
                                    "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions, null,
                            new ConfirmCallBackListener("ok", this));
                }
            }else{//部分已确认
                // With a mix, only unconfirmed rows decide the prompt, because confirmCallBack
                // always drops confirmed rows from the push.
                long unConfirmedSize = dynamicObjects.stream().filter(e -> !e.getBoolean("isconfirm")).count();
                long unConfirmedAndFeedbackSize = dynamicObjects.stream().filter(e -> !e.getBoolean("isconfirm")).filter(e -> StringUtils.isNotBlank(e.getString("feedback"))).count();
                // Example: 5 selected with 2 confirmed and 3 unconfirmed that all have feedback
                // gives 3 == 3. Both flags are set, so No returns to the list and Yes pushes those
                // 3 orders.
                if (unConfirmedSize == unConfirmedAndFeedbackSize){
                    //在未确认的单据中, 全部已反馈
                    getView().getPageCache().put(existfeedback, "true");
                    getView().getPageCache().put(returnList, "true");
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.YesNo;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("选择订单均是已确认/已反馈订单，已确认订单无需再次确认，" +
                                                    "已反馈订单是否需要重新推送确认消息。",
                                            "", "fi-er-formplugin", new Object[0]),
                            ResManager.loadKDString("否-返回列表界面；是-重新推送已反馈订单。",
                                    "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions, null,
                            new ConfirmCallBackListener("ok", this));
                }else if (unConfirmedAndFeedbackSize == 0){
                    //在未确认的单据中, 全部还没反馈
                    getView().getPageCache().put(returnList, "true");
                    // Only returnList is set here: OK pushes the unconfirmed orders and Cancel
                    // pushes nothing.
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.OKCancel;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("选择订单包含已确认订单，已确认订单无需再次确认，剩余订单是否确认推送通知。",
                                            "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions,
                            new ConfirmCallBackListener("ok", this));
                }else{
                    //在未确认的单据中, 部分反馈
                    getView().getPageCache().put(existfeedback, "true");
                    // Example: 2 confirmed and 3 unconfirmed, 1 of them fed back. No sends the 2
                    // without feedback; Yes sends all 3 unconfirmed.
                    MessageBoxOptions messageBoxOptions = MessageBoxOptions.YesNo;
                    this.getView().showConfirm(ResManager
                                    .loadKDString("选择订单包含已确认/已反馈订单，已确认订单无需再次确" +
                                                    "认，已反馈订单是否需要重新推送确认消息。 ",
                                            "", "fi-er-formplugin", new Object[0]),
                            ResManager.loadKDString("否：仅推送未反馈的订单;是：推送全部订单。",
                                    "", "fi-er-formplugin", new Object[0]),
                            messageBoxOptions, null,
                            new ConfirmCallBackListener("ok", this));
                }
            }
        }  else if ("batchedit".equals(itemKey)) {
            IListView listView = (IListView) getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            int selectedSize = selectedRows.size();
            // An empty selection ends the click silently, without a message.
            if (selectedSize == 0) {
                return;
            }
            // The request context gives the user id as a string; it is parsed to long for the
            // permission check.
            long userId = Long.parseLong(RequestContext.get().getUserId());
            ListShowParameter formShowParameter = (ListShowParameter)getView().getFormShowParameter();
            String appNumber = formShowParameter.getAppId();
            // appFid, billFormId and each row's main org together form the arguments of the
            // permission check below.
            String appFid = BatchEditUtil.getAppFid(appNumber);
            String billFormId = formShowParameter.getBillFormId();

            //获取申请组织ID
            for (ListSelectedRow selectedRow : selectedRows) {
                // Each row's main org is checked separately. The first org that fails ends the
                // click without opening the page, and this code shows no message.
                long dimId = selectedRow.getMainOrgId();
                //权限校验，任一组织无权限则不打开批量修改页面
                if (!BatchEditUtil.checkSpecialPerm("2N3ITXOCQXS8", userId, dimId, appFid, billFormId)) {

                    return;
                }
            }
            // Reached only when every selected row passed the check.
            openBatchEditPage();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Keys come from the selection as it is when the prompt closes. Full bills are loaded
        // through the list's bill form type, so isconfirm, feedback and ordernum reflect stored
        // data at that moment.
        List<Object> ids = Arrays.stream(((ListView)getView()).getSelectedRows().toArray())
                .map(e -> ((ListSelectedRow)e).getPrimaryKeyValue())
                .collect(Collectors.toList());
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray(),
                EntityMetadataCache.getDataEntityType(((ListShowParameter)getView().getFormShowParameter()).getBillFormId()));

        // returnList is set only by the prompts whose No or Cancel means "back to the list", so
        // nothing is pushed here. The page-cache flags are removed before each return, or further down.
        if (Boolean.parseBoolean(getView().getPageCache().get(returnList)) &&
                (messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel  ||
                        messageBoxClosedEvent.getResult() == MessageBoxResult.No)){
            //应该返回列表界面,无需推送消息
            getView().getPageCache().remove(existfeedback);
            getView().getPageCache().remove(returnList);
            return;
        }
        // Confirmed orders are always excluded. feedbackList starts empty, so after Yes or OK the
        // fed-back orders are pushed too.
        List<DynamicObject> total = Stream.of(dynamicObjects).collect(Collectors.toList());
        List<DynamicObject> confrimList = total.stream().filter(e -> e.getBoolean("isconfirm")).collect(Collectors.toList());
        List<DynamicObject> feedbackList = new ArrayList<>(1);

        // No on a prompt that set existfeedback also excludes fed-back orders. If every row is
        // confirmed nothing could be sent, so the flags are cleared and the method returns without
        // a notification.
        if (Boolean.parseBoolean(getView().getPageCache().get(existfeedback)) &&
                (messageBoxClosedEvent.getResult() == MessageBoxResult.No  ||
                        messageBoxClosedEvent.getResult() == MessageBoxResult.Cancel)){
            //存在已反馈的单据, 点击否
            feedbackList = total.stream().filter(e -> StringUtils.isNotBlank(e.getString("feedback"))).collect(Collectors.toList());
            if (total.stream().allMatch(e -> e.getBoolean("isconfirm"))){
                //所有单据均被确认过,点击否
                getView().getPageCache().remove(existfeedback);
                getView().getPageCache().remove(returnList);
                return;
            }
        }
        getView().getPageCache().remove(existfeedback);
        getView().getPageCache().remove(returnList);
        // total now holds only the orders to push. The failure count is a set union, so an order
        // that is both confirmed and fed back counts once. For example, with 5 rows, 2 confirmed
        // (one also fed back) and 1 other fed back, the summary reports 2 sent and 3 failed.
        total.removeAll(confrimList);
        total.removeAll(feedbackList);
        Set set = new HashSet(confrimList);
        set.addAll(feedbackList);
        StringBuilder sb = new StringBuilder(ResManager.loadKDString("成功推送消息", "OrderBillListForEM_6", "fi-er-formplugin",
                new Object[0]));
        sb.append(total.size()).append(ResManager.loadKDString("条，失败", "OrderBillListForEM_7", "fi-er-formplugin",
                        new Object[0]))
                .append(set.size()).
                append(ResManager.loadKDString("条。", "OrderBillListForEM_8", "fi-er-formplugin",
                        new Object[0]));
        // Order numbers of the excluded rows are appended as lists, the fed-back ones first and
        // then the confirmed ones, joined by a comma. An order in both lists is named twice.
        if (feedbackList.size() + confrimList.size() > 0){
            if (feedbackList.size() > 0){
                sb.append(ResManager.loadKDString("订单：", "OrderBillListForEM_9", "fi-er-formplugin",
                        new Object[0]))
                        .append(feedbackList.stream().map(e -> e.getString("ordernum")).collect(Collectors.toList()))
                        .append(ResManager.loadKDString("已反馈", "OrderBillListForEM_10", "fi-er-formplugin",
                                new Object[0]));
            }
            if (confrimList.size() > 0){
                if (feedbackList.size() > 0){
                    sb.append("，");
                }
                sb.append(ResManager.loadKDString("订单：", "OrderBillListForEM_9", "fi-er-formplugin",
                                new Object[0]))
                        .append(confrimList.stream().map(e -> e.getString("ordernum")).collect(Collectors.toList()))
                        .append(ResManager.loadKDString("已确认", "OrderBillListForEM_11", "fi-er-formplugin",
                                new Object[0]));
            }
            if (confrimList.size() > 0 || feedbackList.size() > 0){
                sb.append("。");
            }
        }
        // All remaining orders go out in one call and a success notification follows. If none
        // remain, the same summary is shown as a tip and the case is logged.
        if (total.size() > 0){
            ErMessageServiceHelper.sendTripOrderConfrimMessage(
                    total.toArray(new DynamicObject[0]),
                    ((ListShowParameter)getView().getFormShowParameter()).getBillFormId(),
                    false, true);
            getView().showSuccessNotification(sb.toString());
        }else{
            logger.info("商旅集成, 没有需要发送消息的订单");
            getView().showTipNotification(sb.toString());
        }

    }



    /**
     * Opens the batch-modify page as a modal, passing the list's bill form id as entityId. Its
     * return comes back through closedCallBack under er_batch_modify.
     */
    private void openBatchEditPage() {
        // 拼装参数
        ListShowParameter param = (ListShowParameter) getView().getFormShowParameter();
        String entityId = param.getBillFormId();
        Map<String, Object> customParamMap = new HashMap<>(16);
        customParamMap.put("entityId", entityId);
        // 打开批量修改页面，弹层
        FormModel formModel = new FormModel("er_batch_modify", ResManager.loadKDString("批量操作", "TravelExpenseBillPlugin_2", "fi-er-formplugin",
                new Object[0]),
                "1", true, customParamMap);
        formModel.setShowType(ShowType.Modal);
        ShowPageUtils.showPage(formModel, this);
    }

    /**
     * 判断属性存在
     * @param prop     属性
     * @param entityId 实体标识
     */
    private boolean checkPropIsExist(String prop, String entityId) {
        // Reads the entity's metadata and reports whether it declares the property, so a related
        // table is updated only when the field exists there.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        DynamicProperty property = mainEntityType.getProperty(prop);
        if (property == null) {
            return false;
        }
        return true;
    }

    /**
     * 修改数据
     *
     * @param selectedRows 要修改的数据
     */
    private void modifyData(ListSelectedRowCollection selectedRows, Map<String, Object> returnData) {
        // The return map must hold a non-null relatedEntityId and entityId, or the toString calls
        // fail. modifyProp and modifyValue are used as the field name and its new value. The four
        // existence flags depend only on the property name, so they are computed once before the
        // loop.
        Object modifyProp = returnData.get("key");
        Object modifyValue = returnData.get("value");
        String relatedEntityId = returnData.get("relatedEntityId").toString();

        // 判断是否有全部订单
        boolean allOrderFlag = checkPropIsExist(modifyProp.toString(), "er_allorderbill");
        // 判断是否有对账单
        boolean checkingFlag = checkPropIsExist(modifyProp.toString(), "er_checkingbill");
        // 判断是否有全部对账单
        boolean allCheckingFlag = checkPropIsExist(modifyProp.toString(), "er_allcheckingbill");
        // 判断是否有字段
        boolean checkingBillFlag = checkPropIsExist(modifyProp.toString(), relatedEntityId);
        // A log entry is added for every selected row, including rows whose bill could not be
        // loaded. All entries are written in one batch call after the loop.
        ILogService logService = ServiceFactory.getService(ILogService.class);
        List<AppLogInfo> logInfoList = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            // Each bill is loaded by primary key from the entity in the return map. The log info
            // is built from the bill as loaded, before the new value is set, and the bill is then
            // saved on its own.
            DynamicObject billRow = BusinessDataServiceHelper.loadSingle(selectedRow.getPrimaryKeyValue(),
                    returnData.get("entityId").toString());
            AppLogInfo logInfo = BatchEditUtil.getAppLogInfo(returnData, modifyProp, modifyValue, billRow, getView());
            if (billRow != null) {
                billRow.set(modifyProp.toString(), modifyValue);
                SaveServiceHelper.save(new DynamicObject[]{billRow});
                // 查询全部订单的数据
                if (allOrderFlag) {
                    // The all-order record matches orderid against the bill's primary key as a
                    // string. If no record matches, updateOtherTableData skips it.
                    DynamicObject allOrder = BusinessDataServiceHelper.loadSingle("er_allorderbill",
                            "id," + modifyProp.toString(),
                            new QFilter[]{new QFilter("orderid", "=", billRow.getPkValue().toString())});
                    updateOtherTableData(modifyProp, modifyValue, allOrder);
                }

                // Checking records change only when the property exists on er_allcheckingbill and
                // BatchEditUtil.checkIsModify allows the value for the related entity. The
                // all-checking record matches billno against the bill's ordernum, and batchno is
                // loaded so the checking bill can be reached.
                if (allCheckingFlag && BatchEditUtil.checkIsModify(relatedEntityId, modifyProp.toString(), modifyValue.toString())) {
                    // 批量修改全部对账单据
                    DynamicObject allChecking = BusinessDataServiceHelper.loadSingle("er_allcheckingbill",
                            "id,batchno," + modifyProp.toString(),
                            new QFilter[]{new QFilter("billno", "=", billRow.get("ordernum"))});
                    updateOtherTableData(modifyProp, modifyValue, allChecking);

                    // 批量修改对账单
                    if (allChecking != null && checkingFlag) {
                        DynamicObject checkingBill = BusinessDataServiceHelper.loadSingle("er_checkingbill",
                                "id," + modifyProp.toString(),
                                new QFilter[]{new QFilter("billno", "=", allChecking.get("batchno"))});
                        updateOtherTableData(modifyProp, modifyValue, checkingBill);
                    }
                }

                // The related entity named in the return map is matched by billno equal to
                // ordernum, under the same checkIsModify rule as the checking records.
                if (checkingBillFlag && BatchEditUtil.checkIsModify(relatedEntityId, modifyProp.toString(), modifyValue.toString())) {
                    // 批量修改报销单据
                    DynamicObject load = BusinessDataServiceHelper.loadSingle(relatedEntityId,
                            "id," + modifyProp.toString(),
                            new QFilter[]{new QFilter("billno", "=", billRow.get("ordernum"))});
                    updateOtherTableData(modifyProp, modifyValue, load);
                }
            }
            logInfoList.add(logInfo);
        }
        // All log entries are written at once, after every row has been saved.
        logService.addBatchLog(logInfoList);
    }

    /**
     * 修改全部订单，对账单，全部对账单等数据
     *
     * @param modifyProp
     * @param modifyValue
     * @param dynamicObject
     */
    private void updateOtherTableData(Object modifyProp, Object modifyValue, DynamicObject dynamicObject) {
        // Null means no matching record was found, so nothing is saved. Otherwise only the one
        // property is set, on an object loaded with id and that field, and the object is saved
        // alone.
        if (dynamicObject == null) {
            return;
        }
        dynamicObject.set(modifyProp.toString(), modifyValue);
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

}
