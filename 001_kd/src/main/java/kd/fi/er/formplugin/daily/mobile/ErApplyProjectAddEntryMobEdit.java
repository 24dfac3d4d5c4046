/*
 * Keeps the unit type and unit of a mobile project-approval line editor in step with its parent
 * bill, and computes per-row tax splits. When the parent company's unit display setting is HEAD,
 * the parent header's wltype and wlunit are pushed into every row of this form's expense entry,
 * both on new data and after each added row. Otherwise this form's header fields are copied from
 * the parent's entry row at the index passed by the opener. calculateOffset is a public static
 * helper that works only on the model and view it is given.
 */
package kd.fi.er.formplugin.daily.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.sysparam.UnitShowTypeEnum;

/**
 * @description 立项单增行编辑移动端插件
 */
public class ErApplyProjectAddEntryMobEdit extends AbstractMobBillPlugIn implements ClickListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Index of the parent's entry row being edited; null or -1 means no existing row, so the
        // non-HEAD branch copies nothing.
        Integer index = (Integer) formShowParameter.getCustomParam("index");

        if (isHeadUnit()) {
            setEntryUnit("wltype", getView().getParentView().getModel().getValue("wltype"));
            setEntryUnit("wlunit", getView().getParentView().getModel().getValue("wlunit"));
        } else if (index != null && index != -1) {
            // getProp maps wltype to entrywltype, so this reads the parent's row-level value into
            // this form's header field.
            getModel().setValue("wltype", getView().getParentView().getModel().getValue(getProp("wltype"), index));
            getModel().setValue("wlunit", getView().getParentView().getModel().getValue(getProp("wlunit"), index));
        }
    }


    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        if (isHeadUnit()) {
            setEntryUnit("wltype", getView().getParentView().getModel().getValue("wltype"));
            setEntryUnit("wlunit", getView().getParentView().getModel().getValue("wlunit"));
        }
    }

    public boolean isHeadUnit() {
        DynamicObject parentCompany = (DynamicObject) getView().getParentView().getModel().getValue("company");
        // A missing parent company is looked up as id 0 rather than skipped.
        UnitShowTypeEnum unitShowType = SystemParamterUtil.getUnitShowTypes(parentCompany == null ? Long.valueOf(0L) : (Long) parentCompany.getPkValue());
        return UnitShowTypeEnum.HEAD == unitShowType ? true : false;
    }

    /**
     * 设置立项行单行字段
     */
    private void setEntryUnit(String key, Object newValue) {
        // Init mode lets the row writes go in without firing field-change handlers, which is why
        // each row is refreshed on the view explicitly.
        getModel().beginInit();
        int count = getModel().getEntryRowCount("expenseentryentity");
        for (int index = 0; index < count; index++) {
            getModel().setValue(getProp(key), newValue, index);
            getView().updateView(getProp(key), index);
        }
        getModel().endInit();
    }

    /**
     * Maps header keys to entry keys and back; any other key yields an empty string.
     */
    private String getProp(String key) {
        String prop = "";
        switch (key) {
            case "wltype":
                prop = "entrywltype";
                break;
            case "wlunit":
                prop = "entrywlunit";
                break;
            case "entrywltype":
                prop = "wltype";
                break;
            case "entrywlunit":
                prop = "wlunit";
                break;
            default:
        }
        return prop;
    }

    /**
     * 计算移动端行面板 不含税等字段
     *
     * @param needRecalculate 是否需要重新触发计算
     */
    public static void calculateOffset(int rowIndex, boolean needRecalculate, IDataModel dataModel, IFormView view) {
        BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount", rowIndex);
        BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate", rowIndex);
        // Percentage to fraction at four decimals, e.g. 13 becomes 0.1300.
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
        DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("entrycurrency", rowIndex);
        int precision = expenseCurrencyDO.getInt("amtprecision");
        BigDecimal taxAmount;
        if (needRecalculate) {
            // Tax is extracted from a tax-inclusive amount: amount × rate ÷ (1 + rate), rounded to
            // the currency's amount precision. Example: 113.00 at 13% gives 14.69 ÷ 1.13 = 13.00
            // tax and 100.00 net.
            taxAmount = expenseAmount.multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        } else {
            // Without recalculation the row's existing tax amount is kept and only the net amount
            // is derived from it.
            taxAmount = (BigDecimal) dataModel.getValue("taxamount", rowIndex);
        }
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);
        dataModel.beginInit();
        dataModel.setValue("taxamount", taxAmount, rowIndex);
        dataModel.setValue("approvetax", taxAmount, rowIndex);
        dataModel.setValue("orientryamount", noTaxAmount, rowIndex);
        dataModel.endInit();
        view.updateView("taxamount", rowIndex);
        view.updateView("orientryamount", rowIndex);
        view.updateView("approvetax", rowIndex);
        view.updateView("deductibletax", rowIndex);
        view.updateView("iteminoutamount", rowIndex);
        view.updateView("price", rowIndex);
    }
}
