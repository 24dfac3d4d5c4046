/*
 * Keeps a bill's account entry (accountentry) in step with the bill-level payer type
 * (billpayertype) and payer (billpayerid). Form events drive it. A new bill, or a change of
 * applier or payer type, fills the payer from the applier when the payer type is bos_user. A payer
 * change empties accountentry and adds one fresh row, except on contract-type public reimbursement
 * bills. Rows added to accountentry are filled in afterAddRow with pay mode, currency, row payer
 * type and, for the rows adjustToJudgle picks, the payer's bank details and receive amount. Payer
 * or cost-company changes also refresh a label showing the payer's summed prepayment balance.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.daily.reimburse.topublic.PublicReimbursePayerAcctUtils;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.mobile.amount.query.AmountQueryAndReimburseForMobUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 根据收款人类型和收款人维护收款账户分录
 */
public class ChangedAccountByPayer extends AbstractBillPlugIn {

    //收款人类型->收款人字段
    public static final Map<String,String> PAYERTYPE;
    /**
     * Maps the bill payer type to the value written into each row's payertype; bos_user maps to
     * er_payeer and the other two map to themselves. Any other key returns null. The map is
     * wrapped unmodifiable because it is public and shared.
     */
    static
    {
        Map<String,String> temp = new HashMap<>();
        temp.put("bd_supplier","bd_supplier");
        temp.put("bd_customer","bd_customer");
        temp.put("bos_user","er_payeer");
        PAYERTYPE = Collections.unmodifiableMap(temp);
    }




