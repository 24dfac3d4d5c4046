/*
 * Maintains delegated-reimbursement relationships between a consignor and a trustee. New forms
 * show multi-select consignor and trustee fields and are pre-filled with a scope, a start date and
 * an end date. In the full app, the consignor is locked to the current user. Loaded records show
 * the single-select fields instead. On save of a new form, beforeDoOperation turns every consignor
 * × trustee pair into its own er_entrustreimburse object. It rejects the whole batch if any pair
 * already exists, saves the objects itself, cancels the form's own save and closes the view. For
 * an existing record it only refreshes the derived org, date-range and scope-text fields before
 * the normal save runs.
 */
package kd.fi.er.formplugin.web;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

/**
 * description:代报销关系维护
 */
public class EnTrustReimburseEdit extends AbstractBasePlugIn {

    private static Log logger = LogFactory.getLog(EnTrustReimburseEdit.class);
    private static final String MULTRUSTEE = "multrustee";//多个受托人
    private static final String MULCONSIGNOR = "mulconsignor";//多个委托人

    private static final String TRUSTEE = "trustee";//受托人
    private static final String CONSIGNOR = "consignor";//委托人单选

    @Override
    public void afterCreateNewData(EventObject e) {
        // Defaults are filled before the full-app check so the consignor override below is applied
        // on top of a fully populated model.
        fillDefaultValue();
        String appId = getView().getFormShowParameter().getAppId();
        // In the full app, the multi-select consignor is set to the current user alone and
        // disabled, so every relation created here has the current user as consignor.
        if(CommonServiceHelper.isFullApp(appId)) {
            getModel().setValue(MULCONSIGNOR, new Object[] { RequestContext.get().getUserId() });
            getView().setEnable(false, MULCONSIGNOR);
        }
        // New forms use the multi-select fields so one save can create many relations; the
        // single-select fields are only filled per pair during save.
        getView().setVisible(true, MULTRUSTEE, MULCONSIGNOR);
        getView().setVisible(false, TRUSTEE, CONSIGNOR);
    }

    /**
     * Sets the entrusted scope to the seven fixed ids, the start date to the current system time
     * and the end date to the last day of 2099, then returns the same model. On a parse failure
     * the error is only logged, so the start date is set but the end date stays empty.
     */
    protected IDataModel fillDefaultValue() {
        IDataModel model = getModel();
        model.setValue("entrustedscope", new Object[] { 1001, 1002, 1003, 1004, 1005, 1006, 1007 });
        Date currendate = TimeServiceHelper.getCurrentSystemTime();

        String language = ResManager.getLanguage();

        SimpleDateFormat sdf;
        String dateStr = "12-31-2099";
        // The pattern and the literal are chosen as a pair so the parse matches: Chinese locales
        // parse "12-31-2099" with MM-dd-yyyy and others parse "31.12.2099" with dd.MM.yyyy, and
        // both yield the same date.
        if ("zh_CN".equals(language) || "zh_TW".equals(language)) {
            sdf = new SimpleDateFormat("MM-dd-yyyy");
        } else {
            sdf = new SimpleDateFormat("dd.MM.yyyy");
            dateStr = "31.12.2099";
        }
        try {

            model.setValue("startdate", currendate);
            Date endDate =  sdf.parse(dateStr);
            model.setValue("enddate", endDate);

        } catch (ParseException e1) {
            logger.error(e1);
        }
        return model;

    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // A loaded record holds exactly one pair, so only the single-select fields are shown.
        getView().setVisible(false, MULTRUSTEE, MULCONSIGNOR);
        getView().setVisible(true, TRUSTEE, CONSIGNOR);
        String appId = getView().getFormShowParameter().getAppId();
        if(CommonServiceHelper.isFullApp(appId)) {
            setViewStatus();
        }
        // Clearing the changed flag keeps the visibility and status changes above from counting as
        // unsaved edits to the loaded record.
        getModel().setDataChanged(false);
    }

