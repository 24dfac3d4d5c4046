/*
 * Drives the mobile form for daily expense-type bills such as loans, reimbursements and
 * applications, reacting to page life-cycle events, clicks, field changes and closed sub-pages. On
 * new or loaded data it fills defaults (pay company, currency, loan-balance label), hides actions
 * when the header is incomplete or the bill is no longer editable, and handles copied bills. Field
 * changes cascade: department sets company, cost department sets cost company, and company or cost
 * company refresh currency, repayment date, pay company and invoice tax settings. A returning
 * change-applier page rewrites the applier and organisation header, prunes linked application rows
 * and refreshes the payee account row. Shared state lives in the page cache under "consignorId"
 * and "pageCopyData".
 */
package kd.fi.er.formplugin.daily.mobile.common;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.servicehelper.LoanBalanceServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.daily.mobile.util.CommonModelControlUtil;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;
import kd.fi.er.formplugin.util.DataCopyUtils;
import kd.fi.er.formplugin.util.FormOperateUtil;
import kd.fi.er.formplugin.web.ErTripReimAutoWriteDescription;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用单移动端基础界面插件
 */
public class ExpenseBaseMobPlugin extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {

    /**
     * Key of the change-applier label; afterLoadData and afterDoOperation toggle the same control
     * with the literal "lb_change".
     */
    private static final String LB_CHANGE = "lb_change";
    private static final Log logger = LogFactory.getLog(ExpenseBaseMobPlugin.class);
    /**
     * Action id compared case-insensitively in closedCallBack to recognise data returned from the
     * applier page.
     */
    private static final String ER_DAILY_APPLIER_MOB = "er_daily_applier_mb";

