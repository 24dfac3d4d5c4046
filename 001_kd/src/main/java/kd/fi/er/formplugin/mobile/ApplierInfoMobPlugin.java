/*
 * Runs a mobile sub-form where the user picks a new applier for a bill, together with the
 * applier's department, company, position and phone, and hands those values back to the parent
 * bill view. When the form opens, it copies the current values from the parent view's model.
 * Opening the applier picker shows either the platform's default selector form or a floating
 * custom list; which one depends on a range setting of the current user's company. Both pickers
 * report back through closedCallBack, which writes the result into the model. The save button runs
 * checks and may show a confirm box, and clickOk returns the value map to the parent and closes.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.MobileListShowParameter;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;
import kd.fi.er.business.utils.ChangeMainOrgUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripReimOpenTypeUtils;

import org.apache.commons.lang3.StringUtils;

public class ApplierInfoMobPlugin extends AbstractMobBillPlugIn implements RowClickEventListener, BeforeF7SelectListener {

    /**
     * Custom-param key that carries the bill type to either selector form.
     */
    private static String BILLTYPE = "billtype";

    /**
     * Custom-param key that carries the current applier's id to the custom selector list.
     */
    private static String APPLIER_ID = "applierId";
    /**
     * Callback id of the main-org change confirm; confirmCallBack goes on to clickOk only when the
     * answer is Yes.
     */
    public static final String SWITCH_MAIN_ORG = "switchmainorg";
    /**
     * Callback id of the trip-layout notice; that box has only an OK button, so confirmCallBack
     * goes on to clickOk whatever the result.
     */
    public static final String SWITCH_TRIP_TYPE = "switchtriptype";

    /**
     * Callback id compared case-insensitively in confirmCallBack; any answer other than Yes closes
     * both the parent view and this view.
     */
    private static String CHANGEAPPLIER = "changeapplier";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The save button is routed to click, and the applier field's F7 is intercepted so
        // beforeF7Select can choose which selector to open.
        addClickListeners("btn_save");
        BasedataEdit userEdit = getView().getControl("applier");
        userEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent paramBeforeF7SelectEvent) {
        // The company of the logged-in user, not of the applier shown on the form, decides which
        // selector opens.
        Long curUserId = CommonServiceHelper.getCurrentUserID();
        Long curCompanyId = CommonServiceHelper.getCompanyIdByUserId(curUserId);
        // 根据当前用户所属公司的申请范围参数，判断调用模态界面还是自定义List界面
        String billtype = (String) this.getModel().getValue("formid");
        // A trip request bill with isloan set is passed to the selector as a loan bill; for
        // example, formid er_tripreqbill with isloan true yields billtype er_loanbill.
        if (billtype.equals("er_tripreqbill")) {
            boolean isloan = (boolean) this.getModel().getValue("isloan");
            if (isloan) {
                billtype = "er_loanbill";
            }
        }
        if (CoreBaseBillServiceHelper.isDefaultApplierSelectRangeType(curCompanyId)) {
            // 调用默认界面
            toDefaultUserSelectView(paramBeforeF7SelectEvent, billtype);
        } else {
            // 自定义界面
            paramBeforeF7SelectEvent.setCancel(true);
            toUserSelectList(billtype);
        }
    }

    /**
     * Reuses the platform's F7 show parameter but swaps its form for er_switchapplier_mb; the
     * callback id equals that form id, which closedCallBack checks.
     */
    private void toDefaultUserSelectView(BeforeF7SelectEvent paramBeforeF7SelectEvent, String billtype) {
        FormShowParameter userShow = paramBeforeF7SelectEvent.getFormShowParameter();
        userShow.setCloseCallBack(new CloseCallBack(this, "er_switchapplier_mb"));
        userShow.setCaption(ResManager.loadKDString("选择人员及部门", "ApplierInfoMobPlugin_0", "fi-er-formplugin", new Object[0]));
        userShow.setCustomParam(BILLTYPE, billtype);
        userShow.setFormId("er_switchapplier_mb");
    }

    /**
     * Opens the generic mobile list over er_applier_select_mb as a floating F7, with its own close
     * callback that closedCallBack also handles.
     */
    private void toUserSelectList(String billtype) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setFormId("bos_moblist");
        showParameter.setBillFormId("er_applier_select_mb");
        showParameter.setHasRight(true);
        showParameter.setF7Style(2);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCloseCallBack(new CloseCallBack(this, "er_applier_select_mb"));

        Object applier = getModel().getValue("applier");
        // When no applier or department is set, 0 is sent as its id, so the map always holds a
        // Long.
        Long applierId = applier == null ? 0L : (Long) ((DynamicObject) applier).getPkValue();

        Map<String, Object> customParam = new HashMap<>();

        DynamicObject dept = getModel().getDataEntity(true).getDynamicObject("org");
        Long deptId = dept == null ? 0L : (Long) dept.getPkValue();
        
        customParam.put(APPLIER_ID, applierId);
        customParam.put(BILLTYPE, billtype);
        customParam.put("org", deptId);
        
        // The flag is put into the page cache in afterCreateNewData when the parent was opened
        // with mscantype; it is forwarded only as a presence marker.
        if(!StringUtils.isEmpty(getPageCache().get("mscantype"))) {
            customParam.put("mscantype", "mscantype");
        }
        
        showParameter.setCustomParams(customParam);

        this.getView().showForm(showParameter);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The parent view is read without a null check, so this form expects to be opened from a
        // parent bill view.
        IDataModel model = this.getModel();
        IFormView pview = this.getView().getParentView();
        IDataModel pModel = pview.getModel();
        // 人员
        DynamicObject applier = (DynamicObject) pModel.getValue("applier");
        DynamicObject company = (DynamicObject) pModel.getValue("company");
        DynamicObject dept = (DynamicObject) pModel.getValue("org");

        // Primary keys are written rather than the objects, so the model loads its own copies of
        // the base data.
        model.setValue("applier", applier == null ? null : applier.getPkValue());
        model.setValue("applierpositionstr", pModel.getValue("applierpositionstr"));
        model.setValue("org", dept == null ? null : dept.getPkValue());
        model.setValue("company", company == null ? null : company.getPkValue());
        model.setValue("tel", pModel.getValue("tel"));

        // 申请人部门
        DynamicObject orgObj = (DynamicObject) model.getValue("org");
        String orgName = "";
        if (orgObj != null) {
            orgName = orgObj.getString("name");
        }
        Label orgLabel = this.getView().getControl("label_orgname");
        if (orgLabel != null) {
            orgLabel.setText(orgName);
        }
        //扫码查询对象
        String mscanType=(String)pview.getFormShowParameter().getCustomParam("mscantype");
        if(!StringUtils.isEmpty(mscanType)) {
            getPageCache().put("mscantype", "mscantype");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // 清除界面数据改变的标识
        this.getModel().setDataChanged(false);
        switch (key) {
            case "btn_save":
                // Here the bill type is the parent's entity id, unlike beforeF7Select, which reads
                // the formid field.
                String billtype = this.getView().getParentView().getEntityId();
                // A blank message means the main-org change needs no confirmation.
                String confirmMessage = ChangeMainOrgUtil.confirmMessage(getModel(), getView());
                MessageBoxOptions messageBoxOptions = MessageBoxOptions.OKCancel;
                String comfirmKey = SWITCH_MAIN_ORG;
                // For reim-ctl bills the main-org confirm is shown here and clickOk runs from its
                // callback; other bills show it after the checks below.
                if (ErEntityTypeUtils.isReimCtlApplyBill(billtype) && StringUtils.isNotBlank(confirmMessage)) {
                    this.getView().showConfirm(confirmMessage, messageBoxOptions,
                            new ConfirmCallBackListener(comfirmKey, this));
                } else if (ErEntityTypeUtils.isReimCtlApplyBill(billtype)) {
                    this.clickOk();
                } else {
                    IFormView pView = this.getView().getParentView();
                    DynamicObject applier = (DynamicObject) this.getModel().getValue("applier");
                    // The value "1" turns on the currency check; when no company is set it stays
                    // "0" and the check is skipped.
                    String isgetaccountcurrency = "0";
                    if (this.getModel().getValue("company") != null) {
                        Long companyId = (Long) ((DynamicObject) this.getModel().getValue("company")).getPkValue();
                        isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(companyId);
                    }
                    if (pView != null && "1".equals(isgetaccountcurrency)) {
                        // 控制切换人员后一定要维护申请人的币别
                        if (ErEntityTypeUtils.isDailyLoanBill(pView.getEntityId())
                                || ErEntityTypeUtils.isDailyReimburseBill(pView.getEntityId())
                                || ErEntityTypeUtils.isTripReimburseBill(pView.getEntityId())
                                || ErEntityTypeUtils.isTripReqBill(pView.getEntityId())
                                || "er_tripreimbill_grid".equals(pView.getEntityId())) {
                            // The save is blocked only when a default account exists and has no
                            // currency; an applier with no default account passes. The exception
                            // leaves this view open.
                            DynamicObject payer = PayeeServiceHelper.getDefaultAccount((Long) applier.getPkValue());
                            if (payer != null && payer.get("currency") == null) {
                                throw new KDBizException(ResManager.loadKDString("请先维护申请人默认收款信息的币别。",
                                        "ApplierInfoMobPlugin_3", "fi-er-formplugin",
                                        new Object[0]));
                            }
                        }
                    }
                    // For trip reimbursements, the form layout for the old company (from the
                    // parent) is compared with the layout for the new company. If they differ, the
                    // main-org message is replaced by an OK-only notice under the trip-type key.
                    if (pView != null && ErEntityTypeUtils.isTripReimburseBill(pView.getEntityId())) {
                        // 控制切换人员后申请人类型不一致时，提醒重开界面
                        Long oldCompanyId = ErCommonUtils.getPk(pView.getModel().getValue("company"));
                        Long newCompanyId = ErCommonUtils.getPk(getModel().getValue("company"));
                        Long userId = (Long) ((DynamicObject) getModel().getValue("applier")).getPkValue();
                        if (!TripReimOpenTypeUtils.isSameType(pView, userId, oldCompanyId, newCompanyId)) {
                            confirmMessage = ResManager.loadKDString("切换申请人后，申请人公司的差旅报销单填单界面与当前界面不同，系统将退出当前界面，打开新界面。",
                                    "ApplierInfoMobPlugin_2", "fi-er-formplugin", new Object[0]);
                            messageBoxOptions = MessageBoxOptions.OK;
                            comfirmKey = SWITCH_TRIP_TYPE;
                        }
                    }
                    // Without a message, the values are returned at once.
                    if (StringUtils.isNotBlank(confirmMessage)) {
                        this.getView().showConfirm(confirmMessage, messageBoxOptions,
                                new ConfirmCallBackListener(comfirmKey, this));
                    } else {
                        this.clickOk();
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Cancelling the main-org confirm leaves this view open with the new applier still unsaved
        // to the parent.
        if (SWITCH_MAIN_ORG.equals(event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            clickOk();
        } else if (SWITCH_TRIP_TYPE.equals(event.getCallBackId())) {
            clickOk();
        }

        if (CHANGEAPPLIER.equalsIgnoreCase(event.getCallBackId()) && event.getResult() != MessageBoxResult.Yes) {
            IFormView pview = this.getView().getParentView();
            // 将父界面模型标记为未更改，关闭时不再弹确认
            pview.getModel().setDataChanged(false);
            pview.close();
            this.getView().close();
        }
    }

    /**
     * A true result from the trial control stops the return and leaves the view open. The company
     * must be set here, since its id is read directly.
     */
    private void clickOk() {
        Boolean isTrialorg = TrialOrgServiceHelper.trialControl(
                TrialOrgServiceHelper.getFunction(this.getView().getParentView()), null,
                this.getModel().getDataEntity(true).getDynamicObject("company").getLong("id"), this.getView());
        if (isTrialorg) {
            return;
        }
        // The keys match the parent's field names; the values are the base data objects held by
        // this model.
        Map<String, Object> paramMap = new HashMap<>();
        IDataModel model = this.getModel();
        paramMap.put("applier", model.getValue("applier"));
        paramMap.put("applierpositionstr", model.getValue("applierpositionstr"));
        paramMap.put("tel", model.getValue("tel"));
        paramMap.put("company", model.getValue("company"));
        paramMap.put("org", model.getValue("org"));
        this.getView().returnDataToParent(paramMap);
        this.getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 选择界面返回
        if ("er_switchapplier_mb".equals(actionId) || StringUtils.equals("er_applier_select_mb", actionId)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (returnData != null) {
                Object applier = returnData.get("applier");
                Object dept = returnData.get("dept");
                Object company = returnData.get("company");
                // A missing department or company aborts before any field is written, so the model
                // keeps its previous values.
                if (dept == null || company == null) {
                    throw new KDBizException(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                            "ApplierInfoMobPlugin_1", "fi-er-formplugin", new Object[0]));
                }
                Object position = returnData.get("position");
                // 修正申请人、部门、公司
                getModel().setValue("applier", applier);
                getModel().setValue("org", dept);
                getModel().setValue("company", company);
                getModel().setValue("applierpositionstr", position);
            }
            // 数据改变后，刷新界面
            this.getView().updateView();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = getModel();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change row is read, which holds the new value for a single-field edit.
        Object propValue = valueSet[0].getNewValue();
        String propName = e.getProperty().getName();
        switch (propName) {
            case "applier":
                DynamicObject applier = ((DynamicObject) propValue);
                Long applierid = (Long) applier.getPkValue();
                // 人员切换，部门、公司一起切换。
                Map<String, Object> userInfo = CommonServiceHelper.getUserMap(applierid);
                DynamicObject dpt = (DynamicObject) userInfo.get("org");
                // A user without a department shows a notification and returns early, leaving the
                // previous department, company, position and phone in place.
                if (null == dpt) {
                    this.getView().showErrorNotification(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                            "ApplierInfoMobPlugin_1", "fi-er-formplugin", new Object[0]));
                    return;
                }
                Long deptId = dpt.getLong("id");
                model.setValue("org", deptId);

                // The company is derived from the new department, and the cost department is set
                // to that same department.
                Long companyId = CoreBaseBillServiceHelper.initCompanyByDept(deptId);
                model.setValue("company", companyId);
                model.setValue("costdept", deptId);
                // 职位
                String position = (String) userInfo.get("applierpositionstr");
                model.setValue("applierpositionstr", position);
                model.setValue("tel", userInfo.get("tel"));
                break;
        }
    }
}
