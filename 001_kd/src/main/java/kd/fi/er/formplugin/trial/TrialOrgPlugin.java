/*
 * Applies trial-organisation control to mobile expense forms and lists. It hooks a fixed set of
 * buttons and toolbar items, new data, data binding, company changes and submit. Each hook works
 * out the function in play and either the company or the selected rows, then leaves the decision
 * to TrialOrgServiceHelper. List views, whose entity is bos_list, pass selected primary keys to
 * listClickOp, while bill views pass the company id to trialControl. When a confirm dialog closes
 * with the ok callback, confirmCallBack closes the view.
 */
package kd.fi.er.formplugin.trial;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Submit;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 试点单位控制
 */
public class TrialOrgPlugin extends AbstractMobBillPlugIn {

    private static Log logger = LogFactory.getLog(TrialOrgPlugin.class);

    /**
     * Control keys whose clicks are checked. registerListener subscribes to all of them, and the
     * click handlers ignore keys not found in this list.
     */
    private String[] buttons = new String[] {"mnutriprequest", "mnutripreimbur", "mcostrequest", "mblock_loan", "mblock_reimburse", "mblock_publicreimburse", "flex_waiting",
            "flex_oustangding", "flex_receivable", "mbaritemap_trip", "printsetting", "book", "pushdown", "bar_pushpay", "reimbursebtn", "bar_vieworder", "loan", "reimburse",
            "bar_loan", "bar_push", "btn_loan", "btn_reimburse", "bar_reimburse", "bar_toreimburse", "mblock_dailyvehiclebil"};

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(buttons);
        // Item clicks from these three toolbars reach beforeItemClick, which filters them against
        // buttons.
        this.addItemClickListeners(new String[] {"tbmain", "toolbarap", "bar_reim"});

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String function = TrialOrgServiceHelper.getFunction(this.getView());
        logger.info("试点单位，afterCreateNewData校验");
        // On a list whose function is the loan bill or the trip request, the current user is
        // checked for both functions. Only when the user has neither is setViewAndClickCancel
        // called, with no event.
        if (StringUtils.equals("bos_list", this.getModel().getDataEntityType().getName()) &&
                (StringUtils.equalsIgnoreCase("er_loanbill", function) || StringUtils.equalsIgnoreCase("er_tripreqbill", function))) {
            // 控制弹窗
            Long userId = CommonServiceHelper.getCurrentUserID();
            if (!TrialOrgServiceHelper.isHaveFunction(userId, "er_tripreqbill") && !TrialOrgServiceHelper.isHaveFunction(userId, "er_loanbill")) {
                TrialOrgServiceHelper.setViewAndClickCancel(null, this.getView());
            }
        } else {
            // 按当前用户所属部门的公司控制
            Long currentUserID = Long.valueOf(RequestContext.get().getUserId());
            Map<String, Object> userMap = CommonServiceHelper.getUserMap(currentUserID);
            if (userMap == null) {
                return;
            }
            DynamicObject dept = (DynamicObject) userMap.get("org");
            if (null != dept) {
                Long deptId = (Long) dept.getPkValue();
                Map<String, Object> companyInfoMap = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
                Long companyId = (Long) companyInfoMap.get("id");
                TrialOrgServiceHelper.trialControl(function, null, companyId, this.getView());
            }
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String key = evt.getItemKey();
        // Membership is tested as a substring of the comma-joined key list. A key therefore passes
        // whenever its text occurs in that string, not only when it equals a listed key.
        if (!StringUtils.join(buttons, ",").contains(key)) {
            return;
        }
        logger.info("试点单位，beforeItemClick校验");
        // getClickFunction maps the clicked key to the function to check. On a list, the selected
        // rows' primary keys, cast to Long, go to listClickOp together with the event.
        String function = TrialOrgServiceHelper.getClickFunction(key);
        if (StringUtils.equals("bos_list", this.getView().getModel().getDataEntityType().getName())) {
            BillList billList = getControl("billlistap");
            List<Long> selectedIds =
                    billList.getSelectedRows().stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
            TrialOrgServiceHelper.listClickOp(evt, selectedIds, function, this.getView());
        } else {
            // On a bill the check runs only when the model has a company property. The company
            // must then be set, since its id is read directly from the object.
            if (null != this.getView().getModel().getProperty("company")) {
                Long companyId = this.getModel().getDataEntity(true).getDynamicObject("company").getLong("id");
                TrialOrgServiceHelper.trialControl(function, evt, companyId, this.getView());
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only bill views whose data entity actually contains a company field are handled.
        if (!StringUtils.equals("bos_list", this.getView().getModel().getDataEntityType().getName())
                && null != this.getView().getModel().getProperty("company") && this.getModel().getDataEntity(true).containsProperty("company")) {
            Long companyId = this.getModel().getDataEntity(true).getDynamicObject("company").getLong("id");
            logger.info("试点单位，afterBindData校验");
            // 触发控制
            getModel().beginInit();
            getModel().setValue("company", "-1");
            getModel().endInit();
            getModel().setValue("company", companyId);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Uses the same substring filter and the same list or bill split as beforeItemClick, but
        // for button controls rather than toolbar items.
        if (!StringUtils.join(buttons, ",").contains(key)) {
            return;
        }
        logger.info("试点单位，点击事件校验");
        String function = TrialOrgServiceHelper.getClickFunction(key);
        if (StringUtils.equals("bos_list", this.getView().getModel().getDataEntityType().getName())) {
            BillList billList = getControl("billlistap");
            List<Long> selectedIds =
                    billList.getSelectedRows().stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
            TrialOrgServiceHelper.listClickOp(evt, selectedIds, function, this.getView());
        } else {
            if (null != this.getView().getModel().getProperty("company")) {
                Long companyId = this.getModel().getDataEntity(true).getDynamicObject("company").getLong("id");
                TrialOrgServiceHelper.trialControl(function, evt, companyId, this.getView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change row's new value is used. For company it is cast to DynamicObject,
        // and its id is checked against the current view's function with no event to act on.
        Object newValue = e.getChangeSet()[0].getNewValue();
        switch (propName) {
            case "company":
                // 切换公司
                logger.info("试点单位，值变更校验");
                TrialOrgServiceHelper.trialControl(TrialOrgServiceHelper.getFunction(this.getView()), null, ((DynamicObject) newValue).getLong("id"), this.getView());

                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object op = args.getSource();
        // Only Submit operations are checked. On a list the operation's selected data supplies the
        // ids, on a bill the company does, and the operation args are passed to the helper.
        if (op instanceof Submit) {
            logger.info("试点单位，提交校验");
            String function = TrialOrgServiceHelper.getFunction(this.getView());
            if (StringUtils.equals("bos_list", this.getView().getModel().getDataEntityType().getName())) {
                List<Long> selectedIds =
                        args.getListSelectedData().stream().map(data -> (Long) data.getPrimaryKeyValue()).collect(Collectors.toList());
                TrialOrgServiceHelper.listClickOp(args, selectedIds, function, this.getView());
            } else {
                if (null != this.getView().getModel().getProperty("company")) {
                    Long companyId = this.getModel().getDataEntity(true).getDynamicObject("company").getLong("id");
                    logger.info("试点单位，提交校验，companyId== {}", companyId);
                    TrialOrgServiceHelper.trialControl(function, args, companyId, this.getView());
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the ok callback id closes the view. On a bill the model's changed flag is cleared
        // first, so the close is not treated as leaving unsaved edits.
        if ("ok".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId())) {
            if (!(this.getView() instanceof ListView)) {
                this.getModel().setDataChanged(false);
            }
            this.getView().close();
        }
    }
}
