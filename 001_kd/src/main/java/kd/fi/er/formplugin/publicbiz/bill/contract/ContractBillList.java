/*
 * Guards the contract bill list's change buttons, stop button and list operations before they run,
 * and reacts to some operations after they finish. Before a change or stop button click, it
 * requires exactly one selected bill. Change buttons also reject framework contracts and contracts
 * that still have unfinished downstream bills. Before stakeholder change, freeze, unfreeze and the
 * pushes to reimbursement, prepayment, stop or change bills, it validates the selected rows,
 * mostly through ContractUtil, and cancels with a tip on failure. After a successful audit it
 * closes the contract targeted by each audited stop bill, and after freeze or unfreeze it shows a
 * success tip.
 */
package kd.fi.er.formplugin.publicbiz.bill.contract;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.er.business.pub.ContractUtil;

public class ContractBillList extends AbstractListPlugin {

    /**
     * Toolbar keys of the four change buttons, titled in beforeItemClick as amount change, tax
     * rate change, detail supplement and other change. BAR_CHANGED is the only one exempt from the
     * framework-contract check in checkChangePush.
     */
    private static final String BAR_CHANGEA = "bar_changea";

    private static final String BAR_CHANGEB = "bar_changeb";

    private static final String BAR_CHANGEC = "bar_changec";

    private static final String BAR_CHANGED = "bar_changed";

    private static final String EXPENSEENTRYENTITY_SOURCEBILLNO = "expenseentryentity.wbsrcbillno";


