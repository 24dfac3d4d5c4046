/*
 * Backs a mobile page where one expense row of a trip reimbursement is entered or edited. The page
 * sits under a parent view whose "tripentry" rows hold nested "entryentity" expense rows, and that
 * parent sits under the bill-head view. On opening, it copies head fields and custom parameters
 * into its own model, fills itself from one nested parent row, and assigns an expense id. Field
 * changes then recompute the local amount, tax, tax-exclusive amount, deductible tax and in/out
 * amount. On save it pushes invoice data cached under that id into the parent, copies the shared
 * fields back to the parent row, re-totals the trip amount and closes.
 */
package kd.fi.er.formplugin.mobile;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * <h3> ExpenseRecordPlugin </h3>
 * <p>费用录入页插件</p>
 */
public class ExpenseRecordPlugin extends AbstractMobFormPlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(ExpenseRecordPlugin.class);
    /**
     * Fields checked on save when the chosen expense type is not VAT-inclusive, that is when
     * "isvactax" is false.
     */
    private static final String[] requiredProps = {
            "orientryamount" //费用金额
    };

    /**
     * Fields checked on save when "isvactax" is true, so the tax-exclusive amount must also be
     * present.
     */
    private static final String[] requiredIsvactaxProps = {
            "notaxamount", //不含税金额
            "orientryamount" //金额
    };

    /**
     * Registers the save button so that beforeClick and click receive it, and registers this
     * plugin as the F7 listener of "expenseitem" so that beforeF7Select narrows that picker.
     */
    @Override
    public void initialize() {
        super.initialize();
        addClickListeners(new String[]{"btn_save"});
        BasedataEdit expenseSelsect = ((BasedataEdit) this.getView().getControl("expenseitem"));
        expenseSelsect.addBeforeF7SelectListener(this);
    }

    /**
     * Adds filters to the expense item picker's existing QFilter list, so they combine with
     * whatever filters the list already has. Enabled items are always required. When a parent view
     * exists and its model holds a company, the company-scoped base data filter for
     * "er_tripexpenseitem" is added as well. The cast assumes the picker opens with a
     * MobileListShowParameter.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = ((Control) e.getSource()).getKey();
        if (StringUtils.equalsIgnoreCase(key, "expenseitem")) {
            MobileListShowParameter listShowParameter = (MobileListShowParameter) e.getFormShowParameter();
            List<QFilter> listQFilter = listShowParameter.getListFilterParameter().getQFilters();
            listQFilter.add(new QFilter("enable", "=", Boolean.TRUE));

            IFormView parenView = this.getView().getParentView();
            if (parenView != null) {
                Object company = parenView.getModel().getValue("company");
                if (company != null) {
                    // The company value is read as a DynamicObject, and its primary key is taken
                    // as a Long.
                    Long companyId = (Long) ((DynamicObject) company).getPkValue();
                    QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripexpenseitem", companyId);
                    listQFilter.add(bdFilter);
                }
            }
        }
    }

    /**
     * Turns off the data-change check so that closing never asks about unsaved edits. Edits reach
     * the parent only through the save button.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        e.setCheckDataChange(false);
        super.beforeClosed(e);
    }


    /**
     * Runs once when the model is created and does nothing without a parent view. Head fields are
     * copied first, because the bill-status check below reads the copied "billstatus". Custom
     * parameters then set the currency, exchange rate and quote type. Status "0" fills a new row
     * and "1" fills an existing one. Other status values skip both fills, but the editable state
     * and the expense id are still set.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 父页面
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        // 从父页面带出头字段值
        initHeadFieldValueByParentView();
        String billStatus = (String) model.getValue("billstatus");
        if (ErBillStatusEnum.B.toString().equals(billStatus) || ErBillStatusEnum.C.toString().equals(billStatus) || ErBillStatusEnum.E.toString().equals(billStatus) || ErBillStatusEnum.F.toString().equals(billStatus) || ErBillStatusEnum.G.toString().equals(billStatus) || ErBillStatusEnum.H.toString().equals(billStatus) || ErBillStatusEnum.I.toString().equals(billStatus)) {
            view.setStatus(OperationStatus.VIEW);
        }
        // 币别是否在行程分录显示
        boolean iscurrencyshowintripentry = !DailyBillServiceHelper.isNewTripReim(parentView.getParentView().getModel()) && SystemParamterUtil.getIsCurrencyShowinTripentry(ErCommonUtils.getPk(parentView.getParentView().getModel().getValue("company")));
        // The flag is true only when the grandparent model is not a new-style trip reimbursement
        // and the system parameter for the grandparent's company allows it, so a grandparent view
        // must exist here.
        model.setValue("iscurrencyshowintripentry", iscurrencyshowintripentry);
        // 获取所有的传入的自定义参数
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> mapCustomParam = showParameter.getCustomParams();
        // 币别是否显示
        boolean iscurrency = (boolean) mapCustomParam.get("iscurrency");
        // "iscurrency" is unboxed straight from the custom parameters, so the caller must pass it
        // as a boolean.
        model.setValue("iscurrency", iscurrency);
        // 币别
        model.setValue("entrycurrency", mapCustomParam.get("entrycurrency"));
        // 汇率
        BigDecimal exchangeRate = new BigDecimal(String.valueOf(mapCustomParam.get("exchangerate")));
        // The rate is parsed from the string form of the parameter, so the parameter must be
        // present and numeric. A zero rate is stored as one: "0" gives 1, while "6.5" stays 6.5.
        model.setValue("exchangerate", BigDecimal.ZERO.compareTo(exchangeRate) == 0 ? BigDecimal.ONE : exchangeRate);

        model.setValue("detailquotetype", mapCustomParam.get("detailquotetype"));

        // "status" must be present. "0" means a new row and "1" means an edit. For a new row,
        // "expenseitem" must also hold a long-parsable id.
        String pageStatus = mapCustomParam.get("status").toString();
        if ("0".equals(pageStatus)) {
            // 新增
            Long expenseitemId = Long.valueOf(String.valueOf(mapCustomParam.get("expenseitem")));
            initNewTripReimbuserEntry(model, view, expenseitemId);
        } else if ("1".equals(pageStatus)) {
            // 编辑
            initViewTripReimbuserEntry(model, view, mapCustomParam);
        }

        // Applies the invoice-cloud lock on tax fields after the fill, so values filled from the
        // parent do not re-enable anything.
        updateTaxAndTaxrateEditable();

        // Runs last and sets "enpenseid". That id is the suffix for the page-cache keys
        // "invoiceentry" and "invoiceitementry" used by the invoice methods below.
        initExpenseId();
    }

    /**
     * 为头字段赋值
     */
    protected void initHeadFieldValueByParentView() {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            IDataModel pModel = parentView.getModel();
            // Only fields that exist in the parent model are copied, so a parent without, say,
            // "bizdate" simply leaves that field at its default.
            setValue(pModel, "currency", "iscurrency", "company", "costcompany", "billstatus", "isopentripstd", "tripstandcon", "isnoctrltripvhcctrlv", "istravelers", "bizdate");
        }
    }

    /**
     * Copies each named field from the given model into this model. A field is copied only when
     * the source model defines a property of that name.
     */
    private void setValue(IDataModel pModel, String... fields) {
        for (String field : fields) {
            if (pModel.getProperty(field) != null) {
                this.getModel().setValue(field, pModel.getValue(field));
            }
        }
    }

    /**
     * Runs on every data bind, so the tax-field lock and the extended invoice number are reapplied
     * each time.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        updateTaxAndTaxrateEditable();
        initInvoiceExt();
    }

    /**
     * Applies only to rows whose "itemfrom" is "0". For those rows, the "invoiceno" custom
     * parameter is shown in "invoiceno_ext". "itemfrom" must be non-null, because equals is called
     * on it.
     */
    private void initInvoiceExt() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Object invoiceNo = param.getCustomParam("invoiceno");
        String itemForm = (String) this.getModel().getValue("itemfrom"); //处理发票数据
        if (itemForm.equals("0")) {
            this.getModel().setValue("invoiceno_ext", invoiceNo);
            this.getView().updateView("invoiceno_ext");
        }
    }


    /**
     * Only the first entry of the change set is used. The bill head is reached through two parent
     * hops, so both views must exist. The head's company and currency ids feed the currency and
     * amount cases. Several cases write other fields, and those writes can land in further cases
     * of this same switch.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        IDataModel model = this.getModel();

        // 报销单所有数据
        IDataModel reimburseBillModel = getView().getParentView().getParentView().getModel();
        // 报销单公司、币别
        Long companyId = (Long) reimburseBillModel.getValue("company_id");
        // "currency_Id" is the reimbursement bill's own currency. It is compared against the row
        // currency and used for precision when the original amount changes.
        Long currencyId = (Long) reimburseBillModel.getValue("currency_Id");

        switch (propName) {
            // 币别字段:币别发送改变时,对应汇率字段应进行对应的计算
            case "entrycurrency": {
                DynamicObject currency = (DynamicObject) propValue;
                if (currency == null) {
                    // 没选中币别，币别不能为空,重新赋值为原来的币种
                    model.setValue("entrycurrency", valueSet[0].getOldValue());
                    // Clearing the currency writes the old value back and stops, so the exchange
                    // rate and flags stay as they were.
                    return;
                }
                Long orcCurrencyId = (Long) currency.getPkValue();
                // "isentrycurrency" is false only when the row currency equals the bill currency.
                // For example, row currency id 1 against bill currency id 1 gives false, and 2
                // against 1 gives true.
                if (orcCurrencyId.compareTo(currencyId) == 0) {
                    // 如果选择与报销单一致币别，则设置为否
                    model.setValue("isentrycurrency", Boolean.FALSE);
                } else {
                    model.setValue("isentrycurrency", Boolean.TRUE);
                }

                Object costCompany = reimburseBillModel.getValue("costcompany");
                Map<String, Object> exchangeMap = CommonServiceHelper.getExchangeRateFromSysParams(companyId, costCompany, orcCurrencyId, currencyId, model);

                String detailQuoteType = (String) ObjectUtils.defaultIfNull(exchangeMap.get("quoteType"), "0");
                // A missing quote type falls back to "0" and a missing rate falls back to 1.
                // Writing the rate below feeds the "exchangerate" case, which recomputes the local
                // amount and the tax.
                BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeMap.get("exchangeRate"), BigDecimal.ONE);

                // The quote type is written only when this form defines the field, so forms
                // without it still get the rate.
                if (model.getProperty("detailquotetype") != null) {
                    model.setValue("detailquotetype", detailQuoteType);
                }
                model.setValue("exchangerate", exchangeRate);
                break;
            }
            case "exchangerate":
            case "taxrate": {
                // A rate change of either kind always recomputes tax from the amount, unlike the
                // original-amount case, which skips it at a zero rate.
                entryOriAmountChange(model, true);
                break;
            }
            case "taxamount": {
                // The new tax is mirrored into the approved tax before the tax-exclusive and
                // deductible amounts are refreshed. The in/out amount is then recalculated as a
                // tax-driven change, type "1".
                model.setValue("approvetax", valueSet[0].getNewValue());
                refreshNotaxAmount();
                //如果税额改变，同时刷新对应的进出项金额
                refreshInOutAmount("1");
                break;
            }
            case "airportconstructionfee": {//改变机建费金额后,税额和税率根据税率开关判断是否要进行改变
                BigDecimal taxRateAir = (BigDecimal) getModel().getValue("taxrate", valueSet[0].getRowIndex());
                // Tax is re-derived from the amount net of the fee only while the row's tax rate
                // is non-zero. At a zero rate, the current tax is kept and only the tax-exclusive
                // amount follows.
                whenTaxRateOrExpenseAmountChanged(taxRateAir.compareTo(BigDecimal.ZERO) != 0);
                break;
            }
            case "expenseitem": {
                // 费用类型点击清除，需将不可为空字段值重置
                if (propValue == null) {
                    // Clearing the expense type restores the previous one, so the refresh calls
                    // below still see a non-null item in the model. The seat grade is cleared in
                    // either case.
                    getModel().setValue("expenseitem", valueSet[0].getOldValue(), valueSet[0].getRowIndex());
                }
                // 费用等级置空
                getModel().setValue("mulseatgrade", null, valueSet[0].getRowIndex());
                refreshShowTax((DynamicObject) propValue);
                refreshInvoiceTax();
                break;
            }
            case "offset": {
                if ((boolean) valueSet[0].getNewValue()) {
                    // With offset on, all of the tax is deductible; with offset off, none of it
                    // is. For example, a tax of 13 gives a deductible tax of 13 or 0.
                    getModel().setValue("deductibletax", getModel().getValue("taxamount"));
                } else {
                    getModel().setValue("deductibletax", BigDecimal.ZERO);
                }
                break;
            }
            case "orientryamount": {
                // Quote type falls back to "0" when the row has none.
                String detailQuoteType = ObjectUtils.defaultIfNull(getModel().getDataEntity(true).getString("detailquotetype"), "0");

                int currencyPrecision = AmountUtils.getCurrencyPrecision(currencyId);
                // Converts using the bill currency's precision. The call at the end of this case
                // recomputes "entryamount" through refreshEntryAmount with the precision of this
                // form's "currency" field, and that later value is the one that remains.
                BigDecimal entryAmount = AmountUtils.getCurrencyAmount((BigDecimal) e.getChangeSet()[0].getNewValue(), getModel().getDataEntity(true).getBigDecimal("exchangerate"), currencyPrecision, detailQuoteType);
                getModel().setValue("entryamount", entryAmount);

                BigDecimal taxRate = (BigDecimal) getModel().getValue("taxrate", valueSet[0].getRowIndex());
                // Tax is recomputed only at a non-zero rate. At a zero rate, the stored tax is
                // kept and the tax-exclusive amount becomes the amount minus that tax.
                entryOriAmountChange(model, !(taxRate.compareTo(BigDecimal.ZERO) == 0));
                break;
            }
            case "invoiceno_ext": {
                setInvoiceNo(valueSet);
                break;
            }
            case "deductibletax": {//可抵扣税额
                // Each changed field maps to its own in/out type: deductible tax is "3" and
                // approved tax is "2". refreshInOutAmount decides from that type whether to
                // recalculate.
                refreshInOutAmount("3");
                break;
            }
            case "approvetax": {//审定税额
                refreshInOutAmount("2");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies the extended invoice number into "invoiceno_entry", and only for rows whose
     * "itemfrom" is "0".
     */
    private void setInvoiceNo(ChangeData[] valueSet) {
        String itemForm = (String) this.getModel().getValue("itemfrom"); //电子发票存放发票号码自动关联发票
        if (itemForm.equals("0")) {
            this.getModel().setValue("invoiceno_entry", valueSet[0].getNewValue());
        }
    }

    /**
     * 刷新不含税金额
     */
    private void refreshNotaxAmount() {
        // Deductible tax is refreshed from the raw tax before the null defaults apply. The
        // tax-exclusive amount is then the amount minus tax, for example 113 − 13 = 100, with a
        // missing value counting as zero.
        IDataModel model = getModel();
        BigDecimal orientryAmount = (BigDecimal) model.getValue("orientryamount");
        BigDecimal taxAmount = (BigDecimal) model.getValue("taxamount");
        refreshDeductibletax(model, taxAmount);
        orientryAmount = ObjectUtils.defaultIfNull(orientryAmount, BigDecimal.ZERO);
        taxAmount = ObjectUtils.defaultIfNull(taxAmount, BigDecimal.ZERO);
        BigDecimal noTaxAmount = (orientryAmount.subtract(taxAmount));
        model.setValue("notaxamount", noTaxAmount);
    }


    /**
     * 刷新抵扣的进销项的金额
     *
     * @param changeFieldType
     */
    private void refreshInOutAmount(String changeFieldType) {
        //转出的税额计算公式类型
        String formulaType = ErStdConfig.get("transferouttax.formula");
        //变更字段类型：税额（1），审定税额（2），可抵扣税额（3）
        if (!changeFieldType.isEmpty() && !formulaType.equalsIgnoreCase(changeFieldType) && !"3".equalsIgnoreCase(changeFieldType)) {
            // The configured formula type chooses which field drives the calculation. The method
            // continues only for an empty type, for a type equal to the formula, or for "3". With
            // formula "1", a tax change ("1") and a deductible change ("3") recalculate, while an
            // approved-tax change ("2") returns here.
            return;
        }

        // The company and cost company are read only when this entity defines them, so the
        // taxpayer check below may receive null references.
        DynamicObject costcompany = null;
        if (getModel().getDataEntity(true).getDynamicObjectType().getProperty("costcompany") != null) {
            costcompany = getModel().getDataEntity(true).getDynamicObject("costcompany");
        }
        DynamicObject company = null;
        if (getModel().getDataEntity(true).getDynamicObjectType().getProperty("company") != null) {
            company = getModel().getDataEntity(true).getDynamicObject("company");
        }
        BigDecimal taxAmount = (BigDecimal) getModel().getValue("taxamount");
        BigDecimal approveTax = (BigDecimal) getModel().getValue("approvetax");
        BigDecimal deductibleTax = (BigDecimal) getModel().getValue("deductibletax");//可抵扣税额
        //进出项金额= 转出税额计算公式(税额 / 审定税额) - 可抵扣税额
        BigDecimal inOutAmount ;
        // Formula "1" uses tax minus deductible tax, and any other formula uses approved tax minus
        // deductible tax. For example, tax 13 with deductible tax 0 gives 13, while offset on
        // makes deductible tax equal to tax and gives 0.
        if (StringUtils.equalsIgnoreCase(formulaType,"1")) {
            inOutAmount = taxAmount.subtract(deductibleTax);
        } else {
            inOutAmount = approveTax.subtract(deductibleTax);
        }
        //差异金额大于0 且公司是含有进项税的纳税人 才允许
        if (!(BigDecimal.ZERO.compareTo(inOutAmount) < 0 && InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costcompany)))) {
            // Only a positive difference survives, and only for a company and cost company that
            // are deductible taxpayers. Otherwise the in/out amount is zero.
            inOutAmount = BigDecimal.ZERO;
        }
        logger.info("refreshInOutAmount changeFieldType: " + changeFieldType + "   ,inOutAmount: " + inOutAmount);
        getModel().setValue("iteminoutamount", inOutAmount);
    }

    /**
     * Handles the save button. "status" and an Integer "index" must be in the custom parameters.
     * Required fields are validated first, and a failed check leaves the page open. Cached
     * invoices are then pushed to the parent, and the row's fields are copied into the parent row
     * at "index". After that the trip total is re-summed, the index is returned, the parent is
     * refreshed on the client and this page closes.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> mapCustomParam = showParameter.getCustomParams();
        String pageStatus = mapCustomParam.get("status").toString();
        int index = (int) mapCustomParam.get("index");
        switch (key) {
            case "btn_save": {
                IDataModel model = getModel();
                DynamicObject dynObj = model.getDataEntity();
                // 费用字段校验
                boolean isvactax = (boolean) model.getValue("isvactax");
                if (isvactax) {
                    if (!CommonServiceHelper.requireValidate(dynObj, requiredIsvactaxProps, this)) {
                        return;
                    }
                } else {
                    if (!CommonServiceHelper.requireValidate(dynObj, requiredProps, this)) {
                        return;
                    }
                }

                IFormView parentView = this.getView().getParentView();
                IDataModel tripEntryModel = parentView.getModel();
                // 获取费用类型对象集合
                DynamicObjectCollection tripEntry = tripEntryModel.getEntryEntity("tripentry");
                // 获取pentry的属性对象集合
                DataEntityPropertyCollection pentryProps = ((DynamicObjectCollection) tripEntry.get(0).get("entryentity")).getDynamicObjectType().getProperties();

                DynamicObject dataEntity = model.getDataEntity();
                // 获取所有dataentity的属性对象集合
                DataEntityPropertyCollection entryProps = dataEntity.getDynamicObjectType().getProperties();
                // 用于记录相同属性的个数
                int cou = 0;

                // Runs before the field copy, so invoice entries cached for this expense id reach
                // the parent model first.
                cacheToEntry();

                if (!tripEntry.isEmpty()) {
                    // 发票服务判断
                    if (haveInvoice()) {
                        // When invoices are cached for this expense, the first trip row's currency
                        // is set to this row's currency.
                        tripEntryModel.setValue("tripcurrency", ErCommonUtils.getObjectValue(model.getValue("entrycurrency")), 0);
                    }
                    // 通过pageStatus标识状态去处理保存
                    if ("0".equals(pageStatus)) {
                        // 新增时，有表单号才回写
                        String formId = (String) tripEntryModel.getValue("formid");
                        if (StringUtils.isNotEmpty(formId)) {
                            // For a new row, the parent row receives the expense id before the
                            // copy, so its id matches the id in the cache keys. Nothing is copied
                            // back when the parent has no "formid".
                            setItemId(index, tripEntryModel);
                            for (IDataEntityProperty property : entryProps) {
                                // 获取属性字段
                                String propertyName = property.getName();
                                // 向pentry 的dataentity新增数据
                                if (pentryProps.get(propertyName) != null && !"id".equalsIgnoreCase(propertyName) && !"seq".equalsIgnoreCase(propertyName)) {
                                    IDataEntityProperty pProName = pentryProps.get(propertyName);
                                    if (pProName != null) {
                                        // 判断金额是否重复
                                        if ("taxamount".equals(propertyName) || "orientryamount".equals(propertyName)) {
                                            cou += 1;
                                            // Each amount field's name and value are swapped
                                            // through relacePropertyName, so the parent always
                                            // receives "orientryamount" before "taxamount"
                                            // whatever order the properties are listed in.
                                            propertyName = relacePropertyName(propertyName, cou);
                                        } else if ("offset".equals(propertyName)) {
                                            // 先写入取反的抵扣值，再写入当前值
                                            tripEntryModel.setValue(propertyName, !(boolean) model.getValue(propertyName), index);
                                        }
                                        // For "offset", the negated value is written first and the
                                        // real value second, so the parent field goes through a
                                        // change even when it already held the current value.
                                        tripEntryModel.setValue(propertyName, ErCommonUtils.getObjectValue(model.getValue(propertyName)), index);
                                    }
                                }
                            }
                        }

                    } else if ("1".equals(pageStatus)) {
                        index = Integer.parseInt(mapCustomParam.get("index").toString());


                        // In edit mode, the local amount is recomputed from the original amount
                        // before copying. Unlike new mode, "attribute" is also excluded from the
                        // copy.
                        refreshEntryAmount(model, "orientryamount", "entryamount", "exchangerate", "detailquotetype");

                        for (IDataEntityProperty property : entryProps) {
                            // 获取属性字段
                            String propertyName = property.getName();
                            // 向pentry 的dataentity新增数据
                            if ("id".equalsIgnoreCase(propertyName) || "seq".equalsIgnoreCase(propertyName) || "attribute".equalsIgnoreCase(propertyName)) {
                                continue;
                            }
                            IDataEntityProperty pProName = pentryProps.get(propertyName);
                            if (pProName != null) {
                                // 判断金额是否重复
                                if ("taxamount".equals(propertyName) || "orientryamount".equals(propertyName)) {
                                    cou += 1;
                                    propertyName = relacePropertyName(propertyName, cou);
                                }
                                tripEntryModel.setValue(propertyName, ErCommonUtils.getObjectValue(model.getValue(propertyName)), index);
                            }
                        }
                        // In edit mode, the id is set after the copy. It is still written only
                        // when the parent row has no id yet.
                        setItemId(index, tripEntryModel);
                    }
                }
                // 刷新费用分录金额
                refreshTripEntryAmount(tripEntryModel);
                // 返回父页面
                getView().returnDataToParent(index);
                getView().sendFormAction(parentView);
                this.getView().close();
                break;
            }
            default:
                break;
        }
    }


    /**
     * 用于处理金额重复的属性
     *
     * @param propertyName 属性名
     * @param cou          相同的计数
     */
    private String relacePropertyName(String propertyName, int cou) {
        // Trace for the first amount property seen: if it is "taxamount", "orientryamount" is
        // written in its place. For the second, if it is "orientryamount", "taxamount" is written.
        // Any other pairing keeps the name, so the write order is always the original amount
        // first, then the tax.
        if (cou == 1 && "taxamount".equals(propertyName)) {
            propertyName = "orientryamount";
        } else if (cou == 2 && "orientryamount".equals(propertyName)) {
            propertyName = "taxamount";
        }
        return propertyName;
    }

    /**
     * Sums "orientryamount" over the parent's current nested expense rows into "triporiamount" of
     * the current trip row. For example, rows of 100 and 50.5 give 150.5.
     */
    private void refreshTripEntryAmount(IDataModel model) {
        DynamicObjectCollection entryDatas = model.getEntryEntity("entryentity");
        BigDecimal tripAmount = BigDecimal.ZERO;
        for (DynamicObject entryData : entryDatas) {
            BigDecimal entryAmount = entryData.getBigDecimal("orientryamount");
            tripAmount = entryAmount.add(tripAmount);
        }
        int tripEntryIndex = model.getEntryCurrentRowIndex("tripentry");
        model.setValue("triporiamount", tripAmount, tripEntryIndex);
    }

    /**
     * 按汇率和报价方式计算本位币金额
     *
     * @param model             模型
     * @param oriAmountField    原币金额字段
     * @param amountField       本位币金额字段
     * @param exchangeRateField 汇率字段
     * @param quoteTypeField    报价方式字段
     */
    private void refreshEntryAmount(IDataModel model, String oriAmountField, String amountField, String exchangeRateField, String quoteTypeField) {
        // Missing inputs default to an amount of 0, a rate of 1 and quote type "0". Precision
        // comes from this model's "currency" field. AmountUtils converts the original amount with
        // that rate and quote type and rounds it to that precision.
        BigDecimal oriAmount = ObjectUtils.defaultIfNull((BigDecimal) model.getValue(oriAmountField), BigDecimal.ZERO);
        BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal) model.getValue(exchangeRateField), BigDecimal.ONE);
        String detailQuoteType = ObjectUtils.defaultIfNull((String) model.getValue(quoteTypeField), "0");
        int currencyPrecision = AmountUtils.getCurrencyPrecision(model, "currency");
        BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(oriAmount, exchangeRate, currencyPrecision, detailQuoteType);
        model.setValue(amountField, currencyAmount);
    }


    /**
     * 分录上的金额发生变化
     *
     * @param model               分录的模型
     * @param needRecalculateTax  是否需要重新计算税额
     */
    private void entryOriAmountChange(IDataModel model, boolean needRecalculateTax) {
        // Local amount is refreshed before the tax, so both use the current original amount.
        refreshEntryAmount(model, "orientryamount", "entryamount", "exchangerate", "detailquotetype");
        whenTaxRateOrExpenseAmountChanged(needRecalculateTax);
    }

    /**
     * 编辑时为分录赋值
     *
     * @param model         分录模型
     * @param mapCustomParm 自定义参数
     */
    private void initViewTripReimbuserEntry(IDataModel model, IFormView view, Map<String, Object> mapCustomParm) {
        // "index" must parse as an int that points at an existing nested expense row of the first
        // trip row.
        int index = Integer.parseInt(mapCustomParm.get("index").toString());
        fillEntryDynamicObject(model, view, index);
    }

    /**
     * 新增时，为分录赋初始值
     *
     * @param model 模型
     * @param view  视图
     */
    private void initNewTripReimbuserEntry(IDataModel model, IFormView view, Long expenseitemId) {
        // 获取总费用的分录字段
        DynamicObjectCollection tripEntry = (DynamicObjectCollection) view.getParentView().getModel().getDataEntity(true).get("tripentry");
        // Only the first trip row is used. For a new row, the last nested expense row is the one
        // read into this form, so the parent must already hold it at the end. The type icon is set
        // only when a nested row exists.
        if (!tripEntry.isEmpty()) {
            DynamicObject tripDetail = tripEntry.get(0);
            // 获取分录对应的集合
            DynamicObjectCollection pentryentity = (DynamicObjectCollection) tripDetail.get("entryentity");
            if (!pentryentity.isEmpty()) {
                // 将最后一行的数据赋值给表单上的分录
                fillEntryDynamicObject(model, view, pentryentity.size() - 1);

                // The expense type must be found for the given id, because its icon is read
                // without a null check.
                DynamicObject expenseItemIdInfo = queryExpenseItemInfomation(expenseitemId);
                String expenseitemIcon = expenseItemIdInfo.getString("expenseitemicon");
                model.setValue("pic", expenseitemIcon);
            }
        }
    }

    /**
     * 费用类型
     *
     * @param pk 费用类型
     * @return 费用类型对象
     */
    private DynamicObject queryExpenseItemInfomation(long pk) {
        // Loads only the listed fields of the expense type from the cache, so callers can read
        // just id, number, name, icon and "isvactax".
        return BusinessDataServiceHelper.loadSingleFromCache(pk, "er_tripexpenseitem", "id,number,name,expenseitemicon,isvactax");
    }

    /**
     * 填充表单数据
     *
     * @param model       模型
     * @param view        视图
     * @param entryIndext 分录索引
     */
    private void fillEntryDynamicObject(IDataModel model, IFormView view, int entryIndext) {
        // 总费用
        IFormView parentView = this.getView().getParentView();
        // Reads nested row "entryIndext" of the first trip row. Every property present in both the
        // parent row type and this form is copied into this form.
        IDataModel tripEntryModel = parentView.getModel();
        DynamicObjectCollection tripEntry = tripEntryModel.getEntryEntity("tripentry");
        DynamicObject tripDetail = tripEntry.get(0);
        DynamicObjectCollection expenseEntry = (DynamicObjectCollection) tripDetail.get("entryentity");
        DynamicObject pentryentity = expenseEntry.get(entryIndext);
        DataEntityPropertyCollection pentryProps = expenseEntry.getDynamicObjectType().getProperties();

        DynamicObject dataEntity = model.getDataEntity();
        DataEntityPropertyCollection props = dataEntity.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : props) {
            // 获取属性字段
            String propertyName = property.getName();
            // 向pentry 的dataentity新增数据
            if (pentryProps.get(propertyName) != null) {
                Object parentProperty = pentryentity.get(propertyName);
                if (parentProperty instanceof DynamicObjectCollection) {
                    // A collection-valued property is assigned as the parent's collection object
                    // itself. All other values go through ErCommonUtils.getObjectValue.
                    model.setValue(propertyName, parentProperty);
                    continue;
                }
                model.setValue(propertyName, ErCommonUtils.getObjectValue(pentryentity.get(propertyName)));
            }
        }
        // 从父页面带出 isopenhighseasontripstd
        getModel().setValue("isopenhighseasontripstd", parentView.getModel().getValue("isopenhighseasontripstd"));
    }

    /**
     * Cancels the save click when no expense type is chosen, so click's save branch always runs
     * with an expense item present.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IDataModel model = getModel();
        if (StringUtils.equals(key, "btn_save")) {
            if (!CommonServiceHelper.requireValidate(model.getDataEntity(), new String[]{"expenseitem"}, this)) {
                evt.setCancel(true);
                return;
            }
        }
    }

    /**
     * Recomputes tax from the original amount. It needs a non-null amount, tax rate and row
     * currency. When recalculation is not requested, the stored tax is used instead. The results
     * are written only when the row is not a locked invoice-cloud row, but the three tax views are
     * refreshed either way.
     */
    private void whenTaxRateOrExpenseAmountChanged(boolean needRecalculateTax) {
        // 实时计算税额
        // 个人费用金额
        IDataModel dataModel = getModel();
        BigDecimal expenseAmountOri = (BigDecimal) dataModel.getValue("orientryamount");
        // 税率
        BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate");
        // The rate is held as a percentage, so 13 becomes 0.1300, keeping four decimals with
        // half-even rounding.
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
        // 币别，精度
        DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("entrycurrency");
        int precision = expenseCurrencyDO.getInt("amtprecision");
        // 费用类型
        DynamicObject tripItemDO = (DynamicObject) dataModel.getValue("expenseitem");
        String attribute = "";
        if (tripItemDO != null) {
            attribute = tripItemDO.getString("attribute");
        }

        BigDecimal taxAmount;
        if (needRecalculateTax) {
            if (org.apache.commons.lang.StringUtils.equals(attribute, "2")) {
                BigDecimal airportConstrutionAmount = (BigDecimal) getModel().getValue("airportconstructionfee");
                airportConstrutionAmount = ObjectUtils.defaultIfNull(airportConstrutionAmount, BigDecimal.ZERO);
                // For expense types with attribute "2", the airport construction fee is taken off
                // before the tax is extracted. For example, 213 with a fee of 50 at 9% gives 163 ×
                // 0.09 / 1.09 = 13.46 at two decimals.
                taxAmount = (expenseAmountOri.subtract(airportConstrutionAmount)).multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
            } else {
                // Extracts tax from a tax-inclusive amount, rounded to the currency's
                // "amtprecision". For example, 113 at 13% gives 113 × 0.13 / 1.13 = 13.00.
                taxAmount = expenseAmountOri.multiply(expenseTaxrate).divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
            }
        } else {
            // 不需要计算税额
            taxAmount = (BigDecimal) getModel().getValue("taxamount");
        }
        IDataModel model = getModel();

        // The company used here comes from this form's own "company" field, not from the bill
        // head.
        boolean isAllowEditTaxAndTaxRate = SystemParamterUtil.isEnableItemAmountEdit(ErCommonUtils.getPk(model.getValue("company")));

        boolean automapinvoice = false;
        IFormView view = getView();
        if (view != null) {
            IFormView pView = view.getParentView();
            if (pView != null) {
                IFormView billHeadView = pView.getParentView();
                if (billHeadView != null) {
                    DynamicObject headDO = billHeadView.getModel().getDataEntity(true);
                    automapinvoice = headDO.getBoolean("automapinvoice");
                }
            }
        }
        Boolean isFromInCloud = StringUtils.equals((String) model.getValue("itemfrom"), ItemFrom.InvoiceCloud.getValue());

        // Locked only when all three hold: the row came from the invoice cloud, the bill head
        // auto-maps invoices, and the company parameter forbids editing tax.
        boolean isNotAllow = isFromInCloud && automapinvoice && !isAllowEditTaxAndTaxRate;
        // 不含税金额
        BigDecimal noTaxAmount = (expenseAmountOri.subtract(taxAmount));
        // 发票云自动关联且不允许修改税额税率时，不更新税额和不含税金额
        if (!isNotAllow) {
            // The tax-exclusive amount is the amount minus the tax. For example, 113 − 13 = 100.
            model.setValue("notaxamount", noTaxAmount);
            model.setValue("taxamount", taxAmount);
            refreshDeductibletax(dataModel, taxAmount);
        }
        this.getView().updateView("taxamount");
        this.getView().updateView("notaxamount");
        this.getView().updateView("deductibletax");//可抵扣税额
    }

    /**
     * "offset" must be non-null. When true the deductible tax equals the given tax, and when false
     * it is zero.
     */
    private void refreshDeductibletax(IDataModel dataModel, BigDecimal taxAmount) {
        if ((Boolean) dataModel.getValue("offset")) {
            dataModel.setValue("deductibletax", taxAmount);
        } else {
            dataModel.setValue("deductibletax", BigDecimal.ZERO);
        }
    }

    /**
     * 刷新税率及其可编辑性
     *
     * @param expenseItem
     */
    private void refreshShowTax(DynamicObject expenseItem) {
        // A null expense type leaves the rate and the locks unchanged.
        if (expenseItem == null) {
            return;
        }
        IDataModel model = getModel();
        // 是否含税费用类型
        boolean isvactax = expenseItem.getBoolean("isvactax");
        this.getView().getFormShowParameter();
        String itemFrom = (String) this.getModel().getValue("itemfrom");
        // The type's default tax rate is copied only for VAT-inclusive types on rows that did not
        // come from the invoice cloud, so imported rates are kept.
        if (isvactax && !ItemFrom.InvoiceCloud.getValue().equals(itemFrom)) {
            model.setValue("taxrate", expenseItem.get("taxrate"));
        }
        updateTaxAndTaxrateEditable();
    }

    /**
     * Zero means the row has no id, so the result is an empty set. Otherwise the method reads the
     * parent model's "invoiceentry" and "invoiceitementry" collections.
     */
    protected Set<String> getSerialNosByItemEntryId(Long entryId) {
        if (Objects.equals(entryId, 0L)) {
            return Collections.emptySet();
        }


        DynamicObject dataEntity = getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntryDOs = dataEntity.getDynamicObjectCollection("invoiceitementry");

        // Collects the invoice-head ids of every invoice item line linked to this expense row id,
        // with duplicates collapsed by the set.
        Set<Long> invoiceHeadEntryIds = invoiceItemEntryDOs.stream()
                .filter(invoiceItem -> Objects.equals(invoiceItem.getLong("itementryid"), entryId))
                .map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid"))
                .collect(Collectors.toSet());

        // Keeps the serial numbers of invoice-head rows whose primary key is among those ids.
        Set<String> serialNos = invoiceHeadEntryDOs.stream()
                .filter(invoiceHead -> invoiceHeadEntryIds.contains(invoiceHead.getPkValue()))
                .map(invoiceHead -> invoiceHead.getString("serialno"))
                .collect(Collectors.toSet());
        return serialNos;
    }

    /**
     * 通过发票号码和发票代码获取对应的发票序列号
     *
     * @param invoiceNos
     * @param invoiceCodes
     * @return
     */
    protected Set<String> getSerialNosByInvoiceNoAndCode(Set<String> invoiceNos, Set<String> invoiceCodes) {
        // Each early exit returns an empty, mutable HashSet.
        Set<String> serialNos = Sets.newHashSet();
        if (invoiceNos.isEmpty() || invoiceCodes.isEmpty()) {
            logger.info("发票号码或发票代码为空, 不需要查询发票序列号.");
            return serialNos;
        }

        DynamicObject dataEntity = getView().getParentView().getModel().getDataEntity(true);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceMergeEntryDOs = dataEntity.getDynamicObjectCollection("invoicemerge");

        if (invoiceHeadEntryDOs.isEmpty() || invoiceMergeEntryDOs.isEmpty()) {
            logger.info("发票信息分录或发票合并信息分录为空, 不需要查询发票序列号.");
            return serialNos;
        }
        // A head row matches when its number is anywhere in the number set and its code is
        // anywhere in the code set, so numbers and codes are matched independently rather than as
        // pairs.
        Set<String> keySerialNos = invoiceHeadEntryDOs.stream()
                .filter(invoiceHead -> invoiceNos.contains(invoiceHead.getString("invoiceno")) && invoiceCodes.contains(invoiceHead.getString("invoicecode")))
                .map(invoiceHead -> invoiceHead.getString("serialno"))
                .collect(Collectors.toSet());

        if (keySerialNos.isEmpty()) {
            logger.info("根据发票号码,发票代码未查询到对应发票." + "发票号码:" + invoiceNos + ",发票代码:" + invoiceCodes);
            return serialNos;
        }

        // Maps each matched key serial number to every merged serial number recorded against it in
        // the "invoicemerge" entries.
        serialNos = invoiceMergeEntryDOs.stream()
                .filter(invoiceMerge -> keySerialNos.contains(invoiceMerge.getString("keyserialno")))
                .map(invoiceMerge -> invoiceMerge.getString("serialno_merge"))
                .collect(Collectors.toSet());
        return serialNos;
    }

    /**
     * Reads only custom parameters. The "importinvoiceallforone" button is hidden for expense-pool
     * source bills regardless of the other parameters.
     */
    private void updateTaxAndTaxrateEditable() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Boolean isAutoImport = (Boolean) param.getCustomParam("automapinvoice");
        String itemFrom = (String) param.getCustomParam("itemfrom");
        String companyIdStr = (String) param.getCustomParam("company");
        String wbSrcBillType = (String) param.getCustomParam("wbsrcbilltype");
        if (isExpensePoolBill(wbSrcBillType)) {
            //费用池单据，隐藏 importinvoiceallforone 按钮
            getView().setVisible(Boolean.FALSE, new String[]{"importinvoiceallforone"});
        }

        // The tax lock needs all three parameters. "company" must be a numeric string, because it
        // is parsed to Long.
        if (isAutoImport == null || itemFrom == null || companyIdStr == null) {
            return;
        }
        Long companyId = Long.valueOf(companyIdStr);

        // 是否允许修改税额和税率
        boolean isAllowEdit = ErCommonUtils.isAllowEditTaxAndTaxrate(companyId);
        // Disables tax and rate only for auto-imported invoice-cloud rows whose company forbids
        // editing. This method never re-enables those fields.
        if (isAutoImport && !isAllowEdit && StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
            this.getView().setEnable(Boolean.FALSE, "taxamount", "taxrate");
        }

    }

    /**
     * Sets "enpenseid" without a parent view it does nothing.
     */
    private void initExpenseId() {

        // 父页面
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        IDataModel parentModel = parentView.getModel();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Map<String, Object> mapCustomParam = showParameter.getCustomParams();
        // 新增 0、编辑 1
        String pageStatus = mapCustomParam.get("status").toString();
        Long enpenseid = 0L;
        if ("0".equals(pageStatus)) {
            // A new row gets a fresh id generated for this view's entity.
            enpenseid = ORM.create().genLongId(this.getView().getEntityId());
        } else if ("1".equals(pageStatus)) {
            // 编辑时，需要取出原来的id
            int index = Integer.parseInt(mapCustomParam.get("index").toString());
            DynamicObject tipItemEntry = parentModel.getDataEntity(true).getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity").get(index);
            enpenseid = (Long) tipItemEntry.getPkValue();
            // In edit mode, an existing row id is reused. A missing or zero id is replaced by a
            // new one, and that id is also written to the parent's "id" at this index under the
            // first trip row. Any other status leaves the id at 0.
            if (enpenseid == null || enpenseid == 0) {
                enpenseid = ORM.create().genLongId(this.getView().getEntityId());
                parentModel.setValue("id", enpenseid, index, 0);
            }
        }
        getModel().setValue("enpenseid", enpenseid);
    }

    /**
     * 暂存发票数据到分录
     */
    private void cacheToEntry() {

        // Does nothing unless both cache entries exist for the current expense id. Otherwise both
        // JSON arrays are parsed and handed, with the parent model and the organisation's offset
        // flag, to CreateInvoiceEntryServiceImpl.
        Long expenseId = (Long) this.getModel().getValue("enpenseid");
        IPageCache pageCache = this.getPageCache();
        String invoiceEntry = pageCache.get("invoiceentry" + expenseId);
        if (StringUtils.isBlank(invoiceEntry)) {
            return;
        }
        String invoiceItemEntry = pageCache.get("invoiceitementry" + expenseId);
        if (StringUtils.isBlank(invoiceItemEntry)) {
            return;
        }

        List<InvoiceEntryBO> invoiceEntryBOs = JSONArray.parseArray(invoiceEntry, InvoiceEntryBO.class);
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = JSONArray.parseArray(invoiceItemEntry, InvoiceItemEntryBO.class);

        InvoiceContext invoiceContext = new InvoiceContext();
        // The invoice config inside the new context is filled before the invoice lists are
        // attached.
        buildInvoiceConfig(invoiceContext);

        invoiceContext.setInvoiceEntryBOs(invoiceEntryBOs);
        invoiceContext.setInvoiceItemEntryBOs(invoiceItemEntryBOs);

        IInvoiceService createInvoiceEntryServiceImpl =
                new CreateInvoiceEntryServiceImpl(invoiceContext, this.getView().getParentView().getModel(), isOrgOffset());

        createInvoiceEntryServiceImpl.process();

    }

    /**
     * Updates the context's existing InvoiceConfig in place with the offset flag and the
     * non-offset import flag.
     */
    protected void buildInvoiceConfig(InvoiceContext invoiceContext) {
        InvoiceConfig invoiceConfig = invoiceContext.getInvoiceConfig();
        invoiceConfig.setOrgOffset(isOrgOffset());
        invoiceConfig.setImportNonDeductionTaxAmout(isNonOffsetImportTaxAmout());
    }

    /**
     * 当前组织是否抵扣
     *
     * @return
     */
    protected boolean isOrgOffset() {
        // True when the company and cost company are deductible taxpayers according to
        // InvoiceOffsetUtils. The company is preferred from the bill head.
        return InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(this.getCompany()), ErCommonUtils.getPk(getCostCompanyDO()));
    }

    /**
     * 非抵扣状态下是否导入发票金额/税额的参数
     */
    protected boolean isNonOffsetImportTaxAmout() {
        // Read for the cost company of the bill head. When there is no head, the cost company
        // passed is null.
        return KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(ErCommonUtils.getPk(this.getCostCompanyDO()));
    }

    protected DynamicObject getCompany() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        return getCompany(dataEntity);
    }

    /**
     * The bill head's company wins whenever the head entity defines "company", even if its value
     * is null. Only without such a head is the given entity's own company used.
     */
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        DynamicObject company;
        IFormView view = this.getView();
        IFormView pView = view.getParentView();
        if (pView != null) {
            IFormView headView = pView.getParentView();
            if (headView != null) {
                IDataModel model = headView.getModel();
                if (model.getDataEntityType().getProperty("company") != null) {
                    return (DynamicObject) model.getValue("company");
                }
            }
        }
        company = dataEntity.getDynamicObject("company");
        return company;
    }

    /**
     * Derives this row's tax rate and tax amount from its invoices. Invoices come from two places:
     * the parent's invoice item lines linked to the current expense id, and unsaved item lines
     * cached for the id. Nothing happens without a parent view.
     */
    private void refreshInvoiceTax() {
        Long expenseId = (Long) this.getModel().getValue("enpenseid");
        IPageCache pageCache = this.getPageCache();
        List<InvoiceItemEntryBO> invoiceItemEntryBOs = Lists.newArrayList();
        String invoiceItemEntry = pageCache.get("invoiceitementry" + expenseId);
        if (StringUtils.isNotBlank(invoiceItemEntry)) {
            invoiceItemEntryBOs = JSONArray.parseArray(invoiceItemEntry, InvoiceItemEntryBO.class);
        }
        IDataModel model = getModel();
        IDataModel pModel = null;
        if (getView().getParentView() != null) {
            pModel = getView().getParentView().getModel();
        }
        boolean nonOffsetImportTaxAmout = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(ErCommonUtils.getPk(this.getCostCompanyDO()));

        if (pModel != null) {
            // 当前费用分录关联的发票头分录id
            Set<Long> invoiceIds = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceitementry").stream()
                    .filter(invoiceItem -> Objects.equals(this.currentItemId(), invoiceItem.getLong("itementryid")))
                    .map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid"))
                    .collect(Collectors.toSet());


            DynamicObjectCollection invoiceItemEntrys = pModel.getDataEntity(true).getDynamicObjectCollection("invoiceitementry");

            // 所有行税率一样时取该税率，否则为0
            BigDecimal taxRate = BigDecimal.ZERO;
            // The lines used are every line of the linked invoice heads, not just those linked to
            // this row, plus all cached lines. Their distinct rates are gathered, and a single
            // shared rate is used, while mixed rates give 0. For example, {13} gives 13, and {13,
            // 6} gives 0.
            Set<BigDecimal> taxRateSets = invoiceItemEntrys.stream().filter(item -> invoiceIds.contains(item.get("invoiceheadentryid"))).map(item -> item.getBigDecimal("invoiceitemtaxrate")).collect(Collectors.toSet());
            taxRateSets.addAll(invoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getTaxRate)
                    .collect(Collectors.toSet()));
            if (taxRateSets.size() == 1) {
                taxRate = taxRateSets.stream().findFirst().get();
            }
            // 不考虑抵扣情况,税额
            BigDecimal taxAmount = invoiceItemEntrys.stream()
                    .filter(item -> invoiceIds.contains(item.get("invoiceheadentryid")))
                    .map(item -> item.getBigDecimal("invoiceitemtaxamout"))
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            // The total tax is the tax of the linked heads' lines plus the tax of the cached
            // lines.
            taxAmount = taxAmount.add(invoiceItemEntryBOs
                    .stream()
                    .map(InvoiceItemEntryBO::getTaxAmount)
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO));


            // Unless the cost company imports tax for non-offset invoices, only offset lines
            // count, plus all cached lines. For example, an offset line of 13 and a non-offset
            // line of 6 give 13 rather than 19, and the rate becomes 0.
            if (!nonOffsetImportTaxAmout) {
                BigDecimal offsetTaxAmount = invoiceItemEntrys.stream()
                        .filter(item -> invoiceIds.contains(item.get("invoiceheadentryid")) && item.getBoolean("invoiceitemoffset"))
                        .map(item -> item.getBigDecimal("invoiceitemtaxamout"))
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

                offsetTaxAmount = offsetTaxAmount.add(invoiceItemEntryBOs
                        .stream()
                        .map(InvoiceItemEntryBO::getTaxAmount)
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
                if (offsetTaxAmount.compareTo(taxAmount) != 0) {
                    taxAmount = offsetTaxAmount;
                    taxRate = BigDecimal.ZERO;
                }
            }
            // 未关联发票时取费用类型的默认税率
            if (invoiceIds.isEmpty() && invoiceItemEntryBOs.isEmpty()) {
                // With no linked or cached invoices, the expense type's default rate is applied
                // and the tax is left to the rate-change recalculation.
                model.setValue("taxrate", ((DynamicObject) model.getValue("expenseitem")).get("taxrate"));
            } else {
                model.setValue("taxrate", taxRate);
                model.setValue("taxamount", taxAmount);
            }
        }
    }

    /**
     * Returns the bill head's cost company, two views up. It returns null when either view is
     * missing.
     */
    private DynamicObject getCostCompanyDO() {
        DynamicObject costCompanyDO = null;
        IFormView view = this.getView();
        if (view != null) {
            IFormView pView = view.getParentView();
            if (pView != null) {
                IFormView billHeadView = pView.getParentView();
                if (billHeadView != null) {
                    costCompanyDO = (DynamicObject) billHeadView.getModel().getValue("costcompany");
                }
            }
        }
        return costCompanyDO;
    }


    //当前费用分录id
    private Long currentItemId() {
        // The expense id doubles as the item entry id that invoice item lines reference through
        // "itementryid".
        return (Long) getModel().getValue("enpenseid");
    }

    /**
     * Looks at the nested expense row at "index" under the first trip row. It gives the row this
     * page's expense id only when the row has no id or id 0, so existing ids are kept.
     */
    protected void setItemId(int index, IDataModel tripEntryModel) {
        //当新增关联时候，设置对应的itemid
        DynamicObject tipItemEntry = tripEntryModel.getDataEntity(true)
                .getDynamicObjectCollection("tripentry")
                .get(0)
                .getDynamicObjectCollection("entryentity")
                .get(index);

        if (tipItemEntry.getPkValue() == null
                || Long.valueOf(0).compareTo((Long) tipItemEntry.getPkValue()) == 0) {
            tipItemEntry.set("id", ErCommonUtils.getObjectValue(this.getModel().getValue("enpenseid")));
        }
    }

    /**
     * Collects serial numbers of the invoice heads cached for the current expense id. It returns
     * an empty set when nothing is cached.
     */
    protected Set<String> getSerialNosToCache() {
        Set<String> serialNosFromPage = Sets.newHashSet();
        Long expenseId = (Long) this.getModel().getValue("enpenseid");
        IPageCache pageCache = this.getPageCache();
        String invoiceEntry = pageCache.get("invoiceentry" + expenseId);
        if (StringUtils.isNotBlank(invoiceEntry)) {
            List<InvoiceEntryBO> invoiceEntryBOs = JSONArray.parseArray(invoiceEntry, InvoiceEntryBO.class);
            serialNosFromPage.addAll(invoiceEntryBOs.stream().map(item -> item.getSerialNo())
                    .collect(Collectors.toSet()));
        }
        return serialNosFromPage;
    }

    /**
     * 判断是否为费用池单据
     *
     * @param entityId
     * @return
     */
    private boolean isExpensePoolBill(String entityId) {
        // A blank entity id is never an expense-pool bill. Otherwise, expense-record and
        // trip-record bill types count.
        if (org.apache.commons.lang3.StringUtils.isBlank(entityId)) {
            return false;
        }

        return ErEntityTypeUtils.isExpenseRecordBill(entityId)
                || ErEntityTypeUtils.isTripRecordBill(entityId);
    }

    /**
     * True only when both invoice cache entries for the current id are non-empty. It uses
     * isNotEmpty, so a whitespace-only entry counts here while cacheToEntry's isBlank check skips
     * it.
     */
    private boolean haveInvoice() {
        Long expenseId = (Long) this.getModel().getValue("enpenseid");
        IPageCache pageCache = this.getPageCache();
        String invoiceEntry = pageCache.get("invoiceentry" + expenseId);
        String invoiceItemEntry = pageCache.get("invoiceitementry" + expenseId);
        return StringUtils.isNotEmpty(invoiceEntry) && StringUtils.isNotEmpty(invoiceItemEntry);
    }


}
