/*
 * Drives the book toolbar button on the trip request bill list. The button is hidden when no
 * travel service is enabled. Before the click, the selection and the bill state are checked, and
 * the event is cancelled with a tip on any failure. On the click, a modal product-choice form
 * opens for the selected bill, unless the booking trial is off. When that form closes, the bill's
 * trip section data is looked up, and the booking page opens with the chosen key.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

public class TripReqBillBookList extends AbstractListPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Boolean haveEnbleServer = TripCommonUtil.getEnbleServer();
        // With no travel service enabled, the book button is hidden and booking cannot start from
        // this list.
        if (!haveEnbleServer)
            this.getView().setVisible(false, "book");
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if ("book".equals(itemKey)) {
            // 校验选中行及单据状态
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // Booking needs at least one selected row, and the bill-level selection must hold
            // exactly one bill.
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TripReqBillBookList_0", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            } else if (selectedRows.getBillListSelectedRowCollection().size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条出差申请单进行预订", "TripReqBillBookList_1", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long pkId = (Long) selectedRows.get(0).getPrimaryKeyValue();
            // Reads only the loan flag and the status of the selected bill.
            DynamicObject reqObject = QueryServiceHelper.queryOne("er_tripreqbill", "isloan,billstatus", new QFilter[]{new QFilter("id", "=", pkId)});
            //当前操作人是否属于免提审人员
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            // Membership of the approval-free whitelist, checked for this user with type "1",
            // widens the statuses that allow booking.
            Boolean isNoApprovabook = CommonServiceHelper.noApprovaWhiteList(userId, "1");
            // 单据状态
            String status = reqObject.getString("billstatus");
            // 是否借款单
            boolean isloan = reqObject.getBoolean("isloan");
            // 借款单不允许预定
            if (!isloan) {
                // A normal user needs status E. A whitelisted user may also book at B or C. For
                // example, a whitelisted user with a bill at status C passes, while a normal user
                // is stopped. Loan bills are always rejected.
                if (!isNoApprovabook && !"E".equals(status)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("出差申请单审批通过才可以预订。", "TripReqBillBookList_2", "fi-er-formplugin", new Object[0]));
                } else if (isNoApprovabook && !"B".equals(status) && !"C".equals(status) && !"E".equals(status)) {
                    evt.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("出差申请单只有已提交、审核中或者审批通过才可以预订", "TripReqBillBookList_3", "fi-er-formplugin", new Object[0]));
                }
            } else {
                evt.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("出差借款单不允许预订，请填写出差申请单进行预订", "TripReqBillBookList_4", "fi-er-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        BillList billList = this.getControl("billlistap");
        ListSelectedRowCollection selectedRows = billList.getSelectedRows();
        ListSelectedRow selectedRow = null;

        if (itemKey.equals("book")) {
            // 校验是否开通商旅预订试点
            Set<Boolean> trialTripBusniessOrgSet = TripCommonUtil.getTrialTripBusniessOrgSet();
            // Only a trial set holding exactly one value, false, blocks booking. An empty or null
            // set, or one that also contains true, lets the choice form open.
            if (trialTripBusniessOrgSet != null && trialTripBusniessOrgSet.size() == 1 && trialTripBusniessOrgSet.contains(false)) {
                this.getView().showMessage(ResManager.loadKDString("暂时没有开通商旅预订试点功能,敬请期待~", "TripReqBillBookList_5", "fi-er-formplugin", new Object[0]));
            } else {
                // 弹出商旅产品选择页
                selectedRow = selectedRows.get(0);
                Map<String, Object> paraMap = new HashMap<String, Object>();
                Long billId = (Long) selectedRow.getPrimaryKeyValue();
                paraMap.put("billId",billId);

                // The bill id goes to the choice form as a custom parameter, and the form returns
                // it with the chosen key.
                FormModel formModel = new FormModel("er_bookchoose", ResManager.loadKDString("商旅选择", "TripReqBillBookList_6", "fi-er-formplugin", new Object[0]), "1", true);
                formModel.setShowType(ShowType.Modal);
                formModel.setCustomParam(paraMap);
                ShowPageUtils.showPage(formModel, this);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        // Only the return from er_bookchoose is handled; other action ids are ignored.
        switch (actionId) {
            case "er_bookchoose":
                if (e.getReturnData() != null) {
                    Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
                    Long billId = (Long) returnData.get("billId");
                    String key = (String) returnData.get("key");
                    // A null section map means the bill's trip data could not be used, so an error
                    // is shown and no booking page opens.
                    Map<String, Object> custParaMap = TripCommonUtil.getBusinessSectionInfo(billId);
                    if (custParaMap == null) {
                        this.getView().showErrorNotification(ResManager.loadKDString("出差申请单行程信息错误", "TripReqBillBookList_7", "fi-er-formplugin", new Object[0]));
                        return;
                    }
                    handleBookingBill(key,custParaMap);
                }
                break;
        }
    }

    private void handleBookingBill(String key,Map<String,Object> paraMap) {
        IFormView view = this.getView();
        // Adds the PC flag and the chosen key to the map returned by getBusinessSectionInfo before
        // passing it to openTripPage.
        paraMap.put("isPC",true);
        paraMap.put("key",key);
        TripCommonUtil.openTripPage(view,paraMap);
    }

}
