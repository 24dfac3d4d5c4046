/*
 * Converts vehicle settlement bills into reimbursement bills during a push, adding logic at four
 * steps of the conversion. The query step asks for the extra source fields that later steps read.
 * The row-condition step blocks the whole selection when any selected bill fails the balance,
 * status or vehicle-type checks, or when its bill number belongs to an order already marked as
 * reimbursed. Field mapping then stamps the current user's org, company, base currency, contact
 * data and a fresh status on each target bill. The link step converts each expense row into local
 * currency, rebuilds the single payable row and writes the header totals.
 */
package kd.fi.er.formplugin.daily.botp;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.daily.reimburse.topublic.PublicReimbursePayerAcctUtils;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.CarTypeEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 用车核算下推公报销单
 */
public class VehiclecheckingbillToReimBotpPlugin extends AbstractToReimburseBotpPlugin {
    /**
     * Shared by every instance; it only traces the user data, company and cost bearer values seen
     * during the push.
     */
    private static Log logger = LogFactory.getLog(VehiclecheckingbillToReimBotpPlugin.class);

    /**
     * Source field key, used both to request the field in the query and to read it back per source
     * row in afterCreateLink.
     */
    private static final String CURRENCY = "currency";
    /**
     * Source field holding the cost-bearing company id, copied to each expense row and used for
     * the exchange-rate lookups.
     */
    private static final String SETTLEMAIN = "settlemain";
    /**
     * Source field holding the cost-bearing department id, copied to each expense row as
     * entrycostdept.
     */
    private static final String SETTLEDEPT = "settledept";

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // The base plugin adds its own fields first; the calls below only append to that set.
        super.afterBuildQueryParemeter(e);
        e.addSrcField(CURRENCY);
        e.addSrcField("company");
        e.addSrcField("totalnotactrecamt");
        e.addSrcField("totalnotactrecamt");
        e.addSrcField("server");
        e.addSrcField("formid");
        e.addSrcField("id");
        e.addSrcField("totalamount");
        e.addSrcField("orderstatus");
        e.addSrcField("allorderbase");
        e.addSrcField(SETTLEMAIN);
        e.addSrcField(SETTLEDEPT);
        e.addSrcField("happenddate");
        e.addSrcField("bizdate");
    }


    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        // Primary keys are parsed to Long, so a key whose text is not a whole number throws
        // NumberFormatException here.
        List<Long> pkLists = selectedRows.stream().map(v -> Long.parseLong(v.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        // Bill numbers are collected so they can be matched against the order numbers of the order
        // bill entity.
        List<Object> billnoLists = selectedRows.stream().map(v -> v.getBillNo()).collect(Collectors.toList());

        String selectProperties = "id";
        // Builds a filter from the balance flag, bill status C and the travel vehicle type
        // together with the selected ids; any row it returns counts as a blocker below.
        QFilter filter = new QFilter("isbalance", "!=","1");
        filter.or("billstatus", "!=", "C");
        filter.or("vehicletype", "=", CarTypeEnum.TRAVEL.getCode());
        filter.and("id", "in",pkLists);
        DynamicObjectCollection sourceBills = QueryServiceHelper.query(this.getSrcMainType().getName(), selectProperties, new QFilter[]{filter});

        // 已报销的订单
        filter = new QFilter("isreimburse", "=","1");
        // Looks for orders whose number equals one of the selected bill numbers and whose
        // reimbursed flag is 1.
        filter.and("ordernum", "in", billnoLists);
        DynamicObjectCollection sourceOrderBills = QueryServiceHelper.query("er_allorderbill", selectProperties, new QFilter[]{filter});
        // One hit in either query is enough: selecting three bills where only one order is already
        // reimbursed still pushes none of them.
        if ((sourceBills!=null && sourceBills.size()>0) || (sourceOrderBills != null && sourceOrderBills.size() > 0)) {
            // 存在不可下推的数据时，过滤掉全部源单行
            e.setCustFilterDesc(ResManager.loadKDString("无", "VehiclecheckingbillToReimBotpPlugin_2", "fi-er-formplugin", new Object[0]));
            // Status -1 is used as a condition no row matches; it is set both as the text
            // expression and as a QFilter.
            e.setCustFilterExpression(" billstatus = '-1' ");
            QFilter qFilter = new QFilter("billstatus", "=","-1");
            e.getCustQFilters().add(qFilter);
        }
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for(ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            //填充公报销特殊字段
            Long userId = CommonServiceHelper.getCurrentUserID();
            // The returned map supplies org, tel, applier and applierpositionstr for the steps
            // below.
            Map<String, Object> userMap = CoreBaseBillServiceHelper.createNewData(userId);
            logger.info("用车结算单下推对公报销单 ============> 当前用户信息：{}", userMap.toString());
            DynamicObject dept = (DynamicObject)userMap.get("org");
            // Without an org, the org, company and currency stay as mapped, but the phone, applier
            // and dates below are still set.
            if (dept != null) {
                Long deptId = (Long)dept.getPkValue();

                targetBill.set("org_id", deptId);
                // Resolves the company that owns the user's department; a null result leaves
                // company and currency untouched.
                Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
                logger.info("用车结算单下推对公报销单 ============> 当前用户信息申请人公司：{}", JSON.toJSONString(company));
                if (company != null) {
                    targetBill.set("company_id", company.get("id"));
                    // The base currency depends on both the applicant company and the cost company
                    // already on the target, and afterCreateLink treats it as the header currency.
                    DynamicObject currencyObject = BaseCurrencyServiceHelper.getBaseCurrencyObject(company.get("id"), billDataEntity.getValue("costcompany_id"));
                    if (currencyObject != null) {
                        // Both the object and its id are set so the reference and its key field
                        // agree.
                        targetBill.set("currency", currencyObject);
                        targetBill.set("currency_id", currencyObject.getPkValue());
                    }
                }
            }
            //手机号
            targetBill.set("tel", userMap.get("tel"));
            targetBill.set("applier_id", userMap.get("applier"));
            targetBill.set("applierpositionstr",userMap.get("applierpositionstr"));
            // Overrides any mapped date with the server time; afterCreateLink later uses this date
            // for the payable-row rate lookup.
            targetBill.set("bizdate", TimeServiceHelper.getCurrentSystemTime());
            //填充创建人
            targetBill.set("creator_id", CommonServiceHelper.getCurrentUserID());
            //设置状态
            targetBill.set("billstatus", "A");
        }
    }

    @Override
    public void afterCreateLink(AfterCreateLinkEventArgs e) {
        super.afterCreateLink(e);
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        if (null == billDataEntitys || billDataEntitys.length == 0) {
            logger.info("用车结算单下推对公报销单 ============> 目标单数据为空");
            return;
        }
        for(ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            // The header currency comes from afterFieldMapping; a bill without it is skipped and
            // keeps its mapped amounts.
            DynamicObject currency = targetBill.getDynamicObject(CURRENCY);
            if (null == currency) {
                logger.info("用车结算单下推对公报销单 ============> 目标单币别数据为空");
                continue;
            }
            Long currencyId = Long.parseLong(currency.getPkValue().toString());
            // 来源单数据
            List<DynamicObject> srcRows = (List)billDataEntity.getValue("ConvertSource");
            if (null == srcRows) {
                continue;
            }
            DynamicObjectCollection expenseentryentitys = targetBill.getDynamicObjectCollection("expenseentryentity");
            if (null == expenseentryentitys || expenseentryentitys.isEmpty()) {
                logger.info("用车结算单下推对公报销单 ============> 目标单费用明细为空");
                continue;
            }
            for (int i=0; i<expenseentryentitys.size(); i++) {
                DynamicObject srcRow = srcRows.get(i);
                DynamicObject expenseentryentity = expenseentryentitys.get(i);
                DynamicObject entrycurrency = expenseentryentity.getDynamicObject("entrycurrency");
                if (null == entrycurrency) {
                    logger.info("用车结算单下推对公报销单 ============> 目标单2币别数据为空");
                    continue;
                }
                // 设置币别不同的标识
                if (!currencyId.toString().equals(entrycurrency.getPkValue().toString())) {
                    // The flag is only ever raised to 1 here, never reset, so one differing row
                    // marks the whole bill.
                    targetBill.set("iscurrency", 1);
                }
                Long targetCurrencyId = Long.parseLong(entrycurrency.getPkValue().toString());
                Long companyId = targetBill.getLong("company_id");
                // These reads depend on settlemain and settledept having been added in
                // afterBuildQueryParemeter.
                Long costcompanyId = (Long) e.getFldProperties().get(SETTLEMAIN).getValue(srcRow);
                Long costdeptId = (Long) e.getFldProperties().get(SETTLEDEPT).getValue(srcRow);
                logger.info("用车结算单下推对公报销单 ============> 费用承担公司：{}，费用承担部门：{}", costcompanyId, costdeptId);
                DynamicObject costCompany = BusinessDataServiceHelper.loadSingleFromCache("bos_org",
                        "number,name",
                        new QFilter[]{new QFilter("id", "=", costcompanyId)});
                if (null != costCompany) {
                    //支出说明
                    Calendar cal = Calendar.getInstance();
                    // Calendar months start at zero, so a March date gives 2 and the +1 makes it
                    // 3; the description becomes the company name, then 3, then the localized
                    // text.
                    cal.setTime((Date) e.getFldProperties().get("happenddate").getValue(srcRow));
                    int month = cal.get(Calendar.MONTH) +1;
                    billDataEntity.setValue("description",
                            String.format("%1$s%2$s%3$s", costCompany.getString("name"), month,
                                ResManager.loadKDString("月用车费用报销。", "VehiclecheckingbillToReimBotpPlugin_01", "fi-er-formplugin", new Object[0])));
                }

                // Rate lookup from the header currency to the row currency for the applicant and
                // cost companies.
                Map<String, Object> exchangeMap = CommonServiceHelper.getExchangeRateFromSysParams(companyId,
                        costCompany,
                        currencyId,
                        targetCurrencyId,
                        targetBill);
                // A missing quote type falls back to "0" and a missing rate to 1, so an empty map
                // leaves amounts unchanged.
                String quoteType = ObjectUtils.defaultIfNull((String) exchangeMap.get("quoteType"), "0");
                BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal) exchangeMap.get("exchangeRate"), BigDecimal.ONE);
                expenseentryentity.set("exchangerate", exchangeRate);
                // 金额精度
                int precision =  currency.getInt("amtprecision");
                // 本币金额(金额*汇率)
                BigDecimal expenseamount = expenseentryentity.getBigDecimal("expenseamount").multiply((BigDecimal) expenseentryentity.get("exchangerate")).setScale(precision, 4);
                expenseentryentity.set("currexpenseamount", expenseamount);
                expenseentryentity.set("entrycostcompany",  costcompanyId);
                expenseentryentity.set("entrycostdept", costdeptId);
                // The original entry amount excludes tax, e.g. 1000 minus 60 tax gives 940.
                expenseentryentity.set("orientryamount", expenseentryentity.getBigDecimal("expenseamount").subtract((expenseentryentity.getBigDecimal("taxamount"))));
                BigDecimal expeapproveamount = expenseentryentity.getBigDecimal("expeapproveamount");
                // Approved amount in local currency, rounded the same way as the expense amount.
                BigDecimal expeapprovecurramount = expeapproveamount.multiply((BigDecimal) expenseentryentity.get("exchangerate")).setScale(precision, 4);
                expenseentryentity.set("expeapprovecurramount", expeapprovecurramount);

                BigDecimal approveTax = expenseentryentity.getBigDecimal("approvetax");
                // Price is the approved amount net of approved tax.
                BigDecimal price=expeapproveamount.subtract(approveTax);
                BigDecimal curPrice=null;
                // A zero rate becomes 1 to avoid dividing by zero; the exchangerate already stored
                // on the row keeps the raw value.
                exchangeRate=exchangeRate.compareTo(BigDecimal.ZERO)==0? BigDecimal.ONE:exchangeRate;
                // Quote type 1 divides, others multiply: a price of 680 at rate 6.8 gives 100.00
                // with type 1 and 4624.00 otherwise.
                if(StringUtils.equals("1",quoteType)){
                    curPrice = price.divide(exchangeRate, precision, RoundingMode.HALF_UP);
                }else{
                    curPrice = price.multiply(exchangeRate).setScale(precision, RoundingMode.HALF_UP);
                }

                expenseentryentity.set("curprice", curPrice);
                expenseentryentity.set("price", price);

                // 应付明细
                DynamicObjectCollection accountentrys = targetBill.getDynamicObjectCollection("accountentry");
                // Without a payable collection the remaining payable steps are skipped for this
                // row only.
                if (null == accountentrys) {
                    continue;
                }
                // Cleared on every row pass, so only the payable row built during the last
                // converted expense row survives.
                accountentrys.clear();
                EntryType accountentryType = (EntryType)getTgtMainType().getAllEntities().get("accountentry");
                DynamicObject accountentry = new DynamicObject(accountentryType);
                // 币别
                accountentry.set("accountcurrency_id", e.getFldProperties().get("currency").getValue(srcRow));
                // Only the quote type of this lookup is kept; the payable rate itself comes from
                // the expense-row rate below.
                Map<String, Object> exchangeRateAndQuoteType = CommonServiceHelper.getExchangeRateFromSysParams(companyId, costcompanyId,
                                ErCommonUtils.getPk(accountentry.get("accountcurrency")),
                                ErCommonUtils.getPk(targetBill.get("currency")),
                                targetBill.get("bizdate"));
                if (exchangeRateAndQuoteType != null) {
                    accountentry.set("accquotetype", exchangeRateAndQuoteType.get("quoteType"));
                }

                // Only the public reimbursement target gets a supplier payer; any other target
                // gets payer type other.
                if (targetEntityNumber.equals("er_publicreimbursebill")) {
                    accountentry.set("payertype", "bd_supplier");
                    // The supplier is found through the business-info record whose number equals
                    // the source server value.
                    QFilter qFilter =  new QFilter("number", "=", e.getFldProperties().get("server").getValue(srcRow));
                    DynamicObject supplier = QueryServiceHelper.queryOne("er_biz_info", "provider.id,provider.name", new QFilter[]{qFilter});
                    // A provider id of 0 is treated the same as no record.
                    if (supplier != null && 0 != supplier.getLong("provider.id")) {
                        accountentry.set("supplier", supplier.getLong("provider.id"));
                        accountentry.set("supplier_id",supplier.getLong("provider.id"));
                        targetBill.set("billpayerid_id", supplier.getLong("provider.id"));
                        accountentry.set("payername", supplier.getString("provider.name"));

                        // The supplier's default account fills the payer fields, with masked
                        // copies in payeraccount01 and payeraccount02.
                        AccountInfo payerDefaultInfo = PublicReimbursePayerAcctUtils.getPayerDefaultInfo("bd_supplier", supplier.getLong("provider.id"));
                        if (payerDefaultInfo!=null){
                            accountentry.set("payeraccount", payerDefaultInfo.getAccount());
                            accountentry.set("payeraccount", payerDefaultInfo.getAccount());
                            accountentry.set("payeraccount02", PublicReimbursePayerAcctUtils.getHideMidPayerAccount(payerDefaultInfo.getAccount()));
                            accountentry.set("payeraccount01", PublicReimbursePayerAcctUtils.getHideMidPayerAccount(payerDefaultInfo.getAccount()));
                            accountentry.set("payeraccountname", payerDefaultInfo.getAccountName());
                            // The bank is loaded from cache by the id held in the account info.
                            accountentry.set("payerbank", BusinessDataServiceHelper.loadSingleFromCache(payerDefaultInfo.getBeBank(), "bd_bebank"));
                        }
                    }
                } else {
                    accountentry.set("payertype", "other");
                }
                // Uses the adjusted rate, so a zero rate is stored as 1 here.
                accountentry.set("accexchangerate", exchangeRate);
                // Totals run over all expense rows; because only the last pass's payable row
                // survives, its totals include every row converted in this loop.
                accountentry.set("oriaccnotpayamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("expenseamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                accountentry.set("accnotpayamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("currexpenseamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                accountentry.set("orireceiveamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("expenseamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                accountentry.set("receiveamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("currexpenseamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
                accountentrys.add(accountentry);
            }

            // Header totals after all rows: reimbursed from local expense amounts, approved and
            // unpaid both from local approved amounts, and paid starts at zero.
            targetBill.set("reimburseamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("currexpenseamount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            targetBill.set("approveamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("expeapprovecurramount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            targetBill.set("notpayamount", expenseentryentitys.stream().map(v -> v.getBigDecimal("expeapprovecurramount")).reduce(BigDecimal.ZERO, BigDecimal::add));
            targetBill.set("payedamount", BigDecimal.ZERO);
        }
    }
}
