/*
 * Provides the dialog for switching a bill's applier and department, and returns the applier,
 * department, company, position and phone to the parent form. On creation it copies each field
 * whose name the parent model also has. The applier picker is limited by org-based permission
 * filters and by unfrozen departments, and its pick comes back through closedCallBack, which fills
 * phone, position and department. Edits to applier or org make propertyChanged refresh the
 * dependent fields. OK validates the applier, base currency and default payee currency, may ask
 * for confirmation, and then clickOk returns the map to the parent, notifies the parent view and
 * closes.
 */
package kd.fi.er.formplugin.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.UserEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.ChangeMainOrgUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripReimOpenTypeUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * 切换申请人、所属部门弹出框，将申请人、公司、部门、岗位、联系方式返回给父页面
 * </p>
 */
public class ChangeApplier extends AbstractFormPlugin {

    public static final String BTN_OK = "btnok";
    public static final String BTN_CANCLE = "btncancel";
    /**
     * Callback ids for the confirmation boxes that click shows; confirmCallBack matches on them
     * and calls clickOk only when the box returns Yes.
     */
    public static final String SWITCH_MAIN_ORG = "switchmainorg";
    public static final String SWITCH_TRIP_TYPE = "switchtriptype";

    private static Logger logger = Logger.getLogger(ChangeApplier.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_CANCLE);
        // The picker listener is attached during registration, so it is in place before the user
        // can open the applier picker.
        initF7();
    }

    /**
     * Sets up the applier picker to include all subordinate orgs. The filter is built inside the
     * listener each time the picker opens, so it uses the org, formid and isloan values the model
     * holds at that moment rather than at registration.
     */
    public void initF7() {
        UserEdit applierF7 = this.getControl("applier");
        applierF7.setIsIncludeAllSub(true);
        applierF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            ListShowParameter listShowParameter =
                    (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // 只显示业务所在组织下的申请人名录
            DynamicObject dept = this.getModel().getDataEntity(true).getDynamicObject("org");
            Long deptId;
            if (dept != null) {
                deptId = (Long) dept.getPkValue();
            } else {
                // With no org selected, 0 is passed to the filter helper as the org id.
                deptId = 0L;
            }
            String billtype = (String) this.getModel().getValue("formid");
            boolean isloan = (boolean) this.getModel().getValue("isloan");

            // 当是预申请单拉单时，只取借款维护的权限
            if (isloan && ErEntityTypeUtils.isTripReqBill(billtype)) {
                billtype = "er_loanbill";
            }
            QFilter qFilterApplierF7 =
                    CoreBaseBillServiceHelper.getApplierSelectFilterByCurOrgId(deptId, billtype);

            // 由于权限问题，对申请人能够选择的人做以下过滤
            if (qFilterApplierF7 != null) {
                listShowParameter.getListFilterParameter().getQFilters().add(qFilterApplierF7);

                // Looks through the nested filters for one whose property list, printed as text,
                // contains "id"; the loop does not break, so when several match the last one is
                // kept.
                List<QFilter.QFilterNest> nests = qFilterApplierF7.getNests(true);
                if (nests.size() != 0) {
                    QFilter idFilter = null;
                    for (QFilter.QFilterNest nest : nests) {
                        if (Arrays.toString(nest.getFilter().getProperties()).contains("id")) {
                            idFilter = nest.getFilter();
                        }
                    }
                    if (idFilter != null) {
                        // The matched filter's value is cast to a set of user ids.
                        Set<Long> applierIds = (Set<Long>) idFilter.getValue();

                        // Loads those users and adds a filter that keeps only rows in their
                        // departments. For example, users 1 and 2 with department entries 10 and
                        // 10, 20 give "entryentity.dpt in [10, 20]", since distinct drops the
                        // repeated 10.
                        listShowParameter.getListFilterParameter().getQFilters()
                                .add(new QFilter("entryentity.dpt", "in", BusinessDataServiceHelper
                                        .loadFromCache("bos_user",
                                                new QFilter[] {new QFilter("id", "in", applierIds)})
                                        .values().stream().flatMap(
                                                e -> e.getDynamicObjectCollection("entryentity")
                                                        .stream())
                                        .map(r -> ErCommonUtils.getPk(r.get("dpt"))).distinct()
                                        .toArray()));
                    }
                }

            }
            // 过滤掉冻结部门下的人员
            QFilter freezeFilter = new QFilter("entryentity.orgstructure.isfreeze", "=", false);
            // The freeze filter is set as the list's main filter, while the permission filters
            // above are added to the QFilters list.
            listShowParameter.getListFilterParameter().setFilter(freezeFilter);
            // The callback id routes the row picked in the list back to closedCallBack in this
            // plugin.
            listShowParameter
                    .setCloseCallBack(new CloseCallBack(this, "er_changeapplier"));
            listShowParameter.setCustomParam("ismergerows", false);
        });
    }

    /**
     * Does nothing when the dialog has no parent view. Otherwise, for each property of this dialog
     * that the parent model also defines by name, it copies the parent's value through
     * ErCommonUtils.getObjectValue, so the dialog opens showing the bill's current applier, org
     * and other shared fields.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        IDataModel parentModel = parentView.getModel();
        IDataModel model = this.getModel();
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String propName = property.getName();
            // Logs at info level once per property, even when the parent lacks that property.
            logger.info(
                    "当前prop" + propName + " " + "父页面属性" + parentModel.getProperty(propName));
            if (parentModel.getProperty(propName) != null) {
                model.setValue(propName,
                        ErCommonUtils.getObjectValue(parentModel.getValue(propName)));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is read.
        ChangeData[] valueSet = e.getChangeSet();
        Object newValue = valueSet[0].getNewValue();
        String propName = e.getProperty().getName();
        IDataModel model = this.getModel();
        switch (propName) {
            case "applier":
                DynamicObject applier = (DynamicObject) newValue;
                // Clearing the applier shows an error and leaves org, position and phone as they
                // were.
                if (applier == null) {
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("请选择申请人。",
                                    "ChangeApplier_0", "fi-er-formplugin", new Object[0]));
                    break;
                }
                Long applierid = (Long) applier.getPkValue();
                // The user map supplies the default org, position text and phone, and all three
                // are written back into the dialog.
                Map<String, Object> userInfo = CommonServiceHelper.getUserMap(applierid);
                String tel = (String) userInfo.get("tel");
                model.setValue("org", userInfo.get("org"));
                model.setValue("applierpositionstr", userInfo.get("applierpositionstr"));
                model.setValue("tel", tel);
                break;

            case "org":
                DynamicObject selectedDept = (DynamicObject) newValue;
                // A missing department, or one whose key is 0, stops the change with an exception.
                if (selectedDept == null
                        || ((Long) selectedDept.getPkValue()).longValue() == 0L) {
                    throw new KDBizException(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                            "ChangeApplier_1", "fi-er-formplugin", new Object[0]));
                }
                // The company is derived from the department, and a null or 0 result is rejected
                // with the same message as a missing department.
                Long companyId =
                        CoreBaseBillServiceHelper.initCompanyByDept((Long) selectedDept.getPkValue());
                if (companyId == null || companyId.longValue() == 0L) {
                    throw new KDBizException(ResManager.loadKDString("申请人公司为空，请联系管理员设置。",
                            "ChangeApplier_1", "fi-er-formplugin", new Object[0]));
                }
                // An applier is expected to be set already when the org changes.
                Long userId = (Long) ((DynamicObject) model.getValue("applier")).getPkValue();
                DynamicObject user = CommonServiceHelper.getUser(userId);
                DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
                // Takes the position from the applier's department entry that matches the selected
                // department. If several entries match, the last one wins; if none match, the
                // position is left unchanged.
                for (DynamicObject userEntry : userEntrys) {
                    DynamicObject dept = userEntry.getDynamicObject("dpt");
                    Object pkValue = dept.getPkValue();
                    if (Objects.equals(selectedDept.getPkValue(), pkValue)) {
                        model.setValue("applierpositionstr", userEntry.getString("position"));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only the OK button is acted on here; any other key reaches the default branch and nothing
     * happens.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_OK:
                DynamicObject applier = (DynamicObject) this.getModel().getValue("applier");
                if (applier == null) {
                    this.getView()
                            .showErrorNotification(ResManager.loadKDString("请选择申请人。",
                                    "ChangeApplier_0", "fi-er-formplugin", new Object[0]));
                    break;
                }
                DynamicObject org = (DynamicObject) this.getModel().getValue("org");
                // The company is resolved from the chosen department before the early return, but
                // only the later checks use it.
                Long companyId =
                        CoreBaseBillServiceHelper.initCompanyByDept((Long) org.getPkValue());

                String confirmMessage;
                String billtype = (String) this.getModel().getValue("formid");
                // 这两类单据切换申请人后不弹出确认框，直接返回
                if (ErEntityTypeUtils.isReimCtlApplyBill(billtype)
                        || ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
                    // For these bill types the data goes back to the parent at once, without the
                    // currency and payee checks and without a confirmation box.
                    this.clickOk();
                    return;
                }
                // The base currency is looked up from the department's company and its accounting
                // org; without one, OK is refused.
                Long costCompany = CoreBaseBillServiceHelper.getAccountOrgId(true,(Long) org.getPkValue());
                DynamicObject currency =
                        BaseCurrencyServiceHelper.getBaseCurrencyObject(companyId,costCompany);
                if (currency == null) {
                    throw new KDBizException(ResManager.loadKDString("请联系管理员设置本位币。",
                            "ChangeApplier_3", "fi-er-formplugin", new Object[0]));
                }
                // This is the default confirmation text; a blank text later means the data is
                // returned without asking.
                confirmMessage = ChangeMainOrgUtil.confirmMessage(this.getModel(), this.getView());
                MessageBoxOptions messageBoxOptions = MessageBoxOptions.OKCancel;
                String key_m = SWITCH_MAIN_ORG;
                // 启用该系统参数时，校验申请人默认收款信息已维护币别
                IFormView pView = this.getView().getParentView();
                String isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(companyId);
                // The payee-currency check runs only when a parent view exists, the company's
                // parameter equals "1", and the parent is one of the listed bill types. It throws
                // only when a default account exists and has no currency; an applier with no
                // default account passes.
                if (pView != null && "1".equals(isgetaccountcurrency)
                        && (ErEntityTypeUtils.isDailyLoanBill(pView.getEntityId())
                                || ErEntityTypeUtils.isDailyReimburseBill(pView.getEntityId())
                                || ErEntityTypeUtils.isTripReimburseBill(pView.getEntityId())
                                || ErEntityTypeUtils.isTripReqBill(pView.getEntityId())
                                || "er_tripreimbill_grid".equals(pView.getEntityId()))) {
                    DynamicObject payer = PayeeServiceHelper
                            .getDefaultAccount((Long) applier.getPkValue());
                    if (payer != null) {
                        if (payer.get("currency") == null) {
                            throw new KDBizException(ResManager.loadKDString("请先维护申请人默认收款信息的币别。",
                                    "ChangeApplier_5", "fi-er-formplugin", new Object[0]));
                        }
                    }
                }

                // For trip reimbursement parents, it checks whether the old and new companies use
                // the same reimbursement layout. If they differ, the message and callback id are
                // replaced so the user is warned that the bill will be reopened in a new view.
                if (pView != null
                        && ErEntityTypeUtils.isTripReimburseBill(pView.getEntityId())) {
                    Long oldCompanyId = ErCommonUtils.getPk(pView.getModel().getValue("company"));
                    Long userId = (Long) ((DynamicObject) this.getModel().getValue("applier"))
                            .getPkValue();
                    boolean isSameType = TripReimOpenTypeUtils.isSameType(pView, userId,
                            oldCompanyId, companyId);
                    if (!isSameType) {
                        confirmMessage = ResManager.loadKDString(
                                "切换申请人后，申请人公司的差旅报销单填单界面与当前界面不同，系统将退出当前界面，打开新界面。",
                                "ChangeApplier_4", "fi-er-formplugin", new Object[0]);
                        key_m = SWITCH_TRIP_TYPE;
                    }
                }

                // The OK/Cancel box carries key_m as its callback id, so confirmCallBack knows
                // which message the user answered.
                if (StringUtils.isNotBlank(confirmMessage)) {
                    this.getView().showConfirm(confirmMessage, messageBoxOptions,
                            new ConfirmCallBackListener(key_m, this));
                } else {
                    this.clickOk();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both callback ids lead to the same action: a Yes result calls clickOk, and any other result
     * leaves the dialog open with its values.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (SWITCH_MAIN_ORG.equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                this.clickOk();
            }

        } else if (SWITCH_TRIP_TYPE.equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                this.clickOk();
            }

        }
    }

    /**
     * Builds the return map with the keys newOrgNumber, deptId, consignorId, newCompanyId,
     * newPositionStr and newtel from the dialog's current values. The company is derived again
     * from the department rather than taken from earlier steps.
     */
    private void clickOk() {
        IDataModel model = this.getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        String positionStr = model.getValue("applierpositionstr").toString();
        Long companyId = CoreBaseBillServiceHelper.initCompanyByDept((Long) org.getPkValue());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("newOrgNumber", org.get("number"));
        String billtype = (String) this.getModel().getValue("formid");
        // 日常用车单不取核算组织
        if (!ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
            CoreBaseBillServiceHelper.getAccountOrgId(true,(Long) org.getPkValue());
        }
        map.put("deptId", org.get("id"));
        map.put("consignorId", applier.getPkValue());
        // 申请人，申请人公司，岗位，联系方式作为返回参数
        map.put("newCompanyId", companyId);
        map.put("newPositionStr", positionStr);
        map.put("newtel", model.getValue("tel"));
        // The map is handed to the parent first, then sendFormAction pushes the pending actions to
        // the parent view, and only then is the dialog closed.
        getView().returnDataToParent(map);
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    /**
     * Takes the user chosen in the applier picker. A null or empty selection leaves the model
     * untouched, and only the first selected row is used.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        IDataModel model = this.getModel();
        if (null == e.getReturnData()) {
            return;
        }
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
        if (returnData.size() < 1) {
            return;
        }
        ListSelectedRow selectedRow = returnData.get(0);
        Long userId = (Long) selectedRow.getPrimaryKeyValue();
        model.setValue("applier", userId);

        Long entryPkValue = (Long) selectedRow.getEntryPrimaryKeyValue();

        DynamicObject user = CommonServiceHelper.getUser(userId);
        // The phone comes from the user's "phone" field here, while propertyChanged takes "tel"
        // from the user map.
        String tel = (String) user.get("phone");
        model.setValue("tel", tel);
        DynamicObjectCollection deptEntrys = user.getDynamicObjectCollection("entryentity");
        DynamicObject deptEntry = null;
        // When the picked row has no entry key, any entry not flagged as part-time is used, and
        // findAny does not promise the first one. Otherwise the entry whose key equals the picked
        // entry key is used.
        if (entryPkValue == null) {
            deptEntry = deptEntrys.stream().filter(deptE -> !deptE.getBoolean("ispartjob"))
                    .findAny().orElse(null);
        } else {
            deptEntry =
                    deptEntrys.stream().filter(deptE -> Objects.equals(entryPkValue, deptE.getPkValue()))
                            .findAny().orElse(null);
        }
        // If no department entry is found, position and org keep their previous values.
        if (deptEntry != null) {
            model.setValue("applierpositionstr", deptEntry.getString("position"));
            model.setValue("org", ErCommonUtils.getPk(deptEntry.getDynamicObject("dpt")));
        }
    }

}