    @Override
    public void registerListener(EventObject e) {
        // Both labels are routed to the same branch in click, so either one starts the applier
        // change.
        super.registerListener(e);
        // 跟换申请人
        this.addClickListeners(new String[] {LB_CHANGE, "labelap_addpayer"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The entity type name of the bound data, not the view id, is what changeApplier receives.
        String entityName = getModel().getDataEntity().getDataEntityType().getName();

        // 更换申请人
        if (StringUtils.equals(key, LB_CHANGE) || StringUtils.equals(key, "labelap_addpayer")) {
            CommonViewControlUtil.changeApplier(entityName, this, this.getView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // initPage runs before the checks below, so the company values it may set are the ones
        // tested.
        CommonModelControlUtil.initPage(getModel(), this.getView());

        // Each missing company independently shows its own error and hides the toolbars, so both
        // messages can appear on one page.
        if (getModel().getValue("company") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                "ExpenseBaseMobPlugin_0", "fi-er-formplugin", new Object[0]));
            this.getView().setVisible(false, "tbmain", "mtoolbarap");
        }
        if (getModel().getValue("costcompany") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("费用承担公司为空，请联系管理员设置。",
                "ExpenseBaseMobPlugin_1", "fi-er-formplugin", new Object[0]));
            this.getView().setVisible(false, "tbmain", "mtoolbarap");
        }

        // Called last so it sees the cost company left by initPage; it does nothing when that
        // value is empty.
        setFundingOrg();
    }

    // 设置支付公司
    private void setFundingOrg() {
        IDataModel model = this.getModel();
        Object costCompany = model.getValue("costcompany");
        // Only prepay, loan, apply-pay, daily reimburse and public reimburse forms get a pay
        // company, derived from the cost company through getFundingOrg; any existing paycompany
        // value is overwritten.
        if (this.isNeedToSetPayCompany() && costCompany != null) {
            logger.info("开始设置支付公司");
            DynamicObject fundingCompany = CoreBaseBillServiceHelper.getFundingOrg((DynamicObject) costCompany);
            model.setValue("paycompany", fundingCompany);
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        IDataModel model = this.getModel();
        String billStatus = (String) model.getValue("billstatus");

        // Only statuses A and D (any case) keep the delete, change-applier and add-expense
        // controls; a null status also hides them, because equalsAnyIgnoreCase returns false for
        // null.
        if (!StringUtils.equalsAnyIgnoreCase(billStatus, "A", "D")) {
            this.getView().setVisible(false, "label_expense_delete");
            this.getView().setVisible(false, "lb_change");// 更换申请人如果已提交不可操作
            this.getView().setVisible(false, "btn_expense_add");
        }
        // 单据状态是已提交或提交中时，显示撤回按钮
        CommonServiceHelper.setUnsubmitToVisible(getModel(), getView(), "bar_unsubmit");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 隐藏单头
        this.hideBillHead(this.getView());

        // 存在父页面时，按父页面判断是否隐藏单头
        if (this.getView().getParentView() != null) {
            logger.info("父亲页面是:" + this.getView().getParentView().getEntityId());
            // hideBillHead tests the view it is given but always hides panels on this view, so a
            // scene bill in either this view or its parent hides this form's head.
            this.hideBillHead(this.getView().getParentView());
        }

        // 若是复制的单据，那么进行相应处理
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String entityId = this.getView().getEntityId();
        // Copy handling applies only to the five listed bill types and only when the bind comes
        // from a copy operation.
        if ((ErEntityTypeUtils.isDailyLoanBill(entityId) || ErEntityTypeUtils.isDailyReimburseBill(entityId)
            || ErEntityTypeUtils.isDailyApplyBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)
            || ErEntityTypeUtils.isReimCtlApplyBill(entityId)) && FormOperateUtil.isCopyOperate(e)) {
            DataCopyUtils.handleData(model, view);
        }
        // Refreshes the loan-balance panel after any copy handling has changed applier or
        // currency.
        this.initaccbalamount();

        // 币别为空时，按公司和费用承担公司重新获取本位币
        Object currencyDO = model.getValue("currency");
        // An empty currency is replaced by the base currency resolved from the company and cost
        // company primary keys.
        if (currencyDO == null) {
            Long companyId = ErCommonUtils.getPk(model.getValue("company"));
            Long costCompanyId = ErCommonUtils.getPk(model.getValue("costcompany"));
            Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId, costCompanyId);
            logger.info("再次获取本位币，companyId={}, costCompanyId={}, currencyId={}", companyId, costCompanyId, currencyId);
            model.setValue("currency", currencyId);
        }

        // 下推过来，并且支付公司为空，则设置一下
        if (model.getDataEntity().getDataEntityState().isPushChanged() && this.isNeedToSetPayCompany()) {
            Object payCompany = model.getValue("paycompany");
            if (payCompany == null) {
                setFundingOrg();
            }
        }

        String formId = this.getView().getEntityId();
        // 如果是带冲预提的单据，不允许更改单据，只允许查看
        if ((ErEntityTypeUtils.isPublicReimburseBill(formId) || ErEntityTypeUtils.isDailyReimburseBill(formId))
            && model.getEntryRowCount("withholdingentry") > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("移动端暂不支持修改冲预提的报销单。",
                "ExpenseBaseMobPlugin_3", "fi-er-formplugin", new Object[0]));
            // Bills that offset withholdings get status E and lose their add, delete, invoice and
            // application controls, so the mobile form only displays them.
            model.setValue("billstatus", "E");
            this.getView().setVisible(Boolean.FALSE, "lb_change", "btn_expense_add", "btn_add_invoice",
                "btn_next_add_expense", "label_expense_delete", "flex_add_apply", "lab_delete_offapply");
            this.getView().setVisible(Boolean.FALSE, "btn_add_invoice", "btn_next_add_expense",
                "importinvoiceonebyone", "recordpooldraw", "flex_add_apply");
        }
    }

    /**
     * 拷贝单据后在页面缓存中标记，并处理复制的数据
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // The flag is stored as the string "true" before afterCopyBill runs, so code that reads
        // the page cache during or after the copy can detect it.
        this.getPageCache().put("pageCopyData", Boolean.TRUE.toString());
        DataCopyUtils.afterCopyBill(this.getModel(), this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change row is read; header fields report a single row, while
        // refreshCurrency below receives the whole set.
        Object propValue = valueSet[0].getNewValue();

        switch (propName) {
            // 费用承担部门
            case "costdept":
                // The new cost department may re-derive the cost company, which then comes back
                // through the costcompany case.
                costDeptChange((DynamicObject) propValue);
                break;
            // 业务日期
            case "bizdate":
                // Changing the business date recomputes the repayment date on forms that have one.
                refreshRepaymentDate();
                break;
            case "costcompany":
            // The invoice tax setting is read by the company's primary key, so it is only reloaded
            // when the new value is set.
            case "company":
                // costcompany falls through to here, so both header companies share currency,
                // repayment-date and pay-company refresh.
                DailyBillServiceHelper.refreshCurrency(this.getView(), valueSet);
                refreshRepaymentDate();
                setFundingOrg();
                // 从新获取发票税率自动计算的设置
                if (propValue != null) {
                    // The new value is cast to a DynamicObject whose primary key must be a Long.
                    InvoiceUtils.changeAutoInvoice(this.getModel(), this.getView(), (Long) ((DynamicObject) propValue)
                        .getPkValue());
                }
                break;
            case "org":
                // No break: after the company is derived from the department, control continues
                // into the expenseitem case so the description can be generated too.
                deptChange((DynamicObject) propValue);
                // 继续执行摘要生成
            case "expenseitem":
                // 摘要为空时自动生成摘要
                Object description = getModel().getValue("description");
                // A description the user already typed is kept; only a null or empty one is
                // regenerated.
                if (description == null || ((String) description).isEmpty()) {
                    logger.info("come in there one , description : " + description);
                    ErTripReimAutoWriteDescription.setDiscription(getView());
                }
                break;
            case "applier":
            case "currency":
                // The loan balance depends on both applier and currency, so either change redraws
                // the panel.
                this.initaccbalamount();
                break;
            default:
                break;
        }
    }

    // 业务日期、公司、费用承担公司修改时刷新预计还款日期
    private void refreshRepaymentDate() {
        // getProperty returns null on forms without a repaymentdate field, which skips the update
        // there.
        if (getModel().getProperty("repaymentdate") != null) {
            getModel().setValue("repaymentdate", CoreBaseBillServiceHelper.computeRepaymentDate(this.getModel()));
        }
    }

    /**
     * 更换申请人回调事件
     * 
     * @param event
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        IDataModel model = this.getModel();
        // Captured before setApplierInfo and setDeptInfo rewrite the header, so it can be compared
        // with the base currency of the new company pair below.
        Long oldCurrencyId = ErCommonUtils.getPk(model.getValue("currency"));
        // 更换申请人页面返回
        if (ER_DAILY_APPLIER_MOB.equalsIgnoreCase(event.getActionId()) && event.getReturnData() != null) {
            // The returned map is expected to carry applier, org, company, applierpositionstr and
            // tel entries.
            Map<String, Object> map = (Map<String, Object>) event.getReturnData();

            DynamicObject applier = (DynamicObject) map.get("applier");
            String userId = applier.getString("id");
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            // 设置申请人
            this.setApplierInfo(model, map);

            // 设置申请部门和申请公司
            this.setDeptInfo(model, map);

            // Same id that setApplierInfo already cached, stored again after the department
            // update.
            pageCache.put("consignorId", userId);
            // 清除不符合关联申请单过滤范围的关联申请行
            if (model.getDataEntity().getDataEntityType().getProperties().containsKey("writeoffapply")) {
                // 新的公司
                Long newCompanyID = (Long) ((DynamicObject) model.getValue("company")).getPkValue();
                // 新的费用承担公司
                Long newCostCompanyID = (Long) ((DynamicObject) model.getValue("costcompany")).getPkValue();
                // 获取关联申请单过滤范围
                String filterType = ErCommonUtils.getEMParameter(newCompanyID, "relatapplybillfilterrange").toString();
                // 获取申请人切换后的本位币
                Long newCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(newCompanyID, newCostCompanyID);
                // 如果切换后的本位币和切换前不一致，直接清空申请单明细的所有数据
                if (!newCurrencyId.equals(oldCurrencyId)) {
                    model.deleteEntryData("writeoffapply");
                }
                // Re-read after a possible deletion so the loop sees the current rows.
                DynamicObjectCollection writeOffApplyEntry = model.getDataEntity(true).getDynamicObjectCollection(
                    "writeoffapply");
                if (writeOffApplyEntry.size() > 0) {
                    // 不符合条件行索引
                    List<Integer> noExistRow = new LinkedList<>();
                    // 所有符合条件的申请单
                    Set<String> allBiiIdSet = getAllBillIdSet(filterType);
                    // Collects indexes of rows whose applybillno is not among the eligible
                    // application bills for the new applier scope.
                    for (int i = 0; i < writeOffApplyEntry.size(); i++) {
                        if (!allBiiIdSet
                            .contains(writeOffApplyEntry.get(i).getString("applybillno")))
                            noExistRow.add(i);
                    }
                    // All unmatched rows are deleted in one call with indexes taken before
                    // deletion, so no index shifts during the loop.
                    int[] noExistIndexs = noExistRow.stream().mapToInt(Integer::intValue).toArray();
                    if (noExistIndexs.length > 0) {
                        // 删除不符合的行
                        model.deleteEntryRows("writeoffapply", noExistIndexs);
                        this.getView().showTipNotification(
                            ResManager.loadKDString(
                                "因“关联申请单过滤范围”公司参数设置，申请人等信息变更导致上游费用申请单关联清除，金额不能正常反写。请联系管理员调整参数设置。",
                                "ExpenseBaseMobPlugin_2", "fi-er-formplugin", new Object[0]),
                            Integer.valueOf(80000));
                    }
                }
            }
            // 切换申请人后刷新收款信息
            changeAppilerinfoAndAccInfo(model, this.getView());
        }
    }

    /**
     * 申请人与申请人收款账号信息
     */
    public static void changeAppilerinfoAndAccInfo(IDataModel model, IFormView view) {
        // Application bills (daily apply, controlled apply and project apply) return at once
        // without touching payee data.
        String entityid = view.getEntityId();
        if (ErEntityTypeUtils.isDailyApplyBill(entityid) || ErEntityTypeUtils.isReimCtlApplyBill(entityid)
            || ErEntityTypeUtils.isApplyProjectBill(entityid)) {
            return;
        }
        // Defaults to "0" when there is no company; the parameter is read per company.
        String isgetaccountcurrency = "0";
        if (model.getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) model
                .getValue("company")).getPkValue());
        }
        // 公司参数设置为取收款账户币种
        if ("1".equals(isgetaccountcurrency)) {
            // With account-currency mode on, the flag is set even when there are no payee rows,
            // and the method stops there in that case.
            model.setValue("iscurrency", Boolean.TRUE);
            if (model.getEntryRowCount("accountentry") == 0) {
                return;
            }
            // 取第一行收款信息
            String payertype = (String)model.getValue("payertype", 0);
            // For payer type er_payeer the payer becomes the new applier's default account, or is
            // cleared when none exists, and the row's currency, rate and quote type are
            // recomputed.
            if ("er_payeer".equals(payertype)) {
                Object currentUser = model.getValue("applier");
                DynamicObject payer = PayeeServiceHelper.getDefaultAccount(Long.valueOf(((DynamicObject)currentUser).getPkValue().toString()));
                model.setValue("payer", payer == null ? null : payer.getPkValue(), 0);

                Map<String, Object> exchangeMap = AmountChangeUtil.getCurrencyByParamentForInit(view, model,
                        isgetaccountcurrency);
                // The three values are written inside beginInit/endInit, then pushed to the view
                // with updateView, and the rate change is applied once through
                // accExchangeRateChange.
                model.beginInit();
                model.setValue("accountcurrency", exchangeMap.get("currencyId"), 0);
                model.setValue("accexchangerate", exchangeMap.get("exchangeRate"), 0);
                model.setValue("accquotetype", (String) exchangeMap.get("quoteType"), 0);
                model.endInit();
                ErCommonUtils.updateView(view, 0, "accexchangerate", "accountcurrency", "accquotetype");
                AmountChangeUtil.accExchangeRateChange((BigDecimal) exchangeMap.get("exchangeRate"), 0, model, view);
            }

            String billType = model.getDataEntity().getDynamicObjectType().getName();
            BigDecimal payAmount = BigDecimal.ZERO;
            // Default offset type "1" stays in use for loan and trip-application bills, which have
            // no offset-type field.
            String loanType = "1";
            // 1、场景：费用报销和对公报销，获取实付金额字段，和冲销类型字段
            if (ErEntityTypeUtils.isDailyReimburseBill(billType) || (ErEntityTypeUtils.isPublicReimburseBill(billType))) {
                payAmount = (BigDecimal) model.getValue("payamount");
                loanType = (String) model.getValue("writeofftype");
            }

            // 2、场景：借款单，获取核定金额字段
            else if (ErEntityTypeUtils.isDailyLoanBill(billType)) {
                payAmount = (BigDecimal) model.getValue("approveamount");
            }
            // 3、场景：差旅报销，获取付现金额字段和冲借款类型字段
            else if (ErEntityTypeUtils.isTripReimburseBill(billType)) {
                payAmount = (BigDecimal) model.getValue("encashamount");
                loanType = (String) model.getValue("loanchecktype");
            }
            // 4、场景：差旅申请，获取付现金额字段
            else if (ErEntityTypeUtils.isTripReqBill(billType)) {
                payAmount = (BigDecimal) model.getValue("encashamount");
            }

            // 收款金额和收款汇率
            if (payAmount != null && payAmount.compareTo(BigDecimal.ZERO) > 0
                    && model.getValue("accountcurrency", 0) != null) {
                AmountChangeUtil.setReciveAmount(view, model, payAmount, loanType);
            }
        }else if("0".equals(isgetaccountcurrency)){
            // 不取收款账户币种时，仅有一行收款信息才按单据币别设置
            if (model.getEntryRowCount("accountentry") != 1) {
                return;
            }

            model.setValue("accexchangerate", BigDecimal.ONE, 0);
            model.setValue("accquotetype", "0", 0);
            model.setValue("accountcurrency", model.getValue("currency"), 0);

            // 当收款汇率等的值发生改变的时候，需要重新计算，收款金额
            AmountChangeUtil.accExchangeRateChange(BigDecimal.ONE, 0, model, view);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentView = this.getView().getParentView();
        // Only a parent whose entity id contains "moblist" is refreshed, and the refresh is sent
        // to it as a form action.
        if (parentView != null && parentView.getEntityId().contains("moblist")) {
            parentView.updateView();
            this.getView().sendFormAction(parentView);// 刷新列表界面
        }
    }

    /**
     * 判断是否需要设置支付公司
     * 
     * @return true 需要
     */
    private boolean isNeedToSetPayCompany() {
        String formId = this.getView().getEntityId();
        // Same five form types as the pay-company branch in setFundingOrg.
        return ErEntityTypeUtils.isPrePayBill(formId) || ErEntityTypeUtils.isDailyLoanBill(formId)
            || ErEntityTypeUtils.isApplyPayBill(formId) || ErEntityTypeUtils.isDailyReimburseBill(formId)
            || ErEntityTypeUtils.isPublicReimburseBill(formId);
    }

    /**
     * 设置申请人信息
     * 
     * @param model
     * @param paraMap
     */
    private void setApplierInfo(IDataModel model, Map paraMap) {
        // 用户ID
        DynamicObject applier = (DynamicObject) paraMap.get("applier");
        // The applier is written by primary key, then read back from the model to obtain the full
        // record with its name.
        model.setValue("applier", applier == null ? null : applier.getPkValue());
        // 获取申请人信息
        DynamicObject applierobj = (DynamicObject) model.getValue("applier");
        // 姓名
        String applierStr = applierobj.getLocaleString("name").getLocaleValue();
        // 绑定申请人姓名
        Label applierName = (Label) this.getControl("lb_name");
        applierName.setText(applierStr);
        // 申请人头像
        String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applierobj.getPkValue());
        Image imageap_photo = (Image) this.getControl("imageap_photo");
        imageap_photo.setUrl(applierPicUrl);

        // 职位
        model.setValue("applierpositionstr", paraMap.get("applierpositionstr"));
        // 电话
        model.setValue("tel", paraMap.get("tel"));

        // Caches the new applier id under "consignorId" only when an applier was returned.
        if (applier != null) {
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put("consignorId", applier.getString("id"));
        }

    }

    /**
     * 设置申请部门和申请公司
     * 
     * @param model
     * @param map
     */
    protected void setDeptInfo(IDataModel model, Map<String, Object> map) {
        DynamicObject org = (DynamicObject) map.get("org");
        DynamicObject company = (DynamicObject) map.get("company");
        // A missing org or company is written as id 0.
        Long orgId = 0L;
        if (org != null) {
            orgId = (Long) org.getPkValue();
        }
        Long companyId = 0L;
        if (company != null) {
            companyId = (Long) company.getPkValue();
        }
        model.setValue("org", orgId);// 申请部门
        // The cost company is derived from the department, written before company; the cost
        // department is then set to the same department id.
        model.setValue("costcompany", CoreBaseBillServiceHelper.getAccountOrgId(orgId));
        model.setValue("company", companyId);// 申请公司
        // 费用承担部门
        model.setValue("costdept", orgId);
    }

    /**
     * 如果是场景的单子，需要将一些表头隐藏掉。
     * 
     * @param view
     */
    protected void hideBillHead(IFormView view) {
        // Hides the applier-info panels on this view even when the scene check used the parent
        // view.
        if (CommonServiceHelper.isSCENE(view)) {
            this.getView().setVisible(false, "flex_applierinfo");
            this.getView().setVisible(false, "flexpanelap41");
        }
    }

    // 显示申请人在当前币别下的借款余额
    private void initaccbalamount() {
        // Any exception while building the label is logged and hides the panel instead of failing
        // the bind.
        try {
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            DynamicObject applier = (DynamicObject) this.getModel().getValue("applier");
            // Without both an applier and a currency the panel stays hidden.
            if (applier == null || currency == null) {
                this.getView().setVisible(false, "flex_norepay");
                return;
            }
            this.getView().setVisible(true, "flex_norepay");

            String sign = currency.getString("sign");
            // A missing symbol falls back to "¥", and a precision of 0 falls back to 2, so a
            // currency configured with 0 decimals still shows two.
            sign = sign == null ? "¥" : sign;

            int amtprecision = currency.getInt("amtprecision");
            amtprecision = amtprecision == 0 ? 2 : amtprecision;

            BigDecimal loanBalance = LoanBalanceServiceHelper.getPersonalLoanBalance((Long) applier.getPkValue(),
                currency.getLong("id"));
            // A zero balance hides the panel rather than showing "0".
            if (loanBalance.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().setVisible(false, "flex_norepay");
                return;
            }
            // Rounding mode 4 is half-up, so 1234.565 at precision 2 becomes 1234.57, shown as the
            // symbol, a space and the amount in thousandth format.
            loanBalance = loanBalance.setScale(amtprecision, 4);
            Label loanBalanceLabel = (Label) this.getControl("lab_norepayamount");
            loanBalanceLabel.setText(sign
                + " "
                + AmountUtils.getThousandthFormat(ErCommonUtils.getPk(applier), amtprecision, loanBalance));
        } catch (Exception e) {
            logger.info(e.getMessage());
            this.getView().setVisible(false, "flex_norepay");
        }
    }

    // 费用承担部门改变事件
    private void costDeptChange(DynamicObject costDept) {
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        // Needs both a cost department and a company; otherwise nothing changes.
        if (costDept != null && company != null) {
            int showType = ErCommonUtils.getExpenseAssumeShowTypes(ErCommonUtils.getPk(company));
            // 费用承担部门
            if (showType == 3) {
                if (this.getModel().getEntryRowCount("expenseentryentity") > 0) {
                    this.getModel().setValue("entrycostdept", costDept, 0);
                }
                return;
            }
            DynamicObject costCompany = (DynamicObject) this.getModel().getValue("costcompany");
            CostDeptF7ChangePram costDeptF7ChangePram = new CostDeptF7ChangePram(Boolean.TRUE, costDept, costCompany,
                company);
            // 获取最新的费用承担公司
            Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);
            this.getModel().setValue("costcompany", costCompanyId);
        }

    }

    /**
     * 撤回成功后显示更换申请人
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IOperationResult result = afterDoOperationEventArgs.getOperationResult();
        // Failed or result-less operations change nothing.
        if (result == null || !result.isSuccess()) {
            return;
        }
        String key = afterDoOperationEventArgs.getOperateKey();
        switch (key) {
            case "unsubmit":
                // After a successful unsubmit the change-applier label returns, undoing the hiding
                // done in afterLoadData.
                this.getView().setVisible(true, "lb_change");// 更换申请人
                break;
            default:
                break;
        }
    }

    /**
     * 获取所有可用的申请单单据号
     * @param filterType
     * @return
     */
    private Set<String> getAllBillIdSet(String filterType) {
        String selectFieds = "id as billid,billno,applier,org,company";
        // Eligible application bills have status E and at least one entry with an open balance
        // above zero.
        QFilter qFilter = new QFilter("billstatus", "=", "E");
        qFilter.and(new QFilter("expenseentryentity.orgiexpebalanceamount", ">", BigDecimal.ZERO));
        // “关联申请单过滤范围”公司参数
        switch (filterType) {
            // 个人&公司
            case "0":
                qFilter.and(new QFilter("applier", "=", getFilterTypeId("applier")));
                qFilter.and(new QFilter("company", "=", getFilterTypeId("company")));
                break;
            // 部门
            case "1":
                qFilter.and(new QFilter("org", "=", getFilterTypeId("org")));
                break;
            // 公司
            case "2":
                qFilter.and(new QFilter("company", "=", getFilterTypeId("company")));
                break;
        }
        // Read from er_dailyapplybill through the cache; only billno is kept, so duplicate numbers
        // collapse in the set.
        Map<Object, DynamicObject> allBillMap = BusinessDataServiceHelper.loadFromCache("er_dailyapplybill", selectFieds,
            new QFilter[] {qFilter});
        Set<String> allBillIdSet = allBillMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet())
            .stream().map(v -> v.getString("billno")).collect(Collectors.toSet());
        return allBillIdSet;
    }

    // 申请部门变更事件
    protected void deptChange(DynamicObject dept) {
        // A null department leaves company and expense rows unchanged.
        if (dept != null) {
            IDataModel model = this.getModel();
            Long deptId = (Long) dept.getPkValue();
            Long companyId = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
            model.setValue("company", companyId);

            // Vehicle bills, identified by the formid field, keep show type 1 and skip the
            // company-parameter lookup.
            int showType = 1;
            String billtype = (String) this.getModel().getValue("formid");

            // 车辆单不需要处理
            if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
                showType = ErCommonUtils.getExpenseAssumeShowTypes(companyId);
            }
            // 分摊到明细行的类型
            if (showType == 2) {
                DynamicObjectCollection expItems = this.getModel().getEntryEntity("expenseentryentity");
                if (expItems.size() > 0) {
                    this.getModel().setValue("entrycostdept", dept, 0);
                }
            }
        }
    }

    private Long getFilterTypeId(String type) {
        // Company and org use their "id" field and applier its primary key; a missing value or any
        // other type yields 0.
        if(org.apache.commons.lang.StringUtils.equals("company", type) || org.apache.commons.lang.StringUtils.equals("org", type)) {
            DynamicObject typeObject = (DynamicObject) this.getModel().getValue(type);
            return typeObject == null ? 0L : typeObject.getLong("id");
        } else if(org.apache.commons.lang.StringUtils.equals("applier", type)) {
            DynamicObject typeObject = (DynamicObject) this.getModel().getValue(type);
            return typeObject == null ? Long.valueOf(0L) : (Long) typeObject.getPkValue();
        }
        return 0L;
    }

}
