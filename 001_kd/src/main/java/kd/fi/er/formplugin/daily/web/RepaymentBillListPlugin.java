/*
 * Backs the repayment bill list, with two toolbar flows that meet again in closedCallBack through
 * their action ids. "create" opens a modal picker whose result maps each source entity to its
 * selected rows, and doPush converts each group into new repayment bills through BOTP.
 * "bar_selrec" checks for a single bill, the user's association permission and the absence of an
 * existing BOTP push before it opens the receipt-linking modal. When that modal closes, the bill's
 * receipt entries are diffed against the returned receipts, and the bill's status and relation way
 * are updated and saved before BOTP links are removed or built. afterBindData hides toolbar parts
 * based on a config flag and a "fromReport" custom parameter.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.RepaymentAssociateUtil;
import kd.fi.er.common.ErBillStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 还款单列表插件
 *
 */
public class RepaymentBillListPlugin extends AbstractListPlugin
{
    public void registerListener(EventObject e)
    {
        super.registerListener(e);
        // Registering the toolbar here is what routes its button clicks to itemClick.
        addItemClickListeners("toolbarap");
    }

    public void click(EventObject evt) {
        super.click(evt);
    }

    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        if (StringUtils.equals("create", evt.getItemKey())) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("er_botp_repaybilllist");
            // This action id must match the string that closedCallBack checks, or the picker's
            // result is ignored.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, ("er_botp_repaybilllist")));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(formShowParameter);

        } else if ("bar_selrec".equals(evt.getItemKey())) {
            ListView list = (ListView)this.getView();
            ListSelectedRowCollection selectedRows = list.getSelectedRows();
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RepaymentBillListPlugin_0", "fi-er-formplugin", new Object[0]));
                return;
            }
            // Selected rows are reduced to distinct primary keys, so several rows of one bill
            // count as one; for example, keys 5, 5, 5 give a set of size 1 and pass the check.
            Set<Object> selectrowMap = (Set)selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            if (selectrowMap.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("不支持批量关联收款单", "RepaymentBillListPlugin_1", "fi-er-formplugin", new Object[0]));
                return;
            }

            // Permission is checked before any data is read, so a refused user triggers no query.
            if (!RepaymentAssociateUtil.hasPermissionForAssoiate(this.getView())) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有 关联收款 的权限，请联络管理员", "RepaymentBillListPlugin_2", "fi-er-formplugin", new Object[0]));
                return;
            } else {
                QFilter qFilter = new QFilter("id", "=", selectedRows.get(0).getPrimaryKeyValue());
                // Only buildrelationway is fetched, which is the field passed to hasBOTPRelation
                // to detect an earlier push.
                DynamicObject repaymentBill = QueryServiceHelper.queryOne("er_repaymentbill", "buildrelationway", new QFilter[]{qFilter});

                if (RepaymentAssociateUtil.hasBOTPRelation(repaymentBill)) {
                    this.getView().showTipNotification(ResManager.loadKDString("单据已下推收款单，不能进行关联收款。", "RepaymentBillListPlugin_3", "fi-er-formplugin", new Object[0]));
                    return;
                }

                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("er_botp_repay_rec");
                formShowParameter.setCloseCallBack(new CloseCallBack(this, ("er_botp_repay_rec")));
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The modal receives the bill id plus selType "list" so it knows it was opened
                // from the list rather than from a bill.
                formShowParameter.setCustomParam("repaymentbillId", selectedRows.get(0).getPrimaryKeyValue());
                formShowParameter.setCustomParam("selType", "list");
                getView().showForm(formShowParameter);
            }
        }
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent)
    {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("er_botp_repay_rec")) {
            // The returned list holds receipt DynamicObjects; null means the modal returned no
            // data, and nothing is changed.
            List<Object> returnData = (List)closedCallBackEvent.getReturnData();
            if (returnData != null) {
                ListView list = (ListView)this.getView();
                ListSelectedRowCollection selectedRows = list.getSelectedRows();

                // The list selection is read again here; it is assumed to still be the single bill
                // that was checked when the modal was opened.
                DynamicObject repaymentBill = BusinessDataServiceHelper.loadSingle(selectedRows.get(0).getPrimaryKeyValue(), "er_repaymentbill");

                DynamicObjectCollection recCollection = repaymentBill.getDynamicObjectCollection("recentry");
                // Old and new receipt ids are diffed both ways; for example, old [1, 2] and new
                // [2, 3] give del [1] and add [3].
                List<Long> oldEntry = (List)recCollection.stream().map((v)->v.getLong("recbillid")).collect(Collectors.toList());
                List<Long> newEntry = (List)returnData.stream().map((v)->((DynamicObject)v).getLong("id")).collect(Collectors.toList());
                List<Long> del = (List)oldEntry.stream().filter((v)->!newEntry.contains(v)).collect(Collectors.toList());
                List<Long> add = (List)newEntry.stream().filter((v)->!oldEntry.contains(v)).collect(Collectors.toList());

                // 在分录中删除
                boolean needUpdate = RepaymentAssociateUtil.delRecEntry(recCollection, del) | RepaymentAssociateUtil.fillRecEntry(recCollection, returnData, add);
                // needUpdate was built with the non-short-circuit "|", so both delRecEntry and
                // fillRecEntry ran even when the first one already reported a change.
                if (needUpdate) { // 有变化时
                    //更改还款单状态,和关联方式
                    if(recCollection.size() > 0 && ErBillStatusEnum.E.toString().equals(repaymentBill.getString("billstatus"))){
                        // A bill in status E that now has receipt entries moves to G; other
                        // statuses are left unchanged.
                        repaymentBill.set("billstatus",ErBillStatusEnum.G.toString());
                    }else if(recCollection.size() == 0 && ErBillStatusEnum.G.toString().equals(repaymentBill.getString("billstatus"))){
                        // A bill in status G whose receipt entries were all removed goes back to
                        // E.
                        repaymentBill.set("billstatus",ErBillStatusEnum.E.toString());
                    }
                    // 更改关联方式
                    if(recCollection.size() > 0 ){
                        // "2" marks the bill as linked by manual association; it is reset to a
                        // single space once no receipt entries remain.
                        repaymentBill.set("buildrelationway","2");
                    }else{
                        repaymentBill.set("buildrelationway"," ");
                    }

                    // The save comes before the refresh so the list shows the new status and
                    // relation way.
                    SaveServiceHelper.save(new DynamicObject[]{repaymentBill});
                    this.getView().invokeOperation("refresh");
                }

                // 删除分录后 删除BOTP的关联
                if (del.size() > 0) { // 有删除时
                    // BOTP links are removed only for the receipt ids dropped from the entries,
                    // keyed by this bill's primary key.
                    RepaymentAssociateUtil.removeBOTPRelation((Long)repaymentBill.getPkValue(), del.toArray(new Long[0]));
                }

                if (add.size() > 0) { // 有新增时
                    // Links are built from the whole updated entry collection, not only from the
                    // newly added ids.
                    RepaymentAssociateUtil.buildBOTPRelation(recCollection);
                }
            }
        }else if (StringUtils.equals("er_botp_repaybilllist", actionId)) {
            // Keys are source entity numbers and values are the rows chosen from each; null means
            // the picker was closed without a choice.
            Map<String, List<ListSelectedRow>> returnData = (Map)closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }

            for (Map.Entry<String, List<ListSelectedRow>> entry : returnData.entrySet()) {
                // Each source entity is pushed separately because PushArgs carries a single source
                // entity number.
                this.doPush(entry.getKey(), (List)entry.getValue());
            }
        }

    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        e.getParameter();
    }

    private void doPush(String source, List<ListSelectedRow> rows) {
        // An empty group is skipped so no empty push or report is produced.
        if (rows.size() == 0) {
            return;
        }

        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(source);
        pushArgs.setTargetEntityNumber("er_repaymentbill");
        pushArgs.setSelectedRows(rows);

        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // If the conversion succeeds with one cached page, that bill opens directly; more pages
        // open the multi-bill view; a failure or zero pages shows the conversion report instead.
        if (convertResult.isSuccess() && convertResult.getCachePageIds().size() != 0) {
            if (convertResult.getCachePageIds().size() == 1) {
                Push.showTargetBill(this.getView(), pushArgs, convertResult, false);
            } else {
                Push.showMultiTargetBills(this.getView(), pushArgs, convertResult, false);
            }
        } else {
            Push.showReport(this.getView(), pushArgs, convertResult);
        }

    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();

        // When the config flag is on, the manual association button is hidden.
        if(ErStdConfig.getBoolean("repaymentbill_relate_casrecbill")){
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_selrec"});
        }

        Object fromReport = map.get("fromReport");
        // Opened from a report with fromReport true, the list hides its filter and toolbar and so
        // acts as a read-only view.
        if (map != null && null != fromReport && (Boolean)fromReport) {
            this.getView().setVisible(false, new String[]{"filtercontainerap"});
            this.getView().setVisible(false, new String[]{"toolbarap"});
        }
    }
}
