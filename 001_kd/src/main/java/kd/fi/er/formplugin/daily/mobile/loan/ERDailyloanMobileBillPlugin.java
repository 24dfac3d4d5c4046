/*
 * Drives the mobile loan bill form: it fills defaults on a new bill, works out whether the bill
 * was pushed down from another bill, and stops actions the mobile client can't carry out.
 * afterBindData stores the pushed-down flag in the page cache, and beforeDoOperation reads it back
 * when an expense row is deleted. A confirm dialog sends control to confirmCallBack, which starts
 * the delete again with an option set, so the second pass skips the check. afterBindData also
 * writes this page's id into the parent page's cache, and the approval tab plugin reads it there
 * to reach this view for printing.
 */
package kd.fi.er.formplugin.daily.mobile.loan;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;
import kd.fi.er.formplugin.daily.web.util.TempEncashAmountUtils;

import org.apache.commons.lang3.StringUtils;

public class ERDailyloanMobileBillPlugin extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {

    private static final Logger logger = Logger.getLogger(ERDailyloanMobileBillPlugin.class.getName());
    /**
     * Page-cache key under which afterBindData stores "true" or "false" for whether any expense
     * row came from a source bill.
     */
    private static final String isDownBill1Flag = "isDownBill1Flag";
    /**
     * Serves as both the confirm callback id and the operation-option variable name, so the
     * confirmed second delete can be told apart from the first.
     */
    private static final String deleteExpenseEntry = "deleteExpenseEntry";

    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two toolbar items get click listeners, so beforeClick only checks the
        // reimburse buttons.
        this.addClickListeners(new String[]{"bar_toreimburse", "bar_topubreimburse"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Save and submit are hidden on a new bill, and the repayment date is filled from the
        // current model at once.
        getView().setVisible(false, "btn_save", "btn_submit");
        refreshRepaymentDate();


        // The multi-reimburser default is set only if the form has that field, and it takes the
        // first personal-setting row of the current user, or false when there is none.
        if (this.getModel().getProperty("ismultireimburser") != null) {
            DynamicObject[] personalSettingInfos = CommonServiceHelper.getTripPersonalSetting(Long.parseLong(RequestContext.get().getUserId()));
            boolean ismultireimburser = false;
            if (personalSettingInfos != null && personalSettingInfos.length > 0) {
                ismultireimburser = personalSettingInfos[0].getBoolean("ismultireimburser");
            }
            this.getModel().setValue("ismultireimburser", ismultireimburser);
        }
    }


    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // 隐藏掉填单人
        CommonViewControlUtil.initViewUserInfo(this.getModel(), this.getView());
        // 设置移动端单据状态显示颜色
        CoreBaseBillServiceHelper.setFromStatus(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        if ("currency".equals(propName)) {
            // A currency change reapplies the page rules and then recomputes the amounts for the
            // new currency.
            CommonViewControlUtil.expensePageRules(this.getModel(), this.getView());
            CommonViewControlUtil.setExpenseAmount(this.getModel(), this.getView());
        } else if ("bizdate".equals(propName)) {
            // 计算还款截止日期
            refreshRepaymentDate();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        CommonViewControlUtil.expensePageRules(this.getModel(), this.getView());
        // Runs for every bind; the parent-cache write below is what later lets the approval tab's
        // print menu find this bill view.
        IFormView view = getView();
        // 将单据页面的pageId放入父界面缓存，供审批详情页面获取
        if (view.getParentView() != null) {
            String billPageId = view.getPageId();
            IPageCache parentPageCache = view.getParentView().getService(IPageCache.class);
            parentPageCache.put("billPageId", billPageId);
            logger.info("pageId:" + billPageId + ",view :" + view.getEntityId());
        }

        // 这两类单据不需要判断下推标志
        if (view.getEntityId().equals("er_prepaybill") || view.getEntityId().equals("er_applypaybill")) {
            return;
        }
        // The flag becomes true if any row has a source bill id that is neither empty nor "0", and
        // the add-row button is then hidden; the loop runs over all rows without stopping early.
        Boolean isDownBill = Boolean.FALSE;
        int rowCount = getModel().getEntryRowCount("expenseentryentity");
        if (rowCount > 0) {
            // 只要分录中有一行是下推，则设置是下推标志为true
            DynamicObjectCollection expenseEntryColl = getModel().getEntryEntity("expenseentryentity");
            for (int i = 0; i < rowCount; i++) {
                DynamicObject expenseEntry = expenseEntryColl.get(i);
                String sourceBillId = expenseEntry.getString("sourcebillid");
                if (!sourceBillId.isEmpty() && !"0".equals(sourceBillId)) {
                    isDownBill = Boolean.TRUE;
                    getView().setVisible(false, "btn_expense_add");
                }
            }
        }
        // 保存是否是下推标志到缓存
        getPageCache().put(isDownBill1Flag, String.valueOf(isDownBill));

        // 获取单据的状态
        String billStatus = (String) getModel().getValue("billstatus");
        if (isDownBill && StringUtils.equals("A", billStatus)) {
            // 下推的单据默认不能填写申请获补助人，填单人
            CommonViewControlUtil.initViewUserInfo(this.getModel(), this.getView());
        }
        // 如果还款截止日期为空,进行初始化
        if (getModel().getValue("repaymentdate") == null && isDownBill) {
            refreshRepaymentDate();
        }
        // Only data produced by a push runs this block: when the company's accounting-currency
        // parameter is "1" it sets iscurrency, then it refreshes the local-currency receivable and
        // write-off totals.
        if (getModel().getDataEntity().getDataEntityState().isPushChanged()) {
            String isgetaccountcurrency = "0";
            if (getModel().getValue("company") != null)
                isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) this.getModel().getValue("company")).getPkValue());

            // 单据绑定数据时(主要是单据下推)，取币别值
            if ("1".equals(isgetaccountcurrency))
                getModel().setValue("iscurrency", true);

            // 刷新应收合计（本位币）
            TempEncashAmountUtils.loan_refreshReceiveAmount(getModel());
            // 刷新核销金额(本位币)
            TempEncashAmountUtils.loan_getEncashedAmount(getModel());
        }
    }

    /**
     * 设置还款截止日期
     */
    private void refreshRepaymentDate() {
        // Recomputed from the whole model, so it runs on new data, on every bizdate change, and on
        // pushed bills that have no date.
        this.getModel().setValue("repaymentdate", CoreBaseBillServiceHelper.computeRepaymentDate(this.getModel()));
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "bar_toreimburse":
            case "bar_topubreimburse": {
                // Rows with no currency count as 0, so a bill with currencies 1, 1 and 2 gives {1,
                // 2} and is blocked, and a bill with currency 1 and one blank row gives {1, 0} and
                // is also blocked.
                DynamicObjectCollection billExpeEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                if (billExpeEntry != null && billExpeEntry.size() > 0) {
                    Set<Long> currencyIdSet = billExpeEntry.stream().map(v -> v.getDynamicObject("entrycurrency") != null ? ((Long) v.getDynamicObject("entrycurrency").getPkValue()).longValue() : 0L).collect(Collectors.toSet());
                    if (currencyIdSet != null && currencyIdSet.size() > 1) {
                        getView().showErrorNotification(ResManager.loadKDString("借款单存在多个币别，移动端不支持多币种报销，请前往pc端报销", "ERDailyloanMobileBillPlugin_0", "fi-er-formplugin"));
                        evt.setCancel(true);
                        return;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "deleteexpeentry": {
                RefObject<String> afterConfirm = new RefObject<String>();
                OperateOption operateOption = ((DeleteEntry) args.getSource()).getOption();
                // On the first click the option is missing, so the pushed-bill check runs; on the
                // re-invoke from confirmCallBack it is present and the delete goes ahead.
                boolean gotOption = operateOption.tryGetVariableValue(deleteExpenseEntry, afterConfirm);
                if (!gotOption) {
                    // 是否是下推
                    String isDownBill = getPageCache().get(isDownBill1Flag);
                    // A missing cache value is blank, so bills without a stored flag delete with
                    // no prompt.
                    if (StringUtils.isNotBlank(isDownBill) && "true".equalsIgnoreCase(isDownBill)) {
                        // 如果是下推，提示询问是否继续删除
                        if (getModel().getEntryRowCount("expenseentryentity") > 1) {
                            getView().showConfirm(ResManager.loadKDString("费用申请下推的借款单，删除分录后不能再新增分录，请确认是否需要删除？", "ERDailyloanMobileBillPlugin_1", "fi-er-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(deleteExpenseEntry));
                        } else {
                            getView().showTipNotification(ResManager.loadKDString("关联生成的借款单最后一条分录不允许删除!", "ERDailyloanMobileBillPlugin_2", "fi-er-formplugin"));
                        }
                        args.setCancel(true);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes on this dialog's callback id re-runs the delete, with the option variable set
        // so that beforeDoOperation lets it through.
        if (deleteExpenseEntry.equalsIgnoreCase(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(deleteExpenseEntry, "true");
            getView().invokeOperation("deleteexpeentry", operateOption);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        IOperationResult result = afterDoOperationEventArgs.getOperationResult();
        IFormView view = getView();
        switch (key) {
            case "submit":
                // 提交成功，关闭父界面
                if (result.isSuccess()) {
                    // Prepay and apply-pay bills stay open after a successful submit, and no list
                    // is shown.
                    if (ErEntityTypeUtils.isPrePayBill(view.getEntityId()) || ErEntityTypeUtils.isApplyPayBill(view.getEntityId())) {
                        return;
                    }

                    IFormView parentView = view.getParentView();
                    if (parentView != null) {
                        parentView.close();
                        // After closing the parent, the action is sent to it so that the close
                        // reaches the client.
                        view.sendFormAction(parentView);
                    }

                    BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
                    // The mobile bill list opens only when the bill was opened for add, submit or
                    // edit, and uses the loan mobile template.
                    if (billShowParameter.getBillStatus().getValue() == BillOperationStatus.ADDNEW.getValue()
                            || billShowParameter.getBillStatus().getValue() == BillOperationStatus.SUBMIT.getValue()
                            || billShowParameter.getBillStatus().getValue() == BillOperationStatus.EDIT.getValue()) {
                        Map<String, Object> paramMap = new HashMap<>(2);
                        paramMap.put("formId", getView().getEntityId());
                        paramMap.put("templateId", "er_dlbill_mobtemplate");
                        ShowPageUtils.showMobileBillList(paramMap, this);
                    }
                }
                break;
            default:
                break;
        }
    }


}