    private static final String EXPENSEENTRYENTITY_WBSRCBILLTYPE = "expenseentryentity.wbsrcbilltype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes the four change buttons and the stop button so that beforeItemClick is called
        // for their clicks.
        this.addItemClickListeners(new String[]{BAR_CHANGEA, BAR_CHANGEB, BAR_CHANGEC, BAR_CHANGED,"barstopbill"});

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {

        String itemKey = evt.getItemKey();
        // Each change button passes its own key and its localized title to checkChangePush, which
        // puts the title into the framework-contract tip. The stop button needs only the
        // single-row check.
        switch (itemKey) {
            case BAR_CHANGEA:
                this.checkChangePush(evt, BAR_CHANGEA, ResManager.loadKDString("变更金额", "ContractBillList_90", "fi-er-formplugin", new Object[0]));
                break;
            case BAR_CHANGEB:
                this.checkChangePush(evt, BAR_CHANGEB, ResManager.loadKDString("变更税率", "ContractBillList_91", "fi-er-formplugin", new Object[0]));
                break;
            case BAR_CHANGEC:
                this.checkChangePush(evt, BAR_CHANGEC, ResManager.loadKDString("补充明细", "ContractBillList_92", "fi-er-formplugin", new Object[0]));
                break;
            case BAR_CHANGED:
                this.checkChangePush(evt, BAR_CHANGED, ResManager.loadKDString("变更其他", "ContractBillList_93", "fi-er-formplugin", new Object[0]));
                break;
            case "barstopbill":

                // Primary keys go into a set, so the same bill counted twice still counts once.
                // Zero or several distinct bills cancel the click with a tip.
                Set<Object> ids = (Set)this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
                if (ids.size() != 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据操作。", "ContractBillList_1", "fi-er-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
            default:
                break;
        }
    }


    /**
     * Runs the change checks in order and stops at the first failure, cancelling the click with a
     * tip. Exactly one distinct bill must be selected, and it must not be a framework contract
     * (skipped for BAR_CHANGED). No er_contractbill whose srcsourceid is that id may have a status
     * in OnWayCondition, and ContractUtil.checkHasOnWayBills must return nothing. The button key
     * is saved only when every check passes.
     */
    private void checkChangePush(BeforeItemClickEvent evt, String changeoOpType, String itemTitle) {
        Set<Object> ids = (Set) getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        // 校验单选
        if (ids.size() != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据操作。", "ContractBillList_1", "fi-er-formplugin", new Object[0]));
            evt.setCancel(true);
            return;
        }

        IListView listView = (IListView) this.getView();
        // The framework flag is read from whatever entity this list shows, while the downstream
        // lookup below is fixed to er_contractbill.
        String entityName = listView.getListModel().getEntityId();
        ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();

        if(!BAR_CHANGED.equals(changeoOpType)) {
            // After the single-row check this loop runs for one row. A true frameworkcontract flag
            // cancels the click, with the button title filled into %1$s of the message.
            for (ListSelectedRow selectedRow : selectedRows) {
                Object primaryKeyValues = selectedRow.getPrimaryKeyValue();
                QFilter qFilter = new QFilter("id", "=", primaryKeyValues);
                DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityName, "frameworkcontract", new QFilter[]{qFilter});
                if (dynamicObject.getBoolean("frameworkcontract")) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("框架合同不支持%1$s。", "ContractBillList_2", "fi-er-formplugin", new Object[0]), itemTitle));
                    evt.setCancel(true);
                    return;
                }
            }
        }
        // Statuses are matched with String.contains against this comma-joined text: a billstatus
        // of "C" is found and counts as unfinished, while "E" is not found and passes.
        String OnWayCondition = "A,B,C,D";
        String selectedProperties = String.join(",", "id", "billstatus");
        // Loads only id and billstatus of the contract bills created from the selected one
        // (srcsourceid in ids), which is all the status filter reads.
        DynamicObject[] prepayBills = BusinessDataServiceHelper.load("er_contractbill", selectedProperties,
                new QFilter[]{new QFilter("srcsourceid", "in", ids)});
        long count = Arrays.stream(prepayBills).filter(prepayBillOnWay -> {
            return OnWayCondition.contains(prepayBillOnWay.getString("billstatus"));
        }).count();
        if (count > 0L) {
            this.getView().showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]),
                    ResManager.loadKDString("变更", "ContractBillList_1", "fi-er-formplugin", new Object[0])) ));
            evt.setCancel(true);
            return;
        }
        // A second unfinished-bill check delegated to ContractUtil with the same status list. Any
        // returned id cancels the click with the same tip as the check above.
        List onwayids = ContractUtil.checkHasOnWayBills(selectedRows, OnWayCondition);
        if (onwayids.size() > 0) {
            this.getView().showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]),
                    ResManager.loadKDString("变更", "ContractBillList_1", "fi-er-formplugin", new Object[0]))));
            evt.setCancel(true);
            return;
        }
        // Reached only after every check passed. It records which change button started the flow
        // under the page-cache key changeoOpType.
        this.getView().getPageCache().put("changeoOpType", changeoOpType);


    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        IOperationResult result = e.getOperationResult();
        this.getModel();
        ListView listView = (ListView) this.getView();
        ListSelectedRowCollection selectedRowCollection = listView.getSelectedRows();
        List<Object> pks = selectedRowCollection.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        switch (key) {

            case "audit":
                // 合同终止通过审核后自动执行关闭
                if (result == null || !result.isSuccess()) {
                    return;
                }
                // Loading expenseentryentity.wbsrcbillid gives each loaded bill its entry rows
                // carrying the id of the contract they refer to.
                String selectedProperties = "id,billno,billstatus,detailtype,expenseentryentity.wbsrcbillid";
                DynamicObject[] contractBillArr = BusinessDataServiceHelper.load("er_contractbill",selectedProperties,
                        new QFilter[]{new QFilter("id", "in", pks)});
                String ENTITY_WBSRCBILLID = "wbsrcbillid";
                for (DynamicObject contractBills : contractBillArr) {
                String detailtype = contractBills.get("detailtype").toString();
                // Only stop bills trigger a close. The first expense entry's wbsrcbillid is taken
                // as the target contract id, and closebill is executed on that er_contractbill
                // record. Other detail types are left unchanged.
                if ("biztype_stopbill".equals(detailtype)) {
                    Long ids = (Long) contractBills.getDynamicObjectCollection("expenseentryentity").get(0).get(ENTITY_WBSRCBILLID);
                    OperationServiceHelper.executeOperate("closebill", "er_contractbill", new Object[]{ids}, OperateOption.create());
                }
                }
                break;

            case "unfrozen":
                // The success tip appears only when the result reports success.
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("解冻成功。", "ContractBillList_7", "fi-er-formplugin", new Object[0]));
                }
                break;
            case "frozen":
                if (result.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("冻结成功。", "ContractBillList_8", "fi-er-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate fo = (FormOperate) args.getSource();
        String operateKey = fo.getOperateKey();
        // Primary keys are cast to Long. These ids drive the stakeholder-change query below.
        List<Long> lists = (List) args.getListSelectedData().stream().map(v -> (Long)v.getPrimaryKeyValue()).collect(Collectors.toList());
        IFormView view = this.getView();
        String opName = ((FormOperate)args.getSource()).getOperateName().toString();
        String OnWayStatus = "A,B,C,D";
        if (ContractUtil.isFrozen((List)args.getListSelectedData().stream().map(ListSelectedRow::getBillStatus).collect(Collectors.toList())) && ContractUtil.isFrozenOp(operateKey)) {
            args.setCancel(true);
            this.getView().showTipNotification(String.format(ResManager.loadKDString("冻结状态的单据不允许%1$s。", "ContractBillList_4", "fi-er-formplugin", new Object[0]), opName));
        }

        ListSelectedRowCollection rows = args.getListSelectedData();

        switch (operateKey) {

            // Stakeholder change is refused when any selected bill has a status in OnWayCondition,
            // matched with String.contains, or is a stop or change bill. Each refusal cancels and
            // returns with its own tip.
            case "changedprojectower":
                QFilter qFilter = new QFilter("id","in",lists);

                // This status list differs from the one used by the change buttons; only D appears
                // in both.
                String OnWayCondition = "D,H,I,J";
                DynamicObjectCollection selectedBills = QueryServiceHelper.query("er_contractbill", "id,detailtype,billstatus",
                        new QFilter[]{qFilter});

                Set billstatusSet = (Set)selectedBills.stream().filter(v -> {
                    return OnWayCondition.contains(v.getString("billstatus"));
                }).collect(Collectors.toSet());

                if (billstatusSet.size() > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("选择单据的单据状态不支持变更干系人，请重新选择单据。",
                            "ContractBillList_2", "fi-er-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
               // 合同终止单/合同变更单不能发起项目干系人变更
                Set detailtypeSet = (Set)selectedBills.stream()
                        .filter(v -> "biztype_stopbill".equals(v.get("detailtype")) || "biztype_changebill".equals(v.get("detailtype"))).collect(Collectors.toSet());
                if (detailtypeSet.size() > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("合同变更单/合同终止单不支持变更干系人，请重新选择单据。",
                            "ContractBillList_3", "fi-er-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }

                break;
            case "frozen":
                // Each selected row is frozen through ContractUtil.froze in turn. A row that
                // returns false cancels the operation, but froze is still called for the rows
                // after it.
                for (ListSelectedRow row : rows) {
                    if (!ContractUtil.froze((Long)row.getPrimaryKeyValue(), this.getView())) {
                        args.setCancel(true);
                    }
                }
                break;
            case "unfrozen":
                // Same pattern as freezing: ContractUtil.unFroze runs for every row, and any false
                // result cancels.
                for (ListSelectedRow row : rows) {
                    if (!ContractUtil.unFroze((Long)row.getPrimaryKeyValue(), this.getView())) {
                        args.setCancel(true);
                    }
                }
                break;

            case "publicreimburse":
                // For reimbursement, a failed contract relation check cancels and returns at once.
                // The downstream, multiple-reimbursement and bill-type checks after it each cancel
                // independently, so all three run.
                if (!ContractUtil.checkRelationContract(view, rows, ResManager.loadKDString("对公报销单", "ContractBillList_10", "fi-er-formplugin", new Object[0]))) {
                    args.setCancel(true);
                    return;
                }
                OnWayStatus = OnWayStatus + ",F";
                // The operation key is passed with the rows. A non-empty result cancels, and the
                // tip names the operation through opName.
                List listpub = ContractUtil.checkDownBills(rows, operateKey);
                if (listpub.size() > 0) {
                    view.showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]), opName)));
                    args.setCancel(true);
                }

                // 校验同一合同的多张对公报销单
                if (!ContractUtil.checkMultiPublicReim(rows, this.getView())) {
                    args.setCancel(true);
                }
                // 校验单据类型
                if (!ContractUtil.checkBillType(rows, this.getView())) {
                    args.setCancel(true);
                }
                break;

            case "pushtoprepay":
                // Unlike publicreimburse, a failed relation check here does not return, so the
                // downstream check still runs and may add its own tip.
                if (!ContractUtil.checkRelationContract(view, rows, ResManager.loadKDString("预付单", "ContractBillList_11", "fi-er-formplugin", new Object[0]))) {
                    args.setCancel(true);
                }
                OnWayStatus = OnWayStatus + ",F";
                List listpre = ContractUtil.checkDownBills(rows, operateKey);
                if (listpre.size() > 0) {
                    view.showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]), opName)));
                    args.setCancel(true);
                }
                break;

            case "pushtocontractstop":
                // A stop push checks the bill type and then downstream bills. Each failure cancels
                // on its own, and both checks always run.
                if (!ContractUtil.checkBillType(rows, this.getView())) {
                    args.setCancel(true);
                }
                List list = ContractUtil.checkDownBills(rows, operateKey);
                if (list.size() > 0) {
                    this.getView().showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]), opName)));
                    args.setCancel(true);
                }
                break;
            case "pushcontractchange":
                // A change push only checks for unfinished downstream bills for this operation
                // key.
                List onwaylist = ContractUtil.checkDownBills(rows, operateKey);
                if (onwaylist.size() > 0) {
                    this.getView().showTipNotification(String.format(String.format(ResManager.loadKDString("已存在未完成的下游单据，请完成流程后再发起%1$s。", "ContractBillList_0", "fi-er-formplugin", new Object[0]), opName)));
                    args.setCancel(true);
                }
                break;
            default:
                break;
        }
    }

}
