package kd.fi.er.formplugin.daily.mobile.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 移动端单据页面的显示控制: the applier card, the expense area and the header amount labels.
 * Controls a page lacks are skipped, since the mobile bills share these helpers.
 */
public class CommonViewControlUtil {

    /** 更换申请人 */
    private static final String LB_CHANGE = "lb_change";

    /** 更换申请人页面 */
    private static final String ER_DAILY_APPLIER_MOB = "er_daily_applier_mb";

    /**
     * 显示申请人信息(头像、姓名、部门、电话、职位); the applier of a saved or pushed bill is fixed, so the
     * change-applier link is hidden.
     */
    public static void initViewUserInfo(IDataModel model, IFormView view) {
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        if (applier != null) {
            Image photo = view.getControl("imageap_photo");
            if (photo != null) {
                photo.setUrl(ErCommonUtils.getUserImageFullPath((Long) applier.getPkValue()));
            }
            setLabelText(view, "lb_name", applier.getString("name"));
        }
        DynamicObject dept = (DynamicObject) model.getValue("org");
        if (dept != null) {
            setLabelText(view, "lb_org", dept.getString("name"));
        }
        Object tel = model.getValue("tel");
        setLabelText(view, "lb_tel", tel == null ? null : tel.toString());
        Object position = model.getValue("applierpositionstr");
        setLabelText(view, "lab_position", position == null ? null : position.toString());
        // Always hidden here; expensePageRules sets the same control, so whichever runs later
        // decides.
        view.setVisible(false, LB_CHANGE);
    }

    /**
     * 费用区域规则: only a bill in an editable status (暂存 A, 被打回 D) may add or delete expense
     * rows or change its applier.
     */
    public static void expensePageRules(IDataModel model, IFormView view) {
        String billStatus = (String) model.getValue("billstatus");
        // A blank status counts as editable; the match ignores case.
        boolean editable = StringUtils.isBlank(billStatus) || StringUtils.equalsAnyIgnoreCase(billStatus, "A", "D");
        // One flag shows or hides adding, deleting and changing the applier together.
        view.setVisible(editable, "btn_expense_add", "label_expense_delete", LB_CHANGE);
    }

    /**
     * 设置本次报销金额: the header amounts are shown in their labels (field key + "V") with the bill
     * currency's sign and precision.
     */
    public static void setExpenseAmount(IDataModel model, IFormView view) {
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        String sign = currency == null ? "" : currency.getString("sign");
        int precision = currency == null ? AmountUtils.getCurrencyPrecision(model, "currency") : currency.getInt("amtprecision");
        for (String amountField : new String[]{"expenseamount", "approveamount"}) {
            // Amount fields the bill lacks are skipped.
            if (model.getProperty(amountField) == null) {
                continue;
            }
            BigDecimal amount = (BigDecimal) model.getValue(amountField);
            String text = AmountUtils.formatMoneyByUser(RequestContext.get().getCurrUserId(), sign, precision,
                    amount == null ? BigDecimal.ZERO : amount);
            // For example expenseamount is shown in the label expenseamountV.
            setLabelText(view, amountField + "V", text);
        }
    }

    /**
     * 打开更换申请人页面; the page returns the chosen applier, department and company to the plug-in's
     * close callback under the page's form id.
     */
    public static void changeApplier(String entityName, AbstractFormPlugin plugin, IFormView view) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(ER_DAILY_APPLIER_MOB);
        showParameter.setCaption(ResManager.loadKDString("更换申请人", "CommonViewControlUtil_0", "fi-er-formplugin"));
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        Map<String, Object> customParams = new HashMap<>();
        // The page gets the calling entity's name under formid.
        customParams.put("formid", entityName);
        showParameter.setCustomParams(customParams);
        // The action id is the page's form id, so the close callback must match
        // ER_DAILY_APPLIER_MOB.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, ER_DAILY_APPLIER_MOB));
        view.showForm(showParameter);
    }

    private static void setLabelText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        if (label != null) {
            label.setText(text);
        }
    }
}
