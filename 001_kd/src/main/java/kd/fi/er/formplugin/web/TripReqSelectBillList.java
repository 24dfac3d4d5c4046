/*
 * Selection list of trip requests opened from a parent form whose model holds company. The OK
 * button, row click, row double click and row hyperlink each run the same check before proceeding.
 * The check is skipped when the company parameter reqbilltoreimbursecount is positive. Otherwise,
 * if a selected request has a travel order that fails checkAvailableOrder, the event is cancelled
 * and a tip is shown.
 */
package kd.fi.er.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 差旅申请单选择页面
 *
 */
public class TripReqSelectBillList extends AbstractListPlugin{

    @Override
    public void setFilter(SetFilterEvent e) {
        // super is not called. The special data-permission filter is set to null for this list.
        e.setSpecialDataPermQFilter(null);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering btnok routes its clicks to beforeClick. beforeClick checks no key, so every
        // click it receives runs the order check.
        this.addClickListeners(new String[] { "btnok" });
    }
    /**
     * 按钮点击 事件监听
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String warningStr = getNotUsedOrderWarningStrByReq();
        if (StringUtils.isNotBlank(warningStr)) {
            evt.setCancel(true);
            getView().showTipNotification(warningStr);
        }
    }
    
    /**
     * 单击表格某行的超链接时触发 <br/>
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String warningStr = getNotUsedOrderWarningStrByReq();
        if (StringUtils.isNotBlank(warningStr)) {
            args.setCancel(true);
            getView().showTipNotification(warningStr);
        }
    }
    /**
     * 单击表格某行时触发 <br/>
     *
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        String warningStr = getNotUsedOrderWarningStrByReq();
        if (StringUtils.isNotBlank(warningStr)) {
            evt.setCancel(true);
            getView().showTipNotification(warningStr);
        }
    }
    /**
     * 双击表格某行时触发 <br/>
     *
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        String warningStr = getNotUsedOrderWarningStrByReq();
        if (StringUtils.isNotBlank(warningStr)) {
            evt.setCancel(true);
            getView().showTipNotification(warningStr);
        }
    }

    /**
     * 返回选中申请单存在未使用商旅订单时的提示信息，无则返回空串
     */
    private String getNotUsedOrderWarningStrByReq() {
        BillList list = getControl("billlistap");
        ListSelectedRowCollection selectBill = list.getSelectedRows();
        // 公司参数 reqbilltoreimbursecount 大于0时无需判断
        IDataModel pModel = this.getView().getParentView().getModel();
        Object company = pModel.getValue("company");
        int reqbilltoreimbursecount = SystemParamterUtil.
                getloancheckparam(ErCommonUtils.getPk(company), "reqbilltoreimbursecount");
        // A positive value disables the check. For example, 2 returns "" with no query, while 0 or
        // a negative value goes on.
        if (reqbilltoreimbursecount > 0) {
            return "";
        }

        List<Object> ids = selectBill.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList());
        String orderWarningStr = "";
        List<Long> reqBillIds = new ArrayList<>();
        List<String> reqBillNos = new ArrayList<>();
        // reqBillIds and reqBillNos are filled in the same order, so position n of each refers to
        // the same request.
        DynamicObjectCollection reqBills = QueryServiceHelper.query("er_tripreqbill",
                "id,billno,company,tripentry.id", new QFilter[] {new QFilter("id", "in", ids)});
        reqBills.stream().forEach(v -> {
            reqBillIds.add(v.getLong("id"));
            reqBillNos.add(v.getString("billno"));
        });

        List<DynamicObject> notReimbursedOrderList =
                TripNotReimbursedOrderUtil.queryNotReimbursedOrdersByReq(reqBillIds, reqBillNos, ErCommonUtils.getPk(company));

        // No orders at all yields the empty string, meaning nothing blocks.
        if(notReimbursedOrderList == null || notReimbursedOrderList.isEmpty()){
            return orderWarningStr;
        }

        // The first order failing checkAvailableOrder decides the message, prefixed with its
        // oabillnum. Later failing orders are not reported.
        for(DynamicObject orderBill : notReimbursedOrderList){
            if(!TripNotReimbursedOrderUtil.checkAvailableOrder(orderBill)){
                // 存在未使用商旅订单，不能进行报销
                orderWarningStr = String.format("%1$s%2$s", orderBill.getString("oabillnum"),
                        ResManager.loadKDString("存在未使用商旅订单，不能进行报销（如实际已使用，“已使用”状态同步会有延迟，请等待1-2天）。",
                                "TripReqSelectBillList_0", "fi-er-formplugin", new Object[0]));
                break;
            }
        }

        return orderWarningStr;
    }

}
