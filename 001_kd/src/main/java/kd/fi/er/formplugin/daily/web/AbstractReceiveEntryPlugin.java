/*
 * Reacts to edits on a bill's receive/account entry rows by sending each changed field to a
 * handler that fills the dependent fields of the same row. Picking a payer copies the payer name,
 * account, bank and default currency from the chosen record. A change of account currency
 * recomputes the row's exchange rate and quote type against the header currency and company. A
 * change of original receive amount goes to an overridable hook, and on daily loan bills a change
 * of approve amount rebalances the receive amounts. The payer-change and currency handlers read
 * the header fields currency, company, costcompany and iscurrency, and they trigger one another
 * through model change events.
 */
package kd.fi.er.formplugin.daily.web;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Abstract base for bill plugins; subclasses can replace the handling of the original receive
 * amount through orireceiveamountChange.
 */
public abstract class AbstractReceiveEntryPlugin extends AbstractBillPlugIn {

    private static Log logger = LogFactory.getLog(AbstractReceiveEntryPlugin.class);

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = getModel();
        String propName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        // The new value and row index are taken from the first entry of the change set only.
        Object value = changeSet[0].getNewValue();
        int rowIndex = changeSet[0].getRowIndex();

        switch (propName) {
            case "payer":
                payerChange(rowIndex, (DynamicObject) value);
                break;
            case "payeraccount":
                refreshPayerAcount(model, rowIndex, value);
                break;
            case "accountcurrency":
                refreshExchangeRate(rowIndex, (DynamicObject) value);
                break;
            case "orireceiveamount":
                orireceiveamountChange(value, rowIndex, model);
                break;
            case "approveamount":
                // The approve amount is redistributed over the accountentry rows only when the
                // current form is a daily loan bill; other bills ignore the change.
                if (ErEntityTypeUtils.isDailyLoanBill(this.getView().getEntityId())) {
                    AmountChangeUtil.handleDiiff(model, "accountentry", "receiveamount", "orireceiveamount", "accexchangerate", "currency");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hook for subclasses; by default it delegates to AmountChangeUtil, which reads and writes the
     * row through the model.
     */
    protected void orireceiveamountChange(Object value, int rowIndex, IDataModel model) {
        AmountChangeUtil.orireceiveamountChange(value, rowIndex, model);
    }

    @Override
    public void afterLoadData(EventObject e) {
        IDataModel model = getModel();
        CommonServiceHelper.setPayerNameInEditStatus(model);
    }

    /**
     * Public and static so other plugins can reuse it; the new value is cast to String and used as
     * the account key, and the two internal-account fields are filled from the returned map under
     * the same key names.
     */
    public static void refreshPayerAcount(IDataModel model, int rowIndex, Object value) {
        Map<String, String> map = PayeeServiceHelper.getAllTypePayerAccount((String) value);
        model.setValue("payeraccount01", map.get("payeraccount01"), rowIndex);
        model.setValue("payeraccount02", map.get("payeraccount02"), rowIndex);
    }

    private void payerChange(int rowIndex, DynamicObject value) {
        payerChange(this.getView(), rowIndex, value);
    }

    @Deprecated
    public static void payerChange(IDataModel model, int rowIndex, DynamicObject value) {
    }

    /**
     * Writes the payer name first, then stops if the row's pay mode has settlement type "0";
     * otherwise it copies account, internal account, bank and, if present, account name, and
     * finally sets the default account currency. A null payer clears the copied fields.
     */
    public static void payerChange(IFormView view, int rowIndex, DynamicObject value) {
        IDataModel model = view.getModel();
        // 收款人名称
        model.beginInit();
        model.setValue("payername", value == null ? null : value.get("outpayer"), rowIndex);
        model.endInit();
        view.updateView("payername", rowIndex);

        // 本方账户 : 现金的时候不需要设置
        DynamicObject paymode = (DynamicObject) model.getValue("paymode", rowIndex);
        String settlementtype = null;

        if (paymode != null) {
            settlementtype = paymode.getString("settlementtype");
        }
        // Returning here keeps the name written above but leaves the account, bank and currency
        // fields as they were.
        if ("0".equals(settlementtype)) {
            return;
        }

        // 本方账号
        model.setValue("payeraccount02", value == null ? null : value.get("payeraccount02"), rowIndex);
        // 本方账户
        model.setValue("payeraccount", value == null ? null : value.get("payeraccount"), rowIndex);
        //付款方内部账户
        model.setValue("payeraccount01", value == null ? null : value.get("payeraccount01"), rowIndex);
        // 本方开户行
        model.setValue("payerbank", value == null ? null : value.getLong("payerbank_Id"), rowIndex);
        // 本方银行户名
        if (value != null && value.getDataEntityType().getProperties().containsKey("payeraccountname")) {
            model.setValue("payeraccountname", value == null ? null : value.get("payeraccountname"), rowIndex);
        }
        if (value != null) {
            // 本方账户默认币别
            Boolean isCurrency = (Boolean) model.getValue("iscurrency");
            // The header flag iscurrency decides whether the payer's own currency becomes the
            // row's account currency.
            if (isCurrency) {
                DynamicObject currency = value.getDynamicObject("CURRENCY");
                if (currency != null) {
                    // Clearing the currency silently and then setting it again makes the second
                    // write a real change, so the accountcurrency handler recomputes the exchange
                    // rate even when the payer's currency equals the current one.
                    model.beginInit();
                    model.setValue("accountcurrency", null, rowIndex);
                    model.endInit();
                    model.setValue("accountcurrency", currency.getPkValue(), rowIndex);
                }
            }
        }
    }

    /**
     * Computes the row's exchange rate from the entry currency to the header currency, using the
     * company and cost company of this form or, on mobile, of the parent form, and writes the rate
     * and quote type back to the row.
     */
    private void refreshExchangeRate(int rowIndex, DynamicObject entryCurrency) {

        IDataModel model = getModel();
        BigDecimal exchangeRate = BigDecimal.ONE;

        // Only warns; the method goes on, and with no header currency no rate lookup happens.
        if (model.getValue("currency") == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("请联系管理员设置本位币", "AbstractReceiveEntryPlugin_0", "fi-er-formplugin", new Object[] {}));
        }

        // Company parameter deciding whether a missing rate falls back to ONE; "0" is also used
        // when the bill has no company.
        String isgetaccountcurrency = "0";
        if (getModel().getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) model.getValue("company")).getPkValue());
        }
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        // An emptied entry currency is replaced by the header currency; that write raises
        // accountcurrency again, so the rate is computed in the second pass.
        if (entryCurrency == null) {
            getModel().setValue("accountcurrency", currency, rowIndex);
            return;
        }

        DynamicObject company;
        DynamicObject costCompany;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // On mobile the entry is edited in a child form, so company and cost company come from the
        // parent bill.
        if (formShowParameter instanceof MobileFormShowParameter) {
            // 移动端，默认引用pc端的单据公司和成本公司
            IDataModel pModel = this.getView().getParentView().getModel();
            company = (DynamicObject) pModel.getValue("company");
            costCompany = (DynamicObject) pModel.getValue("costcompany");
        } else {
            company = (DynamicObject) model.getValue("company");
            costCompany = (DynamicObject) model.getValue("costcompany");
        }
        String quoteType = "0";
        if (currency != null && company != null && entryCurrency != null) {
            Long srcCurrencyId = (Long) entryCurrency.getPkValue();
            Long targetCurrencyId = (Long) currency.getPkValue();
            // The service returns a map with the keys exchangeRate and quoteType; a missing
            // quoteType becomes "0".
            Map<String, Object> exchangeRateAndQuoteType = CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(company), costCompany, srcCurrencyId, targetCurrencyId, model);
            quoteType = (String) ObjectUtils.defaultIfNull(exchangeRateAndQuoteType.get("quoteType"), "0");
            // A missing rate stays null, so the fallback to ONE below applies.
            exchangeRate = (BigDecimal) exchangeRateAndQuoteType.get("exchangeRate");
        }

        // No rate found: ONE, unless the account currency is taken by the parameter ("1").
        if (exchangeRate == null && "0".equals(isgetaccountcurrency)) {
            logger.info(String.format("币别id:%s 未设置汇率", entryCurrency.getPkValue()));
            exchangeRate = BigDecimal.ONE;
        }

        // The quote type is written only on forms whose entry defines accquotetype.
        if (model.getProperty("accquotetype") != null) {
            model.setValue("accquotetype", quoteType, rowIndex);
        }

        // For example, with the parameter at "1" and no rate found, null is written here instead
        // of ONE.
        model.setValue("accexchangerate", exchangeRate, rowIndex);
    }
}
