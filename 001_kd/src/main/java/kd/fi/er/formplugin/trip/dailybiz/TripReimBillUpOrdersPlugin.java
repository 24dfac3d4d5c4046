/*
 * Lets a user link booked travel orders to the current trip row of a reimbursement bill, pulling
 * in only orders not yet reimbursed. A click on the chooseorder button or toolbar item opens a
 * floating picker form and passes it the order numbers already on the bill, the applier, the
 * travellers, the linked request bill ids and the company. The close callback queries the
 * unreimbursed orders and builds entries from them. It then re-sorts and renumbers the entries,
 * re-fires the traveller field and refreshes amounts and views. afterBindData and afterDoOperation
 * decide whether the chooseorder button is visible, from company parameters, the opening context
 * and the bill status.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripBusinessRelatDailyBusinessUtil;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.trip.dailybiz.TripReimCreateOrderEntrysUtil;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 差旅单据关联订票单插件类：查询并带入未报销的订单数据
 *
 */

public class TripReimBillUpOrdersPlugin extends AbstractBillPlugIn {

    /**
     * Used only to log a failure while forcing the traveller field change in closedCallBack.
     */
    private static Log logger = LogFactory.getLog(TripReimBillUpOrdersPlugin.class);
    /**
     * Picker form id; it is also the close callback action id, which is how closedCallBack
     * recognises the picker's return.
     */
    private String formId = "er_travel_up_order";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar item clicks and button clicks both go to openChooseOrder, which reacts only to
        // the chooseorder key.
        this.addItemClickListeners("trip2advtoolbar");//工具栏
        this.addClickListeners("chooseorder");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        openChooseOrder(key);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        openChooseOrder(key);
    }

    private void openChooseOrder(String key) {
        // Only the chooseorder key opens the picker; any other key does nothing.
        switch (key) {
            case "chooseorder":
                // 关联订票单
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(formId);
                //页面展示类型：悬浮
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                //设置回调事件
                showParameter.setCloseCallBack(new CloseCallBack(this, showParameter.getFormId()));

                Map<String, Object> customParam = showParameter.getCustomParams();
                //传参：已关联订票单
                customParam.put("existOrderNums", this.getExistOrderNums());
                //传参：申请人
                customParam.put("applier", ErCommonUtils.getPk(this.getModel().getValue("applier")));
                customParam.put("tripUsers", this.getTripUsers());
                // This set stays empty unless the onlychoosetriporder parameter is "1".
                customParam.put("reqbillIds", this.getReqbillIds());
                customParam.put("companyId", ErCommonUtils.getPk(this.getModel().getValue("company")));
                getView().showForm(showParameter);
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (formId.equals(closedCallBackEvent.getActionId())) {
            Map<String, Object> map = (Map<String, Object>) closedCallBackEvent.getReturnData();
            // A null or empty return means nothing was chosen, and the bill is left unchanged.
            if (map == null || map.size() == 0) {
                return;
            }
            // The id of each returned row is used as an order id.
            List<DynamicObject> list = (List<DynamicObject>) map.get("entryentity");
            // 选择订票单
            Long companyId = ErCommonUtils.getPk(this.getModel().getValue("company"));
            // A missing company is turned into 0, so the query and the invoice mode lookup still
            // get a value.
            companyId = companyId == null ? Long.valueOf(0L) : companyId;
            // Collecting into a set drops repeated order ids before the query.
            Set<Long> ordernums = list.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
            //根据订票单Id查询未报销订单
            List<DynamicObject> orders = TripNotReimbursedOrderUtil.queryNotReimbursedOrdersByOrderId(ordernums, companyId);
            //订单不存在时无记录
            if (orders.size() == 0) {
                // If none of the chosen orders is still unreimbursed, no rows are added.
                return;
            }

            boolean isShowInvoiceEntry = SystemParamterUtil.getIsShowInvoiceEntry(companyId);//发票录入模式
            // The traveller of each order goes into a set, so a traveller shared by several orders
            // is passed only once.
            Set<Long> travelerIdSet = new HashSet<>(4);
            orders.stream().forEach(tripOrder -> {
                // 收集订单的出行人
                Long sourcetravelerId = TripBusinessRelatDailyBusinessUtil.getOrderTravelerId(tripOrder);
                travelerIdSet.add(sourcetravelerId);
            });
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            // The current trip row receives the new entries, and the current expense row fixes
            // where they are placed when sorted.
            int tripIndex = this.getModel().getEntryCurrentRowIndex("tripentry");
            int entryIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject tripentry = dynamicObject.getDynamicObjectCollection("tripentry")
                    .get(tripIndex);
            // Works on the data entity directly, so the model cache has to be refreshed before the
            // rows are sorted and renumbered.
            TripReimCreateOrderEntrysUtil.initOrderEntrys(dynamicObject, tripentry, travelerIdSet, orders, isShowInvoiceEntry, true, null,
                    null);
            //刷新模型缓存
            this.getModel().updateCache();
            DynamicObjectCollection collection = tripentry.getDynamicObjectCollection("entryentity");
            // Puts the rows of the new orders just after the current expense row, then renumbers
            // seq from 1.
            sortEntryEntity(orders, entryIndex, collection);
            CoreBaseBillServiceHelper.refreshEntryRowSeq(this.getModel(), false);
            // 行程中带入差旅订单，重新赋值出差人字段，触发赋值事件
            for (int i = 0; i < collection.size(); i++) {
                // For each row that came from a travel order, the traveller field is set to a
                // placeholder and then back to its old ids. The value really changes twice, so the
                // assignment events fire even though the end value is the same.
                if (collection.get(i).getBoolean("pulltravelorder")) {
                    Object val = this.getModel().getValue("trip2travelers", i, tripIndex);
                    // A row with no travellers has nothing to restore and is skipped.
                    if (val == null || ((DynamicObjectCollection) val).size() == 0) {
                        continue;
                    }
                    Object[] olds = ((DynamicObjectCollection) val).stream()
                            .map(e -> e.get("fbasedataid_id"))
                            .collect(Collectors.toList())
                            .toArray(new Object[0]);
                    // The placeholder differs from any real id list. If setting it fails, the
                    // failure is only logged, so the old ids below are still restored.
                    Object[] objects = new Object[]{1};
                    try {
                        this.getModel().setValue("trip2travelers", objects, i, tripIndex);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                    this.getModel().setValue("trip2travelers", olds, i, tripIndex);
                }
            }
            // Totals are recomputed after the rows have been added, first the trip entry title
            // label and then the current trip row and head.
            AmountChangeUtil.updateTripEntryTitleAmountLabel(this.getView(), this.getModel());
            AmountChangeUtil.updateTripEntryAndHeadAmount(this.getView(), this.getModel(), tripIndex);

            this.getView().updateView("tripentry", tripIndex);
            this.getView().updateView("entryentity");
            this.getView().updateView("invoiceentry");
        }
    }

    /**
     * 报销行程对应分录，新增差旅订单排序，报销分录行程明细根据订单号排序
     *
     * @param orders        选择返回的新增订单数据
     * @param entryIndex    分录当前行索引
     * @param entry         行程下的分录集合
     */
    private void sortEntryEntity(List<DynamicObject> orders, int entryIndex, DynamicObjectCollection entry) {
        // Positions in this list come from the order of the returned orders. An entry whose
        // ordernum is at position p gets seq entryIndex + 2 + p. For example, with entryIndex 1
        // and orders [A, B], A gets seq 3 and B gets seq 4, while other entries keep their seq.
        List<String> orderNums = orders.stream().map(e -> e.getString("ordernum")).collect(Collectors.toList());
        entry.stream().forEach(e -> {
            int i1 = orderNums.indexOf(e.getString("ordernum"));
            if (i1 > -1)
                e.set("seq", entryIndex + 2 + i1);
        });
        entry.sort(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // Sorts by seq ascending. On equal seq, an entry not in orderNums compares as
                // false, which is lower than true. An existing row with seq 3 therefore stays
                // ahead of new order A with seq 3.
                if (o1.getInt("seq") > o2.getInt("seq")) {
                    return 1;
                } else if (o1.getInt("seq") == o2.getInt("seq")) {
                    return Boolean.compare(orderNums.indexOf(o1.getString("ordernum")) > -1,
                            orderNums.indexOf(o2.getString("ordernum")) > -1);
                } else {
                    return -1;
                }
            }
        });
        // After sorting, seq is rewritten as 1..n, which removes the gaps and ties made above.
        for (int i = 0; i < entry.size(); i++) {
            DynamicObject entry1 = entry.get(i);
            entry1.set("seq", i + 1);
        }
    }

    /**
     * 获取已经存在的订票单号
     */
    private Set<String> getExistOrderNums() {
        // Goes through every trip row's entryentity and keeps only non-blank order numbers; the
        // set drops duplicates.
        Set<String> ordernums = new HashSet<>(12);
        DynamicObjectCollection tripEntryCollction = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
        tripEntryCollction.stream().forEach(m -> m.getDynamicObjectCollection("entryentity").stream().forEach(n -> {
            if (StringUtils.isNotBlank(n.getString("ordernum"))) {
                ordernums.add(n.getString("ordernum"));
            }
        }));
        return ordernums;
    }

    /**
     * 获取当前行程的出差人
     */
    private List<Long> getTripUsers() {
        DynamicObject stdbilltype = (DynamicObject) this.getModel().getValue("stdbilltype");
        DynamicObjectCollection tripEntryCollction = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
        // A bill without trip rows yields an empty list for either bill type.
        if (tripEntryCollction == null || tripEntryCollction.size() == 0) {
            return new ArrayList<>();
        }
        // For this bill type only the applier is returned.
        if (stdbilltype != null && "er_tripreimbursebill_BT_S".equals(stdbilltype.getString("number"))) {
            List<Long> list = new ArrayList<>(1);
            Long applierId = ErCommonUtils.getPk(this.getModel().getValue("applier"));
            if (applierId != null) {
                list.add(applierId);
            }
            return list;
        } else {
            // Otherwise the travellers of the current trip row are returned as the primary keys of
            // their fbasedataid_id values.
            DynamicObject tripEntry = tripEntryCollction.get(this.getModel().getEntryCurrentRowIndex("tripentry"));
            //  出差人
            DynamicObjectCollection travels = tripEntry.getDynamicObjectCollection("travelers");
            if (travels != null) {
                return travels.stream().map(e -> ErCommonUtils.getPk(e.get("fbasedataid_id"))).collect(Collectors.toList());
            }
        }
        // An empty list is also returned when the current row has no travellers collection.
        return new ArrayList<>();
    }

    /**
     * 获取关联申请单
     * 参数 onlychoosetriporder 为 1 时，取核销申请单的源单id
     */
    private Set<Long> getReqbillIds() {
        // When the parameter is "1", the source bill id of every linked row under every
        // writeoffapply row is collected. The set drops repeats. For any other value the set is
        // empty.
        Set<Long> reqbillIds = new HashSet<>(2);
        Object value = ErCommonUtils.getEMParameter(
                ErCommonUtils.getPk(this.getModel().getValue("company")), "onlychoosetriporder");
        if ("1".equals(value)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            //申请单页签获取申请单id
            dynamicObject.getDynamicObjectCollection("writeoffapply")
                    .forEach(e -> e.getDynamicObjectCollection("writeoffapply_lk")
                            .forEach(m -> reqbillIds.add(m.getLong("writeoffapply_lk_sbillid"))));
        }
        return reqbillIds;
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both linking parameters are read for the bill's company. Either one being 1 makes
        // linking possible.
        int ordertripreimburse = SystemParamterUtil.getcheckparamDefaute(
                ErCommonUtils.getPk(this.getModel().getValue("company")), "ordertripreimburse");
        int carordertripreimburse = SystemParamterUtil.getcheckparamDefaute(
                ErCommonUtils.getPk(this.getModel().getValue("company")), "carordertripreimburse");
        String appId = getView().getFormShowParameter().getAppId();
        int showpullorder = 0;//0默认不显示；1显示；2可编辑
        /*参数设置可关联时，以下两种场景为可编辑：
                任务审批    task_approve
                待处理       wf_approvalpage_bac */
        if ((ordertripreimburse == 1 || carordertripreimburse == 1)
                && (("ssc".equals(appId) && "task_approve".equals(getView().getFormShowParameter().getParentFormId()))
                || "wf_approvalpage_bac".equals(getView().getFormShowParameter().getParentFormId()))) {
            ErCommonUtils.setValueWithoutDBField(this.getModel(), "showpullorder", 2);
            showpullorder = 2;
        } else {
            if (ordertripreimburse == 1 || carordertripreimburse == 1) {
                ErCommonUtils.setValueWithoutDBField(this.getModel(), "showpullorder", 1);
                showpullorder = 1;
            }
        }

        // In mode 0 or 1 the button is hidden unless billstatus is A or D. In mode 2 it is not
        // hidden here, whatever the status. For example, with ordertripreimburse 1 and the bill
        // opened from wf_approvalpage_bac, the mode is 2 and the button stays visible even in
        // status C.
        if ((showpullorder ==1 || showpullorder ==0) && !Arrays.asList("A", "D").contains(this.getModel().getValue("billstatus"))) {
            this.getView().setVisible(false, "chooseorder");
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult or = afterDoOperationEventArgs.getOperationResult();
        // A failed operation leaves the button's visibility as it was.
        if (or != null && !or.isSuccess()) {
            return;
        }
        //关联订单按钮可见性
        if (Arrays.asList("A", "D").contains(this.getModel().getValue("billstatus"))) {
            // Status A or D shows the button. Otherwise only a successful submit hides it, and
            // other operations leave it unchanged.
            this.getView().setVisible(true, "chooseorder");
        } else if ("submit".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getView().setVisible(false, "chooseorder");
        }
    }

}
