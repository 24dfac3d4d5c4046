/*
 * Drives the edit form of a travel expense item record. Clicking the expenseitemicon control opens
 * the er_expenseitempic form as a modal, and closedCallBack writes the returned string back into
 * expenseitemicon; beforeDoOperation puts in a default icon when saving or submitting without one.
 * propertyChanged keeps dependent fields in step: longnumber is copied to number, and attribute
 * sets taxrate and three flag fields. afterLoadData gives a record marked isinit with no createorg
 * the company of the current org, or a fixed fallback id.
 */
package kd.fi.er.formplugin.web;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.SubmitAndNew;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang3.StringUtils;

public class TripExpenseItemEdit extends AbstractBasePlugIn {
    @Override
    public void initialize() {
        super.initialize();

        // Registers item clicks on the tbmain toolbar and clicks on the icon field; click below
        // handles only the icon field.
        addItemClickListeners(new String[]{"tbmain"});
        this.addClickListeners("expenseitemicon");

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        switch (key) {
            case "expenseitemicon": {
                paramMap.put("formId", "er_expenseitempic");
                paramMap.put("formName", ResManager.loadKDString("差旅项目图标","TripExpenseItemEdit_0","fi-er-formplugin"));
                paramMap.put("showType", ShowType.Modal);
                // closedCallBack matches the picker's close by the er_expenseitempic action id, so
                // the formId here and that check must stay equal.
                paramMap.put("needCallBack", true);
                paramMap.put("formType", "7");// 图标
                ShowPageUtils.showPage(paramMap, this);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        if ("er_expenseitempic".equalsIgnoreCase(closedCallBackEvent.getActionId())) {
            final IDataModel model = this.getModel();
            final String iconField = (String) closedCallBackEvent.getReturnData();
            // A null return leaves the current icon unchanged.
            if (iconField != null) {
                model.setValue("expenseitemicon", iconField);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();

        String propName = e.getProperty().getName();
        if("longnumber".equalsIgnoreCase(propName)) {
            Object longNumber = model.getValue(propName);
            // A null value stays null rather than becoming the string "null", so clearing
            // longnumber also clears number.
            String getLongNumber = longNumber == null ? null : longNumber.toString();
            this.getModel().setValue("number", getLongNumber);
        }else if (StringUtils.equals("attribute", propName)) {
            String attribute = (String) model.getValue("attribute");
            // Rate by attribute: "2" or "4" give 9, "3" gives 3, and anything else, null included,
            // gives 0. Then "7" overrides that to 3 and clears isdefault; for example, "7" first
            // falls to 0 and then ends at 3.
            if (Arrays.asList("2", "4").contains(attribute)) {
                model.setValue("taxrate", 9);
            } else if (StringUtils.equals(attribute, "3")) {
                model.setValue("taxrate", 3);
            } else {
                model.setValue("taxrate", 0);
            }
            if (StringUtils.equals(attribute, "7")) {
                model.setValue("taxrate", 3);
                model.setValue("isdefault", 0);
            }

            // Attribute "1" turns isoffset and isvactax off and sets noinvoice; every other value,
            // null included, does the reverse.
            if (StringUtils.equals(attribute, "1")) {
                model.setValue("isoffset", 0);
                model.setValue("isvactax", 0);
                model.setValue("noinvoice", 1);
            } else {
                model.setValue("isoffset", 1);
                model.setValue("isvactax", 1);
                model.setValue("noinvoice", 0);
            }
        } else if(StringUtils.equals("isvactax", propName)){
            Boolean isvactax = (Boolean)model.getValue("isvactax");
            // Turning VAT tax off zeroes the rate; turning it on leaves taxrate as it is.
            if(!isvactax){
                model.setValue("taxrate", 0);
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        IDataModel model = this.getModel();
        String iconUrl = (String) model.getValue("expenseitemicon");
        super.beforeDoOperation(beforeDoOperationEventArgs);
        // Stays empty for any operation that is neither Save nor SubmitAndNew, and then never
        // matches the keys checked below.
        String operationKey = "";
        Object opt = beforeDoOperationEventArgs.getSource();
        if (opt instanceof Save) {
            Save saveOpt = (Save) opt;
            operationKey = saveOpt.getOperateKey();
        }
        if (opt instanceof SubmitAndNew) {
            SubmitAndNew submitOpt = (SubmitAndNew) opt;
            operationKey = submitOpt.getOperateKey();
        }
        // An icon that is null or a single space is replaced by the default icon value before the
        // save or submit goes ahead.
        if ((operationKey.equals("submitandnew") || operationKey.equals("save")) && (iconUrl == null || iconUrl.equals(" "))) {
            model.setValue("expenseitemicon", "/icons/mobile/shortcut_entrance/icon_more_80_80.png,#fffff");
        }

    }
    @Override
    public void afterLoadData(final EventObject e) {
        super.afterLoadData(e);
        final IDataModel model = this.getModel();
        // Only initial records (isinit equal to "1") that have no create org get one; a record
        // that already has an org keeps it.
        if ("1".equals(model.getValue("isinit")) && model.getValue("createorg") == null) {
            model.setValue("createorg", getFirstUpdateOrg());
        }
    }

    //取当前组织所属公司，取不到时返回默认组织
    private Object getFirstUpdateOrg() {
        // The result is an Object: the company map's "id" value as returned, or this Long when the
        // lookup gives no map or no id.
        Object defaultOrg = 100000L;
        Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(RequestContext.get().getOrgId());
        if (null != company) {
            Object orgid = company.get("id");
            if (orgid != null) {
                return orgid;
            }
        }

        return defaultOrg;
    }
}
