/*
 * Intercepts adding a write-off loan row: it cancels the add and instead opens a multi-select list
 * of loan-type bills. The list is filtered by bill status, positive balance, the bill's applier,
 * company or cost company, detail type and bills already drawn. The list page returns its
 * selection to closedCallBack under DRAW_LOAN_ACTION. There the rows are grouped by source type
 * and each group is pushed through BotpDrawServiceStdImpl with the subclass's rule. The subclass
 * merges the packages; the write-off entries are appended and the amounts recalculated. Subclasses
 * supply the operation keys, rules, org values and the merge, and the configured delete operation
 * also triggers recalculation.
 */
package kd.fi.er.formplugin.botp.up;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.utils.BotpDrawServiceUtil;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.botp.up.service.BotpDrawServiceStdImpl;
import kd.fi.er.formplugin.botp.up.service.IBotpDrawService;

/**
 * 报销单抽取借款类上游单据的公共插件：新增核销借款行时改为从借款类单据中选单，选中的单据抽成核销借款分录，
 * 删除核销借款行后重算金额。具体单据给出分录、规则、过滤条件及金额重算方式。
 */
public abstract class ErAbstractBotpUpPlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

    /** The call back of the loan bill list opened for drawing. */
    private static final String DRAW_LOAN_ACTION = "er_botp_drawloan";

    /**
     * 已抽到当前单据的借款类源单：源单id -> 源单分录id
     */
    protected abstract Map<Long, List<Long>> getFilterBill();

    /**
     * 单据的明细类型，为空时不按明细类型过滤源单
     */
    protected abstract String getDetailType();

    /**
     * 新增核销借款行的操作标识
     */
    protected abstract String getOperateKey();

    /**
     * 删除核销借款行的操作标识
     */
    protected abstract String getDelelteOperateKey();

    /**
     * 核销分录变化后重算单据金额
     */
    protected abstract void recalculateAmount();

    /**
     * 源单抽到当前单据使用的转换规则
     */
    protected abstract String getRuleId(String entityName);

    /**
     * 是否本次核销
     */
    protected abstract boolean getWriteType();

    /**
     * Cost company id, used as the loan bill filter when the loan draw range parameter of
     * getCompany() is "1".
     */
    protected abstract Long getCostCompany();

    /**
     * Company id; it selects the loan draw range parameter and, when that range is not "1",
     * filters the loan bills itself.
     */
    protected abstract Long getCompany();

    protected abstract Long getDept();

    /**
     * Compared by equality with the source bill's applier field, so only that applier's own loan
     * bills are listed.
     */
    protected abstract Object getApplier();

    /**
     * 把多张源单的抽单结果合并为一个数据包
     */
    protected abstract DynamicObject mergeResult(List<DynamicObject> dataEntitysDyn);

    /**
     * 可抽取的借款类源单
     */
    protected List<String> getFilterEntity() {
        // Order matters: the first entity's list is the one opened, and it is the fallback type
        // for selected rows that carry no form id.
        return Arrays.asList("er_dailyloanbill", "er_tripreqbill");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // The key is matched case-insensitively; a new-entry operation on any other key runs
        // normally.
        if (source instanceof NewEntry && getOperateKey().equalsIgnoreCase(((NewEntry) source).getOperateKey())) {
            // 核销借款行不能手工新增，只能从借款类单据抽取
            args.setCancel(true);
            // The selected rows come back later through closedCallBack, not from this call.
            showLoanBillList();
        } else if (source instanceof DeleteEntry) {
            // Every delete-entry operation reaches the hook, whatever its key; recalculation
            // happens only in afterDoOperation.
            handleDeleteEvt(args, source);
        }
    }

    /**
     * 删除核销行前的校验；标准删除无需校验，删除后在 afterDoOperation 中重算金额
     */
    protected void handleDeleteEvt(BeforeDoOperationEventArgs args, Object source) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Recalculating after the operation means the amounts are summed over the entry once the
        // rows are gone.
        if (getDelelteOperateKey().equalsIgnoreCase(args.getOperateKey())) {
            recalculateAmount();
        }
    }

    /**
     * 打开借款类单据列表供选单：已审核且有余额的单据，按借款提取范围取公司或费用承担公司，已抽过的单据除外
     */
    private void showLoanBillList() {
        List<String> entities = getFilterEntity();
        ListShowParameter parameter = ShowFormHelper.createShowListForm(entities.get(0), true);
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        filters.add(new QFilter("billstatus", "=", "G"));
        filters.add(new QFilter("balanceamount", ">", 0));
        filters.add(new QFilter("applier", "=", getApplier()));
        // A draw range of "1" filters by cost company; any other value filters by company.
        if (StringUtils.equals(SystemParamterUtil.getLoanDrawRange(getCompany()), "1")) {
            filters.add(new QFilter("costcompany", "=", getCostCompany()));
        } else {
            filters.add(new QFilter("company", "=", getCompany()));
        }
        if (StringUtils.isNotEmpty(getDetailType())) {
            filters.add(new QFilter("detailtype", "=", getDetailType()));
        }
        // Only source bill ids are excluded, so a bill with any of its entries already drawn is
        // hidden as a whole.
        Map<Long, List<Long>> drawnBills = getFilterBill();
        // When nothing has been drawn yet, no exclusion filter is added.
        if (!drawnBills.isEmpty()) {
            filters.add(new QFilter("id", "not in", new ArrayList<>(drawnBills.keySet())));
        }
        // One rule per source entity, keyed by entity name and handed to the list page as the
        // ruleids param.
        Map<String, String> ruleIds = new HashMap<>();
        for (String entity : entities) {
            ruleIds.put(entity, getRuleId(entity));
        }
        parameter.setCustomParam("drawentities", String.join(",", entities));
        parameter.setCustomParam("ruleids", ruleIds);
        parameter.setCustomParam("writeofftype", getWriteType());
        // The action id lets closedCallBack tell this list's result apart from other pop-ups of
        // the form.
        parameter.setCloseCallBack(new CloseCallBack(this, DRAW_LOAN_ACTION));
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // A cancelled list or an unrelated close returns early; null return data also fails the
        // instanceof check.
        if (!DRAW_LOAN_ACTION.equals(closedCallBackEvent.getActionId())
                || !(closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection)) {
            return;
        }
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        Map<String, ListSelectedRowCollection> rowsOfEntity = new LinkedHashMap<>();
        for (ListSelectedRow row : selectedRows) {
            // Example: two daily loan rows and one trip request row form two groups, kept in
            // first-seen order by the LinkedHashMap.
            String entity = row.getFormID() != null ? row.getFormID() : getFilterEntity().get(0);
            rowsOfEntity.computeIfAbsent(entity, k -> new ListSelectedRowCollection()).add(row);
        }
        IBotpDrawService drawService = new BotpDrawServiceStdImpl(this.getModel(), this.getView());
        List<DynamicObject> dataEntitysDyn = new ArrayList<>();
        for (Map.Entry<String, ListSelectedRowCollection> bill : rowsOfEntity.entrySet()) {
            // Each source type is pushed with its own rule; draw gives one package per source
            // bill.
            dataEntitysDyn.addAll(drawService.draw(bill, getRuleId(bill.getKey())));
        }
        // Nothing drawn means nothing is painted and nothing is recalculated.
        if (dataEntitysDyn.isEmpty()) {
            return;
        }
        // The packages are merged into one before painting, and only the write-off entries of the
        // merged package are copied onto the bill.
        drawService.paintWriteOffMoney(Collections.singletonList(mergeResult(dataEntitysDyn)));
        // Runs after painting, because the new write-off rows change the amounts.
        recalculateAmount();
    }

    /**
     * 源单的单据类型：当前单据的上游单据中含该id的那一类，找不到时为 null
     */
    protected String getOpenBillType(String billId) {
        // billId must be a numeric string; Long.valueOf throws NumberFormatException otherwise.
        return BotpDrawServiceUtil.getOpenBillType(Long.valueOf(billId), this.getView());
    }

    /**
     * 以查看状态打开关联单据
     */
    protected void openLinkedForm(Object billId, String billType) {
        ShowPageUtils.openLinkedForm(billId, billType, this.getView());
    }
}