    /**
     * 全局首页打开，委托人不是当前用户，不能编辑，不能修改，不能保存。
     */
    protected void setViewStatus(){
        DynamicObject consigor = (DynamicObject) getModel().getValue(CONSIGNOR);
        if (consigor != null) {
            // The user id from the request context is a string, so the consignor primary key is
            // compared in its string form.
            if (!RequestContext.get().getUserId().equals(consigor.getPkValue().toString())) {
                getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                getView().setVisible(false, "operatepanel", "bar_save");
            } else {
                // The consignor may edit the record but cannot reassign it to another consignor.
                getView().setEnable(false, new String[] { CONSIGNOR });
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only the save operation is intercepted; every other operation passes through untouched.
        if ("save".equals(operateKey)) {
            // check has already shown its notifications, so cancelling here just stops the save.
            if (!check()) {
                args.setCancel(true);
                return;
            }
            OperationStatus status = getView().getFormShowParameter().getStatus();
            IDataModel model = getModel();
            if (OperationStatus.ADDNEW.equals(status)) {
                DynamicObjectCollection mulconsignor = (DynamicObjectCollection) model.getValue(MULCONSIGNOR);
                DynamicObjectCollection multrustee = (DynamicObjectCollection) model.getValue(MULTRUSTEE);

                // If either multi-select field is empty, this block is skipped and the form's own
                // save runs unchanged.
                if (!mulconsignor.isEmpty() && !multrustee.isEmpty()) {
                    List<DynamicObject> addNewList = new ArrayList<>();
                    DynamicObjectCollection value = (DynamicObjectCollection) model.getValue("entrustedscope");
                    // One id is reserved per scope entry per pair and consumed in order by the
                    // counter i across all pairs. For example, 2 consignors × 3 trustees × 7 scope
                    // rows reserve 42 ids.
                    long[] PKids = DBServiceHelper.genLongIds("t_er_entrustreimbursescop",
                            mulconsignor.size() * multrustee.size() * value.size());
                    // qFilter collects an OR of one consignor-and-trustee condition per pair, so a
                    // single query can detect any existing duplicate.
                    QFilter qFilter = null, filter;
                    DynamicObject consignor, trustee;
                    int i = 0;
                    for (int m = 0; m < mulconsignor.size(); m++) {
                        consignor = mulconsignor.get(m);
                        for (int t = 0; t < multrustee.size(); t++) {
                            trustee = multrustee.get(t);
                            // The value at property index 2 of each selected row is taken as the
                            // user id and used as the consignor or trustee id in the filter.
                            Long consignorid = (Long) consignor.get(2);
                            Long trusteeid = (Long) trustee.get(2);
                            // A missing id, or a pair where consignor and trustee are the same,
                            // throws before anything is saved, which aborts the whole batch.
                            if (consignorid == null || trusteeid == null || trusteeid.equals(consignorid)) {
                                throw new KDBizException(ResManager.loadKDString("委托人和受托人相同，不能保存。",
                                        "EnTrustReimburseEdit_9", "fi-er-formplugin", new Object[0]));
                            }
                            filter = QFilter.of("consignor=? and trustee = ?", consignorid, trusteeid);
                            if (qFilter == null) {
                                qFilter = filter;
                            } else {
                                qFilter = qFilter.or(filter);
                            }
                            // The model's single-select and derived fields are overwritten for
                            // each pair so the model acts as a template; its properties are copied
                            // into the new object further down.
                            model.setValue(CONSIGNOR, consignorid);
                            model.setValue(TRUSTEE, trusteeid);

                            Map<String, Object> consignorMap = CommonServiceHelper.getUserMap(consignorid);
                            DynamicObject consignordpt = (DynamicObject) consignorMap.get("org");
                            if (consignordpt != null) {
                                model.setValue("consignororg", consignordpt.getLong("id"));
                            }
                            Map<String, Object> trusteerMap = CommonServiceHelper.getUserMap(trusteeid);
                            DynamicObject trusteedpt = (DynamicObject) trusteerMap.get("org");
                            if (trusteedpt != null) {
                                model.setValue("trusteeorg", trusteedpt.getLong("id"));
                            }
                            Date startDate = (Date) model.getValue("startdate");
                            String language = ResManager.getLanguage();
                            SimpleDateFormat sdf;
                            // The range text uses yyyy-MM-dd for Chinese locales and dd.MM.yyyy
                            // otherwise, joined as start~end.
                            if ("zh_CN".equals(language) || "zh_TW".equals(language)) {
                                sdf = new SimpleDateFormat("yyyy-MM-dd");
                            } else {
                                sdf = new SimpleDateFormat("dd.MM.yyyy");
                            }
                            String startDateStr = sdf.format(startDate);
                            Date endDate = (Date) model.getValue("enddate");
                            String endDateStr = sdf.format(endDate);
                            model.setValue("rentrustdate", startDateStr + "~" + endDateStr);

                            // The scope entries are built by hand because the property copy below
                            // skips both id and entrustedscope.
                            DynamicObject newDynamicObject = BusinessDataServiceHelper
                                    .newDynamicObject("er_entrustreimburse");

                            DynamicObjectCollection packagetEntrys = newDynamicObject
                                    .getDynamicObjectCollection("entrustedscope");

                            StringBuilder rentrustedscopeBuilder = new StringBuilder();
                            DynamicObject billTypeObject, newscope;

                            for (DynamicObject ob : value) {
                                billTypeObject = ob.getDynamicObject("FBaseDataId");
                                // The scope text joins each bill type's Chinese name with a
                                // trailing semicolon, giving for two entries "A;B;".
                                rentrustedscopeBuilder.append(billTypeObject.getLocaleString("name").getLocaleValue_zh_CN())
                                        .append(";");
                                newscope = packagetEntrys.addNew();
                                newscope.set("fbasedataid", billTypeObject);
                                newscope.set("fbasedataid_id", billTypeObject.getPkValue());
                                // Each new scope row takes the next pre-reserved id. Because i is
                                // never reset, rows across all pairs get distinct ids.
                                newscope.set("pkid", PKids[i]);
                                i++;
                            }

                            model.setValue("rentrustedscope", rentrustedscopeBuilder.toString());

                            // Every other model property is copied by name, so each new object
                            // carries the current pair's consignor, trustee, orgs and text fields.
                            // Skipping id leaves the new object without the form's id.
                            DataEntityPropertyCollection props = model.getDataEntityType().getProperties();

                            String propertyName;
                            for (IDataEntityProperty property : props) {
                                propertyName = property.getName();
                                if ("id".equals(propertyName) || "entrustedscope".equals(propertyName)) {
                                    continue;
                                }
                                newDynamicObject.set(propertyName, model.getValue(propertyName));
                            }
                            addNewList.add(newDynamicObject);
                        }
                    }
                    // The form's own save is always cancelled on this path; the records are saved
                    // only through executeOperate below.
                    args.setCancel(true);
                    if (addNewList.size() > 0) {
                        // A single query with the OR filter finds whether any of the pairs already
                        // exists, and one match rejects the entire batch.
                        DynamicObject object = QueryServiceHelper.queryOne("er_entrustreimburse", "id",
                                new QFilter[] { qFilter });
                        if (object != null) {
                            throw new KDBizException(ResManager.loadKDString("该委托关系已存在，不允许重复。",
                                    "EnTrustReimburseEdit_10", "fi-er-formplugin", new Object[0]));
                        }

                        OperationResult result = OperationServiceHelper.executeOperate("save", "er_entrustreimburse",
                                addNewList.toArray(new DynamicObject[0]), OperateOption.create());
                        // If the save fails, the result is shown and the form stays open with the
                        // user's input.
                        if (!result.isSuccess()) {
                            getView().showOperationResult(result);
                            return;
                        }
                    }
                    // The changed flag is cleared so that closing the view does not treat the form
                    // as having unsaved edits.
                    getModel().setDataChanged(false);
                    getView().close();
                }

            } else {
                // This is the edit path: it only recalculates the derived org, date-range and
                // scope-text fields, and the framework's save then proceeds.
                DynamicObject consignor = (DynamicObject) model.getValue(CONSIGNOR);
                DynamicObject trustee = (DynamicObject) model.getValue(TRUSTEE);
                if (Objects.nonNull(consignor) && Objects.nonNull(trustee)) {
                    Long consignorid = (Long) consignor.getPkValue();
                    Long trusteeid = (Long) trustee.getPkValue();
                    DynamicObject consignordpt;
                    Map<String, Object> consignorMap = CommonServiceHelper.getUserMap(consignorid);
                    consignordpt = (DynamicObject) consignorMap.get("org");
                    if (consignordpt != null) {
                        model.setValue("consignororg", consignordpt.getLong("id"));
                    }
                    Map<String, Object> trusteerMap = CommonServiceHelper.getUserMap(trusteeid);
                    DynamicObject trusteedpt = (DynamicObject) trusteerMap.get("org");
                    if (trusteedpt != null) {
                        model.setValue("trusteeorg", trusteedpt.getLong("id"));
                    }
                    Date startDate = (Date) model.getValue("startdate");
                    // This path always formats the range with yyyy-MM-dd, whatever the language.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String startDateStr = sdf.format(startDate);
                    Date endDate = (Date) model.getValue("enddate");
                    String endDateStr = sdf.format(endDate);
                    model.setValue("rentrustdate", startDateStr + "~" + endDateStr);

                    DynamicObjectCollection value = (DynamicObjectCollection) model.getValue("entrustedscope");
                    StringBuilder rentrustedscopeBuilder = new StringBuilder();
                    DynamicObject billTypeObject;

                    for (DynamicObject ob : value) {
                        billTypeObject = ob.getDynamicObject("FBaseDataId");
                        rentrustedscopeBuilder.append(billTypeObject.getLocaleString("name").getLocaleValue_zh_CN())
                                .append(";");
                    }
                    model.setValue("rentrustedscope", rentrustedscopeBuilder.toString());
                }

            }

        }
    }

    /**
     * Both sides are checked, so both notifications can appear at once. A side fails only when its
     * single-select field is null and its multi-select field is null or empty.
     */
    private Boolean check() {
        boolean result = true;
        Object trustee = getModel().getValue(TRUSTEE);
        Object consignor = getModel().getValue(CONSIGNOR);
        Object mulconsignor = getModel().getValue(MULCONSIGNOR);
        Object multrustee = getModel().getValue(MULTRUSTEE);
        if (consignor == null && (mulconsignor == null || ((Collection) mulconsignor).isEmpty())) {
            getView().showErrorNotification(
                    ResManager.loadKDString("委托人不能为空。", "EnTrustReimburseEdit_7", "fi-er-formplugin", new Object[0]));
            result = false;
        }
        if (trustee == null && (multrustee == null || ((Collection) multrustee).isEmpty())) {
            getView().showErrorNotification(
                    ResManager.loadKDString("受托人不能为空。", "EnTrustReimburseEdit_8", "fi-er-formplugin", new Object[0]));
            result = false;
        }
        return result;
    }
}
