/*
 * Mobile entry plugin for a travel reimbursement line that shows the personal or department
 * available quota for the line's expense item in the travelbalanceamount field. registerListener
 * adds two pickers: one forces single-select travellers for personal-controlled items, and one
 * hides items whose control mode the company has not enabled for this bill kind. afterBindData
 * limits the happen-date range from the parent bill and computes the balance, and propertyChanged
 * recomputes it whenever one of the listed fields changes. showExpenseBalanceAmount checks a chain
 * of preconditions, builds a QuotaAmountBO and asks the mode chosen by QuotaCtrlModeFactory for
 * the balance. On any failed check it shows "--".
 */
package kd.fi.er.formplugin.amount.control;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlMode;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlModeFactory;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 差旅报销单移动端分录插件
 * <p>
 * 显示费用项目的个人/部门可用额度。
 */
public class NewTripReimAmountControlMobEntryPlugin extends AbstractMobBillPlugIn {

    private static final Log log = LogFactory.getLog(NewTripReimAmountControlMobEntryPlugin.class);

    /**
     * Changing any of these fields makes propertyChanged recompute the balance; travelquotactldept
     * is not among them.
     */
    protected static final String[] reimburseControlRelativeFields = new String[] {
            "travelexpenseitem"
            , "entrycurrency"
            , "travelcostdept"
            , "travelhappendate"
            , "trip2travelers"
    };

    @Override
    public void registerListener(EventObject e) {
        this.addTravelersF7BeforeFilter();
        this.addExpenseItemF7BeforeFilter();
    }

