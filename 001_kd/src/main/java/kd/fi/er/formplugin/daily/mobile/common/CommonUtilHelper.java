/*
 * Static helpers for mobile bill pages. One formats the loan write-off total into a label; the
 * other builds the list's special data-permission filter from the page's app id and platform
 * services.
 */
package kd.fi.er.formplugin.daily.mobile.common;

import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.fi.er.business.utils.AmountUtils;

/**
 * 移动端单据的公共方法: the write-off total label and the list's special data permission.
 */
public class CommonUtilHelper {

    /** 核销金额标签 */
    private static final String WRITE_OFF_AMOUNT_LABEL = "lab_writeoffamount";

    /**
     * 设置核销金额标签: the sum of this bill's loan write-offs (本位币), with the bill currency's sign.
     * Trip bills keep their write-offs in clearloanentry, the others in writeoffmoney.
     */
    public static void setWriteOffAmountLable(IDataModel model, IFormView view) {
        Label label = view.getControl(WRITE_OFF_AMOUNT_LABEL);
        // A page without the label skips the sum entirely.
        if (label == null) {
            return;
        }
        BigDecimal writeOffAmount = BigDecimal.ZERO;
        // writeoffmoney is used when the model has both entries; with neither, the total stays
        // zero.
        if (model.getProperty("writeoffmoney") != null) {
            writeOffAmount = AmountUtils.getEntryAmount(model, "writeoffmoney", "curraccloanamount");
        } else if (model.getProperty("clearloanentry") != null) {
            writeOffAmount = AmountUtils.getEntryAmount(model, "clearloanentry", "loanclearamount");
        }
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        String sign = currency == null ? "" : currency.getString("sign");
        // With no currency, the sign is empty and the precision comes from AmountUtils by field
        // name.
        int precision = currency == null ? AmountUtils.getCurrencyPrecision(model, "currency") : currency.getInt("amtprecision");
        // Formatted for the current user id taken from the request context.
        label.setText(AmountUtils.formatMoneyByUser(RequestContext.get().getCurrUserId(), sign, precision, writeOffAmount));
    }

    /**
     * 列表的特殊数据权限过滤条件(查看权限)
     */
    public static QFilter getSpecialDataPermissionFilter(IFormView view, String entityName) {
        String appId = view.getFormShowParameter().getAppId();
        // Asks for view permission on the entity, under the app the page was opened in.
        return PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityName, "view",
                view.getService(ITimeService.class), view.getService(IUserService.class));
    }
}
