/*
 * Sets up and maintains a trip bill form on the PC client. On creation it builds field values in a
 * helper map for the current user, or for the user and department passed in the userInfo custom
 * parameter. Extensions may then adjust the map before it is loaded into the model. The paying
 * company is then filled in, and a bill with no payment rows in status A or D gets one default
 * payment row. The paying company is recomputed from the cost company whenever that field changes,
 * and on pushed bills that arrive without one. Subclasses reuse the protected helpers for entry
 * totals, currency-formatted amount labels, exchange-rate lookups and the lock on each payment
 * row's rate.
 */
package kd.fi.er.formplugin.web;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.FormConstants;
import kd.fi.er.formplugin.util.DataCopyUtils;
import kd.fi.er.common.model.UserCurrentDeptInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅单据（PC 端）编辑公共插件：新建时按申请人初始化单据、带出支付公司和默认收款信息，复制后处理数据，
 * 以及行程金额、兑现金额标签和收款汇率的公共处理。移动端对应 CoreBaseBillEdit。
 */
public class TripBaseBillEdit extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(TripBaseBillEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // The map built for the current user from the request context is used unless a non-blank
        // userInfo parameter replaces it below.
        Long currentUserID = Long.valueOf(RequestContext.get().getUserId());
        Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(currentUserID);
        // 如果传入了用户信息，则按照传入的用户及部门填单
        Object parameterStr = this.getView().getFormShowParameter().getCustomParams().get("userInfo");
        if (parameterStr != null && StringUtils.isNotBlank(parameterStr.toString())) {
            // The parameter is parsed as JSON into UserCurrentDeptInfo, and the map is rebuilt for
            // that user and department instead of the current user.
            UserCurrentDeptInfo userInfo = JSON.parseObject(parameterStr.toString(), UserCurrentDeptInfo.class);
            billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(userInfo.getUserId()),
                    Long.valueOf(userInfo.getDeptId()));
        }
        // Extensions receive the map before it is written to the model, so whatever they change is
        // what initObjByMap loads.
        CoreBaseBillServiceHelper.extService(this.getView(), billMap);
        CoreBaseBillServiceHelper.initObjByMap(model, billMap);
        // 设置支付公司
        this.setFundingOrg();
        // 初始化收款信息
        if (this.initAccount()) {
            // Runs only when initAccount finds no payment rows and status A or D, so a bill that
            // already carries payment rows keeps them.
            this.initAccountEntryDefaultData(model);
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        CoreBaseBillServiceHelper.setFromStatus(this);
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // 拷贝之后处理单据数据
        DataCopyUtils.afterCopyBill(this.getModel(), this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        // 下推生成的单据，付款公司为空时按费用承担公司设置
        if (model.getDataEntity().getDataEntityState().isPushChanged() && model.getValue("paycompany") == null) {
            // Runs only for a push-changed entity with an empty paycompany, so a paying company
            // carried over by the push is kept.
            this.setFundingOrg();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Each change of costcompany recomputes paycompany, replacing any value already there
        // whenever isNeedToSetFundingOrg allows it.
        if ("costcompany".equals(e.getProperty().getName())) {
            // 费用承担公司变更后重新确定支付公司
            this.setFundingOrg();
        }
    }

    /**
     * 设置支付公司：按费用承担公司的参数确定
     */
    private void setFundingOrg() {
        Object costCompany = this.getModel().getValue("costcompany");
        // Both the subclass hook and a non-null cost company are required; otherwise paycompany is
        // left as it is.
        if (this.isNeedToSetFundingOrg() && costCompany != null) {
            logger.info("开始设置支付公司");
            this.getModel().setValue("paycompany", CoreBaseBillServiceHelper.getFundingOrg((DynamicObject) costCompany));
        }
    }

    /**
     * 是否需要设置支付公司
     */
    protected boolean isNeedToSetFundingOrg() {
        // Subclasses override this to switch off the automatic paying company; in this class it is
        // always on.
        return true;
    }

    /**
     * 是否初始化收款信息：没有收款行且单据状态为暂存(A)或被打回(D)时
     */
    protected boolean initAccount() {
        int accRowCount = this.getModel().getEntryRowCount("accountentry");
        Object billStatus = this.getModel().getValue("billstatus");
        // billstatus is cast to String. For example, no rows and status D gives true, while one
        // existing row gives false whatever the status.
        return accRowCount == 0 && (StringUtils.equals("A", (String) billStatus) || StringUtils.equals("D", (String) billStatus));
    }

    /**
     * 新增一行收款信息并带出申请人的默认收款账户，返回行号
     */
    protected int initAccountEntryDefaultData(IDataModel model) {
        return CoreBaseBillServiceHelper.initDefaultAccountEntry(model);
    }

    /**
     * 行程弹框的表单标识
     */
    protected String getTripEntryEditForm() {
        return FormConstants.TRIP_ENTRY_EDIT;
    }

    /**
     * 计算明细合计金额
     *
     * @param entryField       分录标识
     * @param entryAmountField 分录金额字段
     * @param totalAmountField 表头合计字段，为空时不赋值
     * @return 合计金额
     */
    protected BigDecimal refreshTotalAmount(String entryField, String entryAmountField, String totalAmountField) {
        IDataModel model = this.getModel();
        BigDecimal totalAmount = BigDecimal.ZERO;
        int entryRowCount = model.getEntryRowCount(entryField);
        // Null amounts are skipped, so rows of 100, null and 50.5 sum to 150.5; with no rows the
        // total is zero.
        for (int i = 0; i < entryRowCount; i++) {
            BigDecimal amount = (BigDecimal) model.getValue(entryAmountField, i);
            if (amount != null) {
                totalAmount = totalAmount.add(amount);
            }
        }
        // A null header field leaves the model untouched, and the sum is only returned.
        if (totalAmountField != null) {
            model.setValue(totalAmountField, totalAmount);
        }
        return totalAmount;
    }

    /**
     * 刷新行程金额合计标签
     */
    protected void refreshTripAmountLabel(BigDecimal amount) {
        this.setAmountLabel("totaltripamtlabel", amount);
    }

    /**
     * 刷新兑现金额合计标签
     */
    protected void refreshEncashamountlabel(BigDecimal amount) {
        this.setAmountLabel("totalencashamountlabel", amount);
    }

    /**
     * 按单据币别的符号和精度显示金额
     */
    private void setAmountLabel(String labelKey, BigDecimal amount) {
        Label label = this.getControl(labelKey);
        // A form that lacks this label control is left unchanged.
        if (label == null) {
            return;
        }
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Without a bill currency the label has no sign and two decimals; a null amount is shown
        // as zero.
        String sign = currency == null ? "" : currency.getString("sign");
        int precision = currency == null ? 2 : currency.getInt("amtprecision");
        label.setText(AmountUtils.formatMoneyByUser(Long.valueOf(RequestContext.get().getUserId()), sign, precision,
                amount == null ? BigDecimal.ZERO : amount));
    }

    /**
     * 币别到单据本位币的汇率及报价方式（exchangeRate、quoteType），按公司参数取汇率表；取不到时为空
     *
     * @param exchangeRateField 要刷新的汇率字段
     * @param srcCurrency       源币别
     */
    protected Map<String, Object> refreshExchangeRate(String exchangeRateField, DynamicObject srcCurrency) {
        IDataModel model = this.getModel();
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        Object company = model.getValue("company");
        // If the source currency, bill currency or company is missing, an empty map is returned
        // rather than null.
        if (srcCurrency == null || currency == null || company == null) {
            logger.info(String.format("%s: 币别、本位币或公司为空，不取汇率", exchangeRateField));
            return new HashMap<>();
        }
        // The company and both currencies are passed as primary keys, while the cost company value
        // and the model itself are passed unconverted.
        return CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(company),
                model.getValue("costcompany"), ErCommonUtils.getPk(srcCurrency), ErCommonUtils.getPk(currency), model);
    }

    /**
     * 收款币别与单据本位币相同时锁定该行收款汇率（汇率为 1，不可修改），否则放开
     */
    protected void isLockAccexchangeByAccCurrency(int rowIndex, DynamicObject accountCurrency) {
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        // Currencies count as the same only when their primary keys are equal; if either currency
        // is missing, the row stays editable.
        boolean sameCurrency = accountCurrency != null && currency != null
                && ErCommonUtils.getPk(accountCurrency).equals(ErCommonUtils.getPk(currency));
        // Only the accexchangerate cell of the given row is enabled or disabled.
        this.getView().setEnable(!sameCurrency, rowIndex, "accexchangerate");
    }
}