    /**
     * 出差人F7选择时,添加前端过滤
     * <p>
     * 如果费用项目开启了个人额度控制,那么出差人只允许单选
     */
    private void addTravelersF7BeforeFilter() {
        MulBasedataEdit applierF7 = this.getControl("trip2travelers");
        applierF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Reads the expense item of row 0, and forces single select only when that item uses
            // personal control ("1").
            DynamicObject travelexpenseitem = (DynamicObject) this.getModel().getValue("travelexpenseitem", 0);
            if (travelexpenseitem != null) {
                String isreimburseamountctl = travelexpenseitem.getString("isreimburseamountctl");
                if ("1".equals(isreimburseamountctl)) { // 允许多选设置为 false
                    listShowParameter.setMultiSelect(false);
                }
            }
        });
    }

    /**
     * 费用项目F7选择时添加前端过滤
     */
    private void addExpenseItemF7BeforeFilter() {
        // The company and both lists are read once, at registration time. If the company is null
        // then, no expense-item filter is installed at all.
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        if (company == null) {
            return;
        }
        List<String> empCltList = SystemParamterUtil.getEmpCltBillList((Long) company.getPkValue());
        List<String> deptCltList = SystemParamterUtil.getDeptCltBillList((Long) company.getPkValue());
        BasedataEdit entryExpItem = this.getControl("travelexpenseitem");
        if (entryExpItem != null) {
            entryExpItem.addBeforeF7SelectListener(f7Event -> {
                ListShowParameter listShowParameter = (ListShowParameter) f7Event.getFormShowParameter();
                // A value of "2" in a list enables that kind of control for this bill kind. For
                // example, empCltList ["2"] with an empty deptCltList hides only items whose
                // isreimburseamountctl is "2", in both the list and the tree.
                if (!empCltList.contains("2")) {
                    listShowParameter.getListFilterParameter().getQFilters()
                            .add(new QFilter("isreimburseamountctl", "not in", "1"));
                    listShowParameter.getTreeFilterParameter().getQFilters()
                            .add(new QFilter("isreimburseamountctl", "not in", "1"));
                }
                if (!deptCltList.contains("2")) {
                    listShowParameter.getListFilterParameter().getQFilters()
                            .add(new QFilter("isreimburseamountctl", "not in", "2"));
                    listShowParameter.getTreeFilterParameter().getQFilters()
                            .add(new QFilter("isreimburseamountctl", "not in", "2"));
                }
            });
        }
    }

    /**
     * 设置费用发生日期选择范围并显示可用额度
     */
    @Override
    public void afterBindData(EventObject e) {
        //这里处理子页面的 父页面为空的场景
        if(this.getView().getParentView() == null){
            // Without a parent view there is neither a parent model nor a bill id, so no date
            // range and no balance are set.
            return;
        }
        IDataModel parentModel = this.getView().getParentView().getModel();
        // The selectable range of the happen date is taken from the parent bill's model.
        QuotaCtrlUtil.setHappenDateSelectedRange(parentModel, new DateEdit[]{this.getControl("travelhappendate")});
        this.showExpenseBalanceAmount();
    }

    /**
     * 属性值变化监听方法
     *
     * @param args 属性值变化事件参数
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        // Only the first entry of the change set is read, for both the new value and the row.
        Object newValue = args.getChangeSet()[0].getNewValue();
        int rowindex = args.getChangeSet()[0].getRowIndex();
        switch (propName) {
            case "travelexpenseitem":
                if (newValue == null) {
                    // Returning here when the expense item is cleared also skips the recompute
                    // below, so the balance field keeps its earlier text.
                    return;
                }
                DynamicObject travelexpenseitem = (DynamicObject) newValue;
                String isreimburseamountctl = travelexpenseitem.getString("isreimburseamountctl");
                if ("1".equals(isreimburseamountctl)) { // 如果费用项目设置为个人额度控制
                    DynamicObjectCollection trip2travelers = (DynamicObjectCollection) this.getModel()
                            .getValue("trip2travelers", rowindex);
                    // Personal quota is computed for exactly one traveller. The travellers are
                    // reset to the parent bill's applier as a one-element id array, which needs
                    // the parent view and its applier to be non-null. That setValue fires
                    // propertyChanged again for trip2travelers.
                    if (trip2travelers.size() > 1) {
                        DynamicObject applierOb = (DynamicObject) this
                                .getView().getParentView().getModel().getValue("applier");
                        Long pkid = (Long) applierOb.getPkValue();
                        Long[] applierIds = {pkid};
                        this.getModel().setValue("trip2travelers", applierIds, rowindex);
                        this.getView().showTipNotification(ResManager.loadKDString("不支持多出差人的个人额度控制，出差人已重置，请重新选择单个出差人。",
                                "NewTripReimAmountControlMobEntryPlugin_0", "fi-er-formplugin"));
                    }
                }
                break;
            default:
                break;
        }
        // The recompute runs after the switch for every field in the list, including an expense
        // item change that passed the checks above.
        if (Arrays.asList(reimburseControlRelativeFields).contains(propName)) {
            this.showExpenseBalanceAmount();
        }
    }

    /**
     * 计算费用项目的可用额度并显示
     */
    private void showExpenseBalanceAmount() {
        // The dirty flag is saved here and restored at the end, so showing the balance does not
        // mark the bill as changed.
        boolean ischange = this.getModel().getDataChanged();
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        if (company == null) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        String billstatus = (String) this.getModel().getValue("billstatus");
        // A null status passes. Only statuses A, B, C and D get a balance; any other status shows
        // "--".
        if (billstatus != null && !Arrays.asList("A", "D", "B", "C").contains(billstatus)) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        // The currency, date, expense item and travellers are all read from row 0.
        DynamicObject entrycurrency = (DynamicObject) this.getModel().getValue("entrycurrency", 0);
        if (entrycurrency == null) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        Date travelhappendate = (Date) this.getModel().getValue("travelhappendate", 0);
        if (travelhappendate == null) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        DynamicObject expenseitem = (DynamicObject) this.getModel().getValue("travelexpenseitem", 0);
        if (expenseitem == null) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        // A value other than "0", "1" or "2" skips both branches below and goes on to the company
        // checks.
        String isreimburseamountctl = expenseitem.getString("isreimburseamountctl");// 可用值: 0,1,2
        if ("0".equals(isreimburseamountctl)) { // 费用项目未开启额度管控,直接返回
            this.setBalanceAmountDefaultValue();
            return;
        }
        if ("1".equals(isreimburseamountctl)) {// 开启了个人额度管控
            DynamicObjectCollection travelers = (DynamicObjectCollection) this.getModel().getValue("trip2travelers", 0);
            // A traveller count of zero or more than one cannot be tied to a single personal
            // quota, so "--" is shown.
            if (travelers == null || travelers.size() != 1) { // 如果单据行没有出差人，或出差人的人数不为1,直接返回
                this.setBalanceAmountDefaultValue();
                return;
            }

            // Each traveller row of the multi-select field holds the selected id under
            // fbasedataid.id.
            Long trip2travelers = (Long) travelers.get(0).get("fbasedataid.id");
            if (trip2travelers == null) { // 出差人为空,直接返回
                this.setBalanceAmountDefaultValue();
                return;
            }
        } else if ("2".equals(isreimburseamountctl)) { // 开启了部门额度管控
            DynamicObject travelquotactldept = (DynamicObject) this.getModel().getValue("travelquotactldept", 0);
            if (travelquotactldept == null) { // 如果部门为空,直接返回
                this.setBalanceAmountDefaultValue();
                return;
            }
        }


        // 如果当前公司并没有开启额度管控,直接返回
        if (!SystemParamterUtil.isEnableReimburseControlByCompany(ErCommonUtils.getPk(company))) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        // The quota company is resolved from the whole bill entity and may differ from the company
        // above. Its id, not the bill company's, goes into the BO.
        DynamicObject amountControlCompanyDO = ReimburseControlUtils.getReimburseControlCompany(this.getModel().getDataEntity(true));
        if (amountControlCompanyDO == null) {
            this.setBalanceAmountDefaultValue();
            return;
        }

        List<String> empCltList = SystemParamterUtil.getEmpCltBillList(ErCommonUtils.getPk(company));
        List<String> deptCltList = SystemParamterUtil.getDeptCltBillList(ErCommonUtils.getPk(company));
        // At least one of the two lists must contain "2"; otherwise neither personal nor
        // department control applies to this bill kind.
        if (!empCltList.contains("2") && !deptCltList.contains("2")) {
            // 个人和部门都未对该单据开启额度管控
            this.setBalanceAmountDefaultValue();
            return;
        }

        QuotaAmountBO reimAmountBO = new QuotaAmountBO();

        reimAmountBO.setCompanyId((Long) amountControlCompanyDO.getPkValue());
        reimAmountBO.setEmpCtlBill(empCltList);                  // 本公司启用个人额度控制的单据
        reimAmountBO.setDeptCtlBill(deptCltList);                  // 本公司启用部门额度控制的单据

        reimAmountBO.setExpenseItemId((Long) expenseitem.getPkValue());
        reimAmountBO.setCtrlCount(expenseitem.getInt("reimburseamountctlcount"));
        reimAmountBO.setCtrlMethod(expenseitem.getString("reimburseamountctlmethod"));
        reimAmountBO.setCtrlType(expenseitem.getString("reimctltype"));
        reimAmountBO.setCtrlMode(isreimburseamountctl);

        //获取币种
        Long tripcurrencyId = null == entrycurrency ? Long.valueOf(0L) : (Long) entrycurrency.getPkValue();
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        Long currencyId = null == currency ? Long.valueOf(0L) : (Long) currency.getPkValue();

        if ("1".equals(isreimburseamountctl)) { // 开启了个人额度控制
            DynamicObjectCollection travelers = (DynamicObjectCollection) this.getModel().getValue("trip2travelers", 0);
            Long travelerId = (Long) travelers.get(0).get("fbasedataid.id");
            reimAmountBO.setUserOrDeptId(travelerId);

            String personCtrlCurrency = SystemParamterUtil.getPersonCtlCurrency(ErCommonUtils.getPk(company)); //个人额度控制币种设置
            QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, personCtrlCurrency, tripcurrencyId, currencyId);
        } else if ("2".equals(isreimburseamountctl)) { // 开启了部门额度控制
            DynamicObject travelquotactldept = (DynamicObject) this.getModel().getValue("travelquotactldept", 0);
            reimAmountBO.setUserOrDeptId((Long) travelquotactldept.getPkValue());

            String deptCtrlCurrency = SystemParamterUtil.getDeptCtlCurrency(ErCommonUtils.getPk(company)); // 部门额度控制币种设置
            QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, deptCtrlCurrency, tripcurrencyId, currencyId);

        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(travelhappendate);
        // Calendar months are zero-based, so 1 is added. For example, a happen date in March gives
        // MONTH 2 and a quota month of 3.
        reimAmountBO.setHappenDate(YearMonth.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));

        boolean isAduit = false;
        // Statuses B and C exclude the parent bill's own id from the used amounts, so its own
        // lines are not counted against itself.
        if (Arrays.asList("B", "C").contains(billstatus)) {
            isAduit = true;
        }
        List<Long> excludeReimbureBillIds = new ArrayList<>();
        if (isAduit) {
            excludeReimbureBillIds.add((Long) this.getView().getParentView().getModel().getDataEntity().getPkValue());
            log.info("是审核状态, 排除的单据为: " + excludeReimbureBillIds);
        }

        reimAmountBO.setNotInIds(excludeReimbureBillIds); // 审核状态下排除自身
        // The factory picks the control mode from the settings carried in the BO, and that mode
        // computes the balance.
        QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(reimAmountBO);
        BigDecimal balanceAmount = quotaCtrlMode.getBalanceAmount(reimAmountBO);

        // When ctrlType is "2" and no balance data exists, the line is not limited and "--" is
        // shown. For every other ctrlType, a missing balance is shown as zero.
        if ("2".equals(reimAmountBO.getCtrlType()) && null == balanceAmount) {//控制类型为2且没有可用额度数据时不对其限制
            this.setBalanceAmountDefaultValue();
            return;
        }

        if (balanceAmount == null) {
            balanceAmount = BigDecimal.ZERO;
        }

        // The amount is formatted with the symbol of the currency that genQuotaCurrency set on the
        // BO.
        String balanceAmountStr = ErCommonUtils.getMoneyStringWithSymbol(balanceAmount, new CurrencyBO(reimAmountBO.getCurrencyId()));
        this.getModel().setValue("travelbalanceamount", balanceAmountStr, 0);
        this.getView().updateView("travelbalanceamount", 0);
        this.getModel().setDataChanged(ischange);
    }

    /**
     * Writes the "--" placeholder to row 0 and restores the saved dirty flag in the same way as
     * the full computation.
     */
    private void setBalanceAmountDefaultValue() {
        boolean ischange = this.getModel().getDataChanged();
        this.getModel().setValue("travelbalanceamount", "--", 0);
        this.getView().updateView("travelbalanceamount", 0);
        this.getModel().setDataChanged(ischange);
    }
}