    /**
     * A new bill whose default payer type is already bos_user gets the applier as payer at once,
     * so the user does not have to pick it.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object billPayerType = getModel().getValue("billpayertype");
        if (StringUtils.equals(billPayerType.toString(),"bos_user")){
            autoBringBillPayer(getModel());
        }
    }

    /**
     * Only the first entry of the change set is read. Its row index matters only for entry fields
     * such as accountcurrency; for header fields it is not used.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();
        int rowIndex = valueSet[0].getRowIndex();
        Object detailType = model.getValue("detailtype");
        Object billPayerType = model.getValue("billpayertype");
        switch (propName) {
            // A non-null new payer rebuilds accountentry through billPayerChange, while clearing
            // the payer just empties it. On biztype_contract bills the expense entry is cleared in
            // both cases as well.
            case "billpayerid":
                if(propValue != null){
                    billPayerChange((DynamicObject)propValue);
                } else {
                    AmountQueryAndReimburseForMobUtils.clearEntry(model,"accountentry");
                }

                if (StringUtils.equals(detailType.toString(),"biztype_contract")){
                    AmountQueryAndReimburseForMobUtils.clearEntry(model,"expenseentryentity");
                }
                break;
            // Switching payer type drops all rows that belonged to the old type and resets the
            // balance label to zero at the currency's precision. For example, precision 2 with no
            // currency sign shows "¥ 0.00". For bos_user the applier is then brought in as the new
            // payer.
            case "billpayertype":{
                AmountQueryAndReimburseForMobUtils.clearEntry(model,"accountentry");
                if (StringUtils.equals(detailType.toString(),"biztype_contract")){
                    AmountQueryAndReimburseForMobUtils.clearEntry(model,"expenseentryentity");
                }
                DynamicObject currency = (DynamicObject)model.getValue("currency");
                int precision = currency.getInt("amtprecision");
                String sign = currency.getString("sign");
                sign = sign == null ? "¥" : sign;
                Label loanBalanceLabel = (Label)getView().getControl("lab_totalbillpayeramount");
                loanBalanceLabel.setText(sign + " " + new BigDecimal("0").setScale(precision));
                getView().updateView("lab_totalbillpayeramount");
                if (StringUtils.equals(billPayerType.toString(),"bos_user")){
                    autoBringBillPayer(model);
                }
                break;
            }
            // The payer is replaced only for the bos_user type; supplier or customer payers are
            // left alone when the applier changes.
            case "applier":
                if (StringUtils.equals(billPayerType.toString(), "bos_user")){
                    model.beginInit();
                    autoBringBillPayer(model);
                    model.endInit();//初始化状态下带入收款人，防止触发值变更
                    // The view must be refreshed by hand because the value was set while the model
                    // was in init mode.
                    getView().updateView("billpayerid");
                }
                break;

            // Refreshes the row's exchange rate for the newly chosen receiving currency. A missing
            // rate defaults to 1 and a missing quote type to "0". accquotetype is written only
            // when the entity defines that property.
            case "accountcurrency":
                Map<String,Object> exchangeRateMap = AmountChangeUtil.refreshEnrtyExchangeRate(model,this.getView(),(DynamicObject)propValue);
                BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal)exchangeRateMap.get("exchangeRate"),BigDecimal.ONE);
                String accQuoteType = ObjectUtils.defaultIfNull((String)exchangeRateMap.get("quoteType"),"0");
                if(model.getProperty("accquotetype") != null) {
                    model.setValue("accquotetype",accQuoteType,rowIndex);
                }
                BigDecimal accexchangerate = ObjectUtils.defaultIfNull((BigDecimal)exchangeRateMap.get("exchangeRate"),BigDecimal.ONE);
                model.setValue("accexchangerate",accexchangerate,rowIndex);
                break;
            // The balance depends on both payer and cost company, so it is recomputed only when
            // both are set.
            case "costcompany":
                DynamicObject billpayer = (DynamicObject)this.getModel().getValue("billpayerid");
                if (billpayer != null && propValue != null){
                    setTotalbillPayeramountLab(this.getModel(),this.getView(),billpayer);
                }
                break;
        }
    }

    /**收款人改变*/
    private void billPayerChange(DynamicObject billPayer){
        // isgetaccountcurrency stays "0" when the bill has no company. The entry is cleared first,
        // so the row created below is the only one. That is why later values are written at row 0.
        IDataModel model = getModel();
        String isgetaccountcurrency="0";
        if(getModel().getValue("company") != null){
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)model.getValue("company")).getPkValue());
        }
        AmountQueryAndReimburseForMobUtils.clearEntry(model,"accountentry");//先清除分录数据
        // True means no row is added, so contract-type public reimbursement bills end with an
        // empty account entry here.
        boolean flag =isNeedToAddARowByPayer();
        if(flag) return;
        // Adding the row fills it via afterAddRow; the pay mode below is set again explicitly from
        // the default pay mode.
        int rowIndex = model.createNewEntryRow("accountentry");
        //设置默认支付方式
        DynamicObject payMode = PayeeServiceHelper.getDefaultPayMode();
        model.setValue("paymode",ErCommonUtils.getPk(payMode),rowIndex);
        DynamicObjectCollection expCollection = model.getEntryEntity("expenseentryentity");
        //非对公报销单且参数为"0"时，按明细设置收款币别和收款金额
        if(!ErEntityTypeUtils.isPublicReimburseBill(this.getView().getEntityId())&&"0".equals(isgetaccountcurrency)) {
            //明细行只有一种币别时取该币别，否则取单据币别
            Set<Object> entrycurrency = expCollection.stream().map(entryRow -> entryRow.get("entrycurrency")).collect(Collectors.toSet());
            // Worked cases: two expense rows in the same currency give a set of size 1, and that
            // currency is used. Rows in two currencies, or no rows at all (size 0), fall back to
            // the bill currency.
            if (entrycurrency.size() == 1) {
                model.setValue("accountcurrency", ((DynamicObject) entrycurrency.iterator().next()).getPkValue(), 0);
            } else {
                model.setValue("accountcurrency", ((DynamicObject) model.getValue("currency")).getPkValue(), 0);
            }
            //收款金额取明细核定本位币金额之和
            BigDecimal expenseamount = AmountChangeUtil.sumAmountBy(expCollection, "expeapprovecurramount");
            // The receive amount is the sum of the rows' approved local-currency amounts, passed
            // on with loan type "0".
            model.setValue("receiveamount",expenseamount,0);
            AmountChangeUtil.setReciveAmount(this.getView(),model,expenseamount, "0");
        }
        // The balance label is refreshed for the new payer on every bill type, including those
        // that stopped before adding a row.
        setTotalbillPayeramountLab(model,this.getView(),billPayer);
    }

    /**收款人改变时候可用余额显示逻辑*/
    public static void setTotalbillPayeramountLab(IDataModel model, IFormView view, DynamicObject billpayer){
        // Sums the remaining balances of the payer's prepayment bills under the bill's cost
        // company and shows the total with the bill currency's sign and precision. Callers must
        // make sure costcompany is set, since its primary key is read without a null check.
        Long costcompanyid = (Long) ((DynamicObject)(model.getValue("costcompany"))).getPkValue();
        UpgradeResult upgradeResult = new UpgradeResult();
        // 汇总该收款人在费用承担公司下预付单的余额
        String sql = "select  sum(t.fBalanceAmount) BalanceAmount  from t_er_prepaybill  t   where  fbillpayerid = "+(Long)billpayer.getPkValue()+" and FCostCompanyID="+costcompanyid;
        // SUM returns a single row. Its value is null when no prepayment bill matches, and then
        // the total stays zero instead of failing on add.
        BigDecimal totalbalanceamount = DB.query(DBRoute.of("er"),sql,new ResultSetHandler<BigDecimal>(){
            public BigDecimal handle(ResultSet resultSet) throws Exception {
                BigDecimal balanceamount = BigDecimal.ZERO;
                while(resultSet.next()){
                    if(resultSet.getBigDecimal("BalanceAmount")!=null)
                        balanceamount =  balanceamount.add(resultSet.getBigDecimal("BalanceAmount"));
                }
                return balanceamount;
            }
        });
        DynamicObject currency = (DynamicObject)model.getValue("currency");
        String sign = currency.getString("sign");
        sign = sign == null ? "¥" : sign ;
        // The 4 is BigDecimal's half-up rounding mode, so with precision 2 a sum of 12.345 becomes
        // 12.35 and the label reads "¥ 12.35".
        totalbalanceamount = totalbalanceamount.setScale(currency.getInt("amtprecision"),4);
        Label loanBalanceLabel = (Label)view.getControl("lab_totalbillpayeramount");
        loanBalanceLabel.setText(sign + " " +totalbalanceamount);
        view.updateView("lab_totalbillpayeramount");

    }


    /**
     * Returns true only for public reimbursement bills whose detail type is biztype_contract
     * (case-sensitive match) or biztype_contractestimate (case-insensitive match). billPayerChange
     * then skips adding a row; every other bill type returns false.
     */
    protected  boolean isNeedToAddARowByPayer() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        boolean flag = false;
        if (ErEntityTypeUtils.isPublicReimburseBill(view.getEntityId())) {
            Object detailType = model.getValue("detailtype");
            if (StringUtils.equals(detailType.toString(), "biztype_contract")
                    || StringUtils.equalsIgnoreCase(detailType.toString(), "biztype_contractestimate")) {
                flag = true;
            }
        }

       return flag;
    }


    /**
     * Acts only on accountentry rows that were not produced by copying a row. Each new row first
     * gets the default pay mode, the bill currency (except on biztype_contract) and the row payer
     * type. Rows that adjustToJudgle selects then get the payer's account details and, when a
     * currency is present, the receive amount.
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        boolean isCopyRowInvoke = isCopyEntryRowInvoke();
        String entryName = e.getEntryProp().getName();
        IDataModel model=this.getModel();
        IFormView view=this.getView();
        String entityId = view.getEntityId();
        // The company parameter is read before the entry check. Only its value "1" changes
        // anything: supplier and customer rows then take the account's own currency.
        String isgetaccountcurrency="0";
        if(this.getModel().getValue("company")!= null){
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject) model.getValue("company")).getPkValue());
        }
        if ("accountentry".equalsIgnoreCase(entryName)){
            if (isCopyRowInvoke){ //复制分录不进行后续处理
                return;
            }
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            // The default pay mode is fetched once and reused for every added row; a null result
            // leaves the rows' pay mode empty.
            DynamicObject paymode = PayeeServiceHelper.getDefaultPayMode();
            if (rowDataEntities.length>0){
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    DynamicObject currency = (DynamicObject)model.getValue("currency");
                    model.setValue("paymode", paymode == null ? null : paymode.getPkValue(),rowIndex);
                    String detailType = model.getValue("detailtype").toString();
                    if (!StringUtils.equalsIgnoreCase(detailType, "biztype_contract")) {
                        model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
                    }
                    // Setting payertype in init mode keeps it from raising a change event; the
                    // explicit updateView then shows it. For example, billpayertype bos_user
                    // writes er_payeer.
                    model.beginInit();
                    model.setValue("payertype",PAYERTYPE.get(model.getValue("billpayertype").toString()),rowIndex);
                    model.endInit();
                    view.updateView("payertype",rowIndex);
                    // Only selected rows are filled with payer data; on most bills that is row 0
                    // alone.
                    boolean isneedclean = adjustToJudgle(rowIndex);
                    if(isneedclean){
                        DynamicObject billpayer = (DynamicObject)model.getValue("billpayerid");
                        if (billpayer != null) {
                            String billpayertype = (String) model.getValue("billpayertype");
                            switch (billpayertype) {
                                case "bd_supplier"://供应商
                                case "bd_customer"://客户
                                    // Suppliers and customers take their default bank information
                                    // when one exists. The payer is also written into the supplier
                                    // or customer field of the row, whichever matches the type.
                                    AccountInfo accountInfo = PublicReimbursePayerAcctUtils.getPayerDefaultInfo((String) model.getValue("billpayertype"), (Long) billpayer.getPkValue());
                                    if (accountInfo != null) {
                                        PublicReimbursePayerAcctUtils.fillBankInfo(model, accountInfo, rowIndex);
                                    }
                                    if (StringUtils.equalsIgnoreCase("bd_supplier", billpayertype)) {
                                        model.setValue("supplier", billpayer.getPkValue(), rowIndex);
                                    } else {
                                        model.setValue("customer", billpayer.getPkValue(), rowIndex);
                                    }
                                    if ("1".equals(isgetaccountcurrency) && accountInfo != null){
                                        Long tragCurrencyId = ErCommonUtils.getPk(accountInfo.getCurrency() ==null ? null :  accountInfo.getCurrency());
                                        model.setValue("accountcurrency",tragCurrencyId,rowIndex);
                                    }
                                    // The payer's name is copied trimmed, and only when its locale
                                    // value is non-null.
                                    if (billpayer.getLocaleString("name").getLocaleValue() != null) {
                                        model.setValue("payername", billpayer.getLocaleString("name").getLocaleValue().trim(), rowIndex);
                                    }
                                    break;
                                // Employees use the first of their default accounts. Payer and
                                // payer type are set in init mode so that no change events fire
                                // before fillAccountEntry writes the account fields.
                                case "bos_user"://内部员工
                                    //获取收款人的默认账户
                                    List<DynamicObject> defaultAccts = PayeeServiceHelper.getOtherDefaultAccountByPayerID((Long) billpayer.getPkValue(),model.getDataEntity().getPkValue(), false);
                                    model.beginInit();
                                    model.setValue("payer", billpayer.getPkValue(), rowIndex);
                                    model.setValue("payertype",PAYERTYPE.get((String) model.getValue("billpayertype")),rowIndex);
                                    model.endInit();
                                    if (defaultAccts.size() > 0) {
                                        CoreBaseBillServiceHelper.fillAccountEntry(model, rowIndex, defaultAccts.get(0));
                                    } else {
                                        // Without a default account, the payer details of this
                                        // row are cleared.
                                        model.setValue("payer", null,rowIndex);
                                        model.setValue("payername", null, rowIndex);
                                        model.setValue("payeraccount", null, rowIndex);
                                        model.setValue("payeraccountname", null, rowIndex);
                                        model.setValue("payerbank", null, rowIndex);
                                    }
                                    view.updateView("detailtype",rowIndex);
                                    break;
                                default:
                            }
                        } else {
                            // With no bill payer the row's payer fields are emptied.
                            model.setValue("payer", null,rowIndex);
                            model.setValue("payername", null, rowIndex);
                            model.setValue("payeraccount", null, rowIndex);
                            model.setValue("payeraccountname", null, rowIndex);
                            model.setValue("payerbank", null, rowIndex);
                        }
                        // The check reads the currency of row 0, not of the row being filled.
                        // Public reimbursement bills use the payable amount and write-off type;
                        // daily loan bills use the approved amount with type "1". Any other bill
                        // keeps zero, so no receive amount is set.
                        if((DynamicObject) model.getValue("accountcurrency", 0) != null){
                            //应付金额大于0时才设置收款金额
                            BigDecimal payAmount = BigDecimal.ZERO;
                            String loanType = "1";
                            if (ErEntityTypeUtils.isPublicReimburseBill(entityId)){
                                payAmount = (BigDecimal)model.getValue("payamount") ;//应付金额
                                loanType = (String)model.getValue("writeofftype");//核销类型
                            }else if (ErEntityTypeUtils.isDailyLoanBill(entityId)){
                                payAmount = (BigDecimal)model.getValue("approveamount") ;
                            }
                            if (payAmount.compareTo(BigDecimal.ZERO) > 0) {
                                AmountChangeUtil.setReciveAmount(view, model, payAmount, loanType);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否由分录复制行功能触发
     */
    private boolean isCopyEntryRowInvoke() {
        // Walks the current thread's stack from the innermost frame outward. It returns true if
        // the entry-copy operation appears before the form service's method dispatch frame. The
        // search stops at that dispatch frame, so callers further out are ignored, and false is
        // returned when neither frame appears.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            String traceText = stackTraceElement.toString();
            if (traceText.contains("kd.bos.form.operate.formop.CopyEntryRow.invokeOperation")){
                return true;
            } else if (traceText.contains("kd.bos.mservice.form.FormServiceImpl.invokeMethod")){
                break;
            }
        }
        return false;
    }

    /**
     * 判断该行是否需要带出收款信息：合同类对公报销单每行都带出，其他情况仅首行带出
     * @param rowIndex 行号
     */
    private boolean adjustToJudgle(int rowIndex) {
        // Worked cases: a public reimbursement bill with detail type biztype_contract gives true
        // for rows 0, 1 and 2. The same bill type with another detail type, or any other bill
        // type, gives true for row 0 only, so row 2 gets false.
        boolean flag = false;
        String entityId = getView().getEntityId();
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            String detailType = getModel().getDataEntity().getString("detailtype");
            if (!StringUtils.equalsIgnoreCase(detailType,"biztype_contract") && !StringUtils.equalsIgnoreCase(detailType, "biztype_contractestimate")){
                flag = (rowIndex == 0);
            } else {
                flag = true ;
            }
        }else{
            flag = (rowIndex == 0);
        }
        return flag;
    }


    /**收款人默认自动带出申请人*/
    private void autoBringBillPayer(IDataModel model){
        // Without an applier there is nothing to bring, so the payer is left as it is.
        DynamicObject applier = (DynamicObject)model.getValue("applier");
        if (applier == null) {
            return;
        }
        // The applier's primary key is set as the payer. Only the applier-change caller wraps this
        // call in beginInit/endInit; the other callers set the payer with normal change handling.
        Long applierId = (Long)applier.getPkValue();
        model.setValue("billpayerid",applierId);
    }
}
