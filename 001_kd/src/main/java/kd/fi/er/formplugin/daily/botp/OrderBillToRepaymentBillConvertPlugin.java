/*
 * Pushes order bills into repayment bills. The source query is widened with the booked user,
 * currency, company, exchange rate and not-yet-repaid amount. For each target bill, createUserInfo
 * fills applier, departments, companies, contact data, business date and creator from the source
 * booked user. getCurrencyByUserId then resolves that user's base currency. When a currency is
 * found, the target currency is set, and each repayment entry gets an exchange rate and a
 * converted amount rounded to that currency's precision. The sum of those amounts becomes both
 * amount and totalnotactrecamt. The currencyPrecision field carries the precision from the bill
 * loop into the rounding lambda and is rewritten for each bill.
 */
package kd.fi.er.formplugin.daily.botp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

public class OrderBillToRepaymentBillConvertPlugin  extends AbstractConvertPlugIn {

    private static final String SOURCE_BOOKED_ID ="sourcebookedid";
    private static final String CURRENCY ="currency";
    // 币别精度
    private int currencyPrecision;
    private static final String EXPCOMMIT_COMNUM ="expcommitcomnum";
    private static final String COMPANY ="company";


    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        e.addSrcField(SOURCE_BOOKED_ID);
        e.addSrcField(CURRENCY);
        e.addSrcField(EXPCOMMIT_COMNUM);
        e.addSrcField(COMPANY);
        e.addSrcField("sourceexchangerate");
        // 未还金额
        e.addSrcField("totalnotactrecamt");

    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys){
            // 查找源单使用人
            @SuppressWarnings("unchecked")
            List<DynamicObject> srcRows = (List<DynamicObject>)billDataEntity.getValue("ConvertSource");
            DynamicObject src = srcRows.get(0);
            // A null booked user makes createUserInfo return at once and getCurrencyByUserId
            // return null, so the bill keeps only its mapped values.
            Long userId = (Long)e.getFldProperties().get(SOURCE_BOOKED_ID).getValue(src);

            // 2、自动带出创建人、申请人、费用出账公司、工作电话等基本信息

            createUserInfo(billDataEntity, userId);

            //3、以原币金额带入，币种改成单据行的报销人所属公司的本位币还款金额=原币还款金额* 还款币种 to 对方报销单币种的汇率，精度为 还款币种精度
            DynamicObject currency = getCurrencyByUserId(userId);
            if ( currency != null){
                billDataEntity.setValue("currency_id",currency.getPkValue());
                DataEntityPropertyCollection currencyProps = currency.getDataEntityType().getProperties();
                IDataEntityProperty currencyProp = currencyProps.get("amtprecision");
                // The precision defaults to 10 when the currency entity has no amtprecision
                // property.
                currencyPrecision = 10;
                if (currencyProp != null) {
                    currencyPrecision = currency.getInt("amtprecision");
                }

                // The rate is looked up from the applier's base currency to the source bill's
                // currency, with the source company and the target cost company as context.
                Long targetCurrencyId = (Long)e.getFldProperties().get(CURRENCY).getValue(src);
                Long companyId =  (Long)e.getFldProperties().get(COMPANY).getValue(src);
                // costcompany is read here after createUserInfo has set costcompany_id, so that
                // call must stay before this line.
                Object costCompany = billDataEntity.getValue("costcompany");
                // 原本位币-》目标本位币
                BigDecimal rate = CommonServiceHelper.getExchangeRate(parseLong(currency.getPkValue()), targetCurrencyId, companyId, costCompany);
                DynamicObject bill = billDataEntity.getDataEntity();
                DynamicObjectCollection coll = bill.getDynamicObjectCollection("repaymententry");
                // 设置汇率
                coll.forEach( v->v.set("sourceexchangerate",rate) );
                // repayamount : 本位币还款金额 orirepayamount: 原币还款金额
                coll.forEach( v ->{
                    // Example: orirepayamount 10.00 at rate 0.1234567 gives 1.234567. At precision
                    // 2 with HALF_UP, that becomes repayamount 1.23.
                    v.set("repayamount",v.getBigDecimal("orirepayamount").multiply(rate).setScale(currencyPrecision,RoundingMode.HALF_UP));
                });
                // 汇总金额-》amount
                BigDecimal totalAmount = coll.stream().map( v-> v.getBigDecimal("repayamount")).reduce((v1, v2)-> v1.add(v2)).get();
                // Example: entries of 1.23 and 4.56 sum to 5.79. That total is written to amount
                // and to totalnotactrecamt, so the new bill starts fully unrepaid.
                billDataEntity.setValue("amount",totalAmount);
                // 未还金额
                billDataEntity.setValue("totalnotactrecamt",totalAmount);


            }


        }

    }

    /**
     * Returns early when there is no applier id or no user map. The department sets org and
     * costdept. Company, costcompany and currency are set only when the department resolves to a
     * company. Phone, position, business date and creator are set whenever the user map exists.
     * The creator is the current user, not the applier.
     */
    private Map<String,Object> createUserInfo(ExtendedDataEntity billDataEntity,Long applierId){
        Map<String, Object> billMap = new HashMap<>();
        if(applierId == null)
        {
            return billMap;
        }
        billDataEntity.setValue("applier_id",applierId);
        Map<String, Object> userMap = CommonServiceHelper.getUserMap(applierId);
        if(userMap == null)
        {
            return billMap;
        }
        DynamicObject dept = (DynamicObject)userMap.get("org");
        if(dept != null)
        {
            Long deptId = (Long) dept.getPkValue();
            billDataEntity.setValue("org_id",deptId);
            billDataEntity.setValue("costdept_id",deptId);
            Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
            if(company != null)
            {
                billDataEntity.setValue("company_id",company.get("id"));
                // costcompany_id comes from the department's accounting org, not from the company,
                // and the base currency is resolved from both ids.
                billDataEntity.setValue("costcompany_id",CoreBaseBillServiceHelper.getAccountOrgId(deptId));
                DynamicObject currencyObject = BaseCurrencyServiceHelper.getBaseCurrencyObject(company.get("id"), billDataEntity.getValue("costcompany_id"));
                if(currencyObject != null){
                    billDataEntity.setValue("currency", currencyObject);
                }
            }
        }

        billDataEntity.setValue("tel",userMap.get("tel"));
        billDataEntity.setValue("applierpositionstr",userMap.get("applierpositionstr"));
        billDataEntity.setValue("bizdate", TimeServiceHelper.getCurrentSystemTime());
        billDataEntity.setValue("creator_id",CommonServiceHelper.getCurrentUserID());
        return billMap;
    }


    /**
     * A null key becomes 0. Any other value is parsed from its string form, so a non-numeric value
     * throws NumberFormatException.
     */
    private Long parseLong(Object pkValue){
        Long value = 0L;
        if(pkValue != null){
            value = Long.parseLong(pkValue.toString());
        }
        return value;
    }

    /**
     * Follows the same user, department and company path as createUserInfo. It returns null as
     * soon as any link in that chain is missing.
     */
    private DynamicObject getCurrencyByUserId(Object userId){
        DynamicObject currency =null;
        if(userId !=null){
            Map<String, Object> userMap = CommonServiceHelper.getUserMap(Long.parseLong(userId.toString()));
            if(userMap != null)
            {
                DynamicObject dept = (DynamicObject)userMap.get("org");
                if(dept != null)
                {
                    Long deptId = (Long) dept.getPkValue();
                    // As in createUserInfo, a department with no company yields no currency.
                    Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
                    Long accountOrgId = CoreBaseBillServiceHelper.getAccountOrgId(deptId);
                    if (company != null) {
                        currency = BaseCurrencyServiceHelper.getBaseCurrencyObject(company.get("id"), accountOrgId);
                    }
                }
            }
        }
        return currency;
    }



}
