/*
 * Decides which budget fields a bill form shows and rebuilds budget amounts as the user edits.
 * afterBindData resolves the company, falling back to the request org, and checks whether budget
 * display applies and whether the bill status is A to D. It hides fields to match, then builds
 * head-level or per-row budget amounts. propertyChanged handles a company change through
 * refreshIsQueryBudget. Other edits rebuild amounts only while the query-budget flag in the page
 * cache is true; afterBindData and refreshIsQueryBudget set that flag, and it is the state shared
 * between the two events.
 */
package kd.fi.er.formplugin.budget;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class BillShowBudget extends AbstractBillPlugIn {

    private static Log logger = LogFactory.getLog(BillShowBudget.class);

    @Override
    public void afterBindData(EventObject e) {

        IFormView view = this.getView();
        IDataModel model = this.getModel();
        Long companyId = null;
        // When the bill has no company, the request's org id is used, so the display check and the
        // parameter lookup always receive an id. Here only null triggers the fallback, not a zero
        // id.
        DynamicObject company = (DynamicObject) model.getValue("company");
        if (company != null) {
            companyId = (Long) company.getPkValue();
        }
        if (companyId == null) {
            companyId = RequestContext.get().getOrgId();
        }
        // 是否显示预算
        String formId = this.getView().getEntityId();
        boolean isShowBudget = BudgetCommonUtil.isShowBudget(formId, companyId);
        // 当前是 预算金额 还是 工作流预算提示
        String budgeMsgValue = (String) ErCommonUtils.getEMParameter(companyId, "budgeMsgControl");
        // 預算提示類型
        this.setBudgetMsgControl(budgeMsgValue);

        // This is a substring test on the joined list: status "C" passes and "E" fails.
        String showBudgetStatus = "A,B,C,D";
        String billStatus = (String) model.getValue("billstatus");
        boolean isBudgetStatus = Boolean.FALSE;
        if (null != billStatus && showBudgetStatus.contains(billStatus)) {
            isBudgetStatus = Boolean.TRUE;
        }
        if (!isShowBudget) { // 不管预算状态, 设置成不可见
            view.setVisible(Boolean.FALSE, "viewbudget");
            view.setVisible(Boolean.FALSE, "budgetamount");
            view.setVisible(Boolean.FALSE, "budgetmsg");
            view.setVisible(Boolean.FALSE, "flex_budget");
            view.setVisible(Boolean.FALSE, "lab_budgetbalance");
            view.setVisible(Boolean.FALSE, "entrybudgetamount");
            view.setVisible(Boolean.FALSE, "entrybudgetmsg");
        }
        // A status outside A to D hides the amount and message fields but leaves viewbudget alone;
        // only budget display being off hides viewbudget.
        if (!isBudgetStatus) { // 单据状态不在显示范围内, 设置成不可见
            view.setVisible(Boolean.FALSE, "budgetamount");
            view.setVisible(Boolean.FALSE, "budgetmsg");
            view.setVisible(Boolean.FALSE, "flex_budget");
            view.setVisible(Boolean.FALSE, "lab_budgetbalance");
            view.setVisible(Boolean.FALSE, "entrybudgetamount");
            view.setVisible(Boolean.FALSE, "entrybudgetmsg");
        }
        // The EAS flag in the page cache overrides the hiding above and shows budgetamount again.
        if (BudgetCommonUtil.getIsQueryEASBudgetFlag(this.getPageCache())) {
            // 如果是EAS预算，需要设置预算金额字段可见
            view.setVisible(Boolean.TRUE, "budgetamount");
        }
        // The query flag is cleared before the early returns, so a repayment bill or a bill with
        // budget off never rebuilds amounts in propertyChanged.
        BudgetCommonUtil.setIsQueryBudgetFlag(this.getPageCache(), false);

        // 还款单不设置预算。
        if (ErEntityTypeUtils.isRepaymentBill(formId)) {
            return;
        }

        // 如果预算未开启， 则什么都不做
        if (!isShowBudget || !isBudgetStatus) {
            return;
        }
        // 根据参数判断是否显示预算信息
        controlBudgeIsVisible(view, budgeMsgValue);

        // The flag becomes true only after both the display check and the status check have
        // passed.
        BudgetCommonUtil.setIsQueryBudgetFlag(this.getPageCache(), true);

        // 行程单的单据 预算维度
        if (isTripReimGrid(view)) {
            // Position "0" shows budget on the trip tab, so the head balance label is hidden. Any
            // other value hides the per-entry amount and message instead.
            model.setValue("showbudgetposition", SystemParamterUtil.getShowBudgetPosition(companyId));
            // 如果是0， 行程tab上面展示预算信息
            if ("0".equals(model.getValue("showbudgetposition"))) {
                view.setVisible(Boolean.FALSE, "lab_budgetbalance");
            } else {
                // tab页面的预算隐藏即可
                view.setVisible(Boolean.FALSE, "entrybudgetamount");
                view.setVisible(Boolean.FALSE, "entrybudgetmsg");
            }

        }
        // 报销单PC端有行程的情况下，以头为维度，设置表头预算
        if ((isTripReimGrid(view) || "er_tripreim_grid_mb".equals(view.getFormShowParameter().getFormId()))
                && "1".equals(model.getValue("showbudgetposition"))) {
            BudgetCommonUtil.buildBudgetAmountFieldByHead(view);
        } else {
            // 重新构造预算显示信息
            BudgetCommonUtil.buildBudgetAmountField(view);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // 根据RowIndex来查询
        e.getChangeSet();
        // The row index comes from the first change entry and is read before any branch. Only the
        // entry-field cases below use it.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // Company is handled before the flag check, so switching company can turn budget querying
        // back on after it was off.
        if ("company".equalsIgnoreCase(propName)) {
            this.refreshIsQueryBudget();
            return;
        }

        if (!BudgetCommonUtil.getIsQueryBudgetFlag(this.getPageCache())) {
            return;
        }

        IFormView view = this.getView();
        IDataModel model = this.getModel();

        // In head-level mode every relevant edit goes to buildHeadBgLable, and the per-field
        // switch below is skipped.
        if ((isTripReimGrid(view) || StringUtils.equals("er_tripreim_grid_mb", view.getFormShowParameter().getFormId()))
                && "1".equals((String) model.getValue("showbudgetposition"))) {
            this.buildHeadBgLable(propName, view);
            return;
        }

        // 判断是否是PC端
        boolean isPc = !(view instanceof IMobileView);

        // 判断是否是日常报销单
        boolean isDailyBill = false;
        // A bill counts as a daily reimbursement when its expenseitem field belongs to the
        // expenseentryentity entry.
        if (model.getProperty("expenseitem") != null
                && ("expenseentryentity".equalsIgnoreCase(model.getProperty("expenseitem").getParent().getName())))
        {
            isDailyBill = true;
        }

        String costDeptShowType = CommonServiceHelper.getBillCostOrgShowType(getView());// 费用承担部门的显示方式

        logger.info("switch开始");
        switch (propName) {
            case "bizdate":
            case "signdate":
            case "fiperiod":
            case "costcompany":// 重新计算预算执行率
                // On the trip grid, every expense row under the first trip row only is rebuilt by
                // its index. Later trip rows are not visited here.
                if (isTripReimGrid(view)) {
                    // for循环,构造预算显示信息
                    DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) model.getDataEntity(true).get("tripentry");
                    if (dynamicObjects.size() > 0) {
                        DynamicObjectCollection expenseEntryEntity =
                                dynamicObjects.get(0).getDynamicObjectCollection("entryentity");
                        if (expenseEntryEntity.size() > 0) {
                            for (int i = 0; i < expenseEntryEntity.size(); i++) {
                                BudgetCommonUtil.buildBudgetAmountField(view, i);
                            }
                        }
                    }
                } else {
                    // 构造预算显示信息
                    BudgetCommonUtil.buildBudgetAmountField(view);
                }
                break;
            case "costdept":// 费用承担部门显示方式为1时重新构造预算显示信息
                if ("1".equals(costDeptShowType)) {
                    BudgetCommonUtil.buildBudgetAmountField(view);
                }

                break;
            case "entrycostdept":
            case "entrycostcompany": {
                // Nothing is rebuilt in three cases: the row has no cost company, the company id
                // is 0, or a daily bill row has no expense item yet.
                DynamicObject entryCostCompany = (DynamicObject) model.getValue("entrycostcompany", rowIndex);
                if (isDailyBill) {
                    if (model.getValue("expenseitem", rowIndex) == null) {
                        break;
                    }
                }
                if (entryCostCompany == null) {
                    break;
                }
                if (((Long) entryCostCompany.getPkValue()).compareTo(0L) == 0) {
                    break;
                }
                // PC daily bills rebuild only the changed row; every other form rebuilds the head
                // figures.
                if (isDailyBill && isPc) {
                    // 构造预算显示信息
                    BudgetCommonUtil.buildBudgetAmountField(view, rowIndex);
                } else {
                    // 直接重新构造头预算显示信息
                    BudgetCommonUtil.buildBudgetAmountField(view);
                }
                break;
            }

            // 日常单据或行程单据按分录行重新构造预算显示信息
            case "expenseitem":
            case "std_project":
            case "happendate":
            case "std_entrycostcenter":
                // Only daily bills and the trip grid react to these fields. PC rebuilds the
                // changed row, and mobile rebuilds the head.
                if (isDailyBill || isTripReimGrid(view)) {
                    if (isPc) {
                        int rowindex = e.getChangeSet()[0].getRowIndex();
                        BudgetCommonUtil.buildBudgetAmountField(view, rowindex);
                    } else {
                        // 直接重新构造头预算显示信息
                        BudgetCommonUtil.buildBudgetAmountField(view);
                    }
                }
                break;
            case "travelexpenseitem":
            case "travelcostdept":// 根据成本部门，重新计算预算执行率
            case "travelcostcompany":// 根据成本公司，重新计算预算执行率
                // Travel fields trigger a row rebuild only on the trip grid, and only when that
                // row has a travel expense item.
                if (isTripReimGrid(view) && model.getValue("travelexpenseitem", rowIndex) != null) {
                    // 构造预算显示信息
                    int rowindex = e.getChangeSet()[0].getRowIndex();
                    BudgetCommonUtil.buildBudgetAmountField(view, rowindex);
                }
                break;
            default:
                break;
        }

    }

    private void buildHeadBgLable(String propName, IFormView view) {

        // 报销单PC端有行程的情况下，以头为维度，设置表头预算
        String extBudgetProp = ErStdConfig.getBudgetPropExt();
        String splitStr = ",";
        StringBuilder props = new StringBuilder();
        // Joins the configured extension props with bizdate, costdept, headexpenseitem and
        // headproject into one comma-separated string.
        props.append(extBudgetProp).append(splitStr).append("bizdate").append(splitStr).append("costdept")
                .append(splitStr).append("headexpenseitem").append(splitStr).append("headproject");
        // This is a substring test on the joined string, so any property name found anywhere in
        // it, such as "bizdate", rebuilds the head budget.
        if (props.toString().contains(propName)) {
            BudgetCommonUtil.buildBudgetAmountFieldByHead(view);
        }

    }

    /**
     * 切换公司时刷新预算显示状态
     */
    protected void refreshIsQueryBudget() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        // 是否显示预算，这个标识保存到pageCache中
        DynamicObject companyObj = (DynamicObject) model.getValue("company");
        Long company = companyObj == null ? null : (Long) companyObj.getPkValue();
        // Unlike afterBindData, a zero company id also falls back to the request org here.
        if (company == null || company.compareTo(0L) == 0) {
            company = RequestContext.get().getOrgId();
        }
        String formId = this.getView().getEntityId();
        boolean isShowBudget = BudgetCommonUtil.isShowBudget(formId, company);
        // 当前是 预算金额 还是 工作流预算提示
        String budgeMsgValue = (String) ErCommonUtils.getEMParameter(company, "budgeMsgControl");
        view.setVisible(isShowBudget, "viewbudget");
        // 构造预算显示信息
        if (!isShowBudget) {
            view.setVisible(Boolean.FALSE, "viewbudget");
            view.setVisible(Boolean.FALSE, "budgetamount");
            view.setVisible(Boolean.FALSE, "budgetmsg");
            view.setVisible(Boolean.FALSE, "flex_budget");
            view.setVisible(Boolean.FALSE, "lab_budgetbalance");
            view.setVisible(Boolean.FALSE, "entrybudgetamount");
            view.setVisible(Boolean.FALSE, "entrybudgetmsg");
        } else if (StringUtils.isEmpty(budgeMsgValue) || "0".equals(budgeMsgValue)) {
            view.setVisible(Boolean.TRUE, "budgetamount");
            view.setVisible(Boolean.TRUE, "entrybudgetamount");
            view.setVisible(Boolean.FALSE, "budgetmsg");
            view.setVisible(Boolean.FALSE, "entrybudgetmsg");
        } else if ("1".equals(budgeMsgValue)) {
            view.setVisible(Boolean.TRUE, "budgetmsg");
            view.setVisible(Boolean.TRUE, "entrybudgetmsg");
            view.setVisible(Boolean.FALSE, "budgetamount");
            view.setVisible(Boolean.FALSE, "entrybudgetamount");
        }
        view.setVisible(isShowBudget, "flex_budget");
        view.setVisible(isShowBudget, "lab_budgetbalance");
        // The flag is stored so that later propertyChanged calls follow the new company's setting.
        BudgetCommonUtil.setIsQueryBudgetFlag(this.getPageCache(), isShowBudget);

        // The dirty state is saved and restored around the write, so recording isquerybudget does
        // not mark the bill as modified.
        boolean dataChange = model.getDataChanged();
        model.setValue("isquerybudget", isShowBudget);
        model.setDataChanged(dataChange);

    }

    private boolean isTripReimGrid(IFormView view) {
        return StringUtils.equals("er_tripreimbill_grid", view.getFormShowParameter().getFormId());
    }

    /**
     * An empty or "0" parameter shows budgetamount, hides both message fields, shows the card flex
     * panel and hides the message card. Any value other than "0" or "1" changes nothing.
     */
    private void controlBudgeIsVisible(IFormView view, String budgeMsgValue) {
        // 根据参数判断是否显示预算信息
        if (StringUtils.isEmpty(budgeMsgValue)) { // 参数未维护, 按预算金额显示
            dynamicDisplay(view, "budgetamount", "budgetmsg", "entrybudgetmsg", true, false);
        } else {
            switch (budgeMsgValue) {
                case "0":
                    dynamicDisplay(view, "budgetamount", "budgetmsg", "entrybudgetmsg", true, false);
                    break;
                case "1":
                    // For "1", budgetmsg is shown directly. entrybudgetmsg is passed as the field
                    // to show, both amount fields are hidden, and the card rows switch to the
                    // message panel.
                    view.setVisible(true, "budgetmsg");
                    dynamicDisplay(view, "entrybudgetmsg", "budgetamount", "entrybudgetamount", false, true);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The parameter is written to budgetmsgcontrol only on trip reimbursement and trip request
     * bills. A bill with an empty entity id is skipped.
     */
    private void setBudgetMsgControl(String value) {
        IDataModel model = this.getModel();
        String formId = this.getView().getEntityId();
        if (StringUtils.isEmpty(formId)) {
            return;
        }
        if (ErEntityTypeUtils.isTripReimburseBill(formId) || ErEntityTypeUtils.isTripReqBill(formId)) {
            model.setValue("budgetmsgcontrol", value);
        }
    }

    /**
     * The first field name is made visible and the next two are hidden. On forms other than the
     * trip grid that have a tripentry card entry, each card row's flex panel and message card get
     * the two given flags.
     */
    private void dynamicDisplay(IFormView view,  String budgetAmountField, String budgetMsgField, String entryBudgetMsgField, Boolean flexPanelVisible, Boolean msgCardVisible) {
        view.setVisible(true, budgetAmountField);
        view.setVisible(false, budgetMsgField);
        view.setVisible(false, entryBudgetMsgField);

        if (!isTripReimGrid(view)) {
            CardEntry tripentry = view.getControl("tripentry");
            if (tripentry != null) {
                for (int i = 0; i < getModel().getEntryRowCount("tripentry"); i++) {
                    tripentry.setChildVisible(flexPanelVisible, i, "cardentryflexpanelap4");
                    tripentry.setChildVisible(msgCardVisible, i, "budgetmsgcardentry");
                }
            }
        }
    }
}
