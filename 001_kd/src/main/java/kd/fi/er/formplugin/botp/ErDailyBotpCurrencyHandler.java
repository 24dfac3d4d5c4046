/*
 * After field mapping, this fills entry exchange rates and quote types from the rate table
 * wherever the conversion rule maps an entry currency but not its rate. The rule's field maps are
 * first indexed by target key. Then the branch for the target bill type runs: daily or public
 * reimbursement, daily loan, or repayment. For each bill with foreign currency enabled and with
 * currency, company and cost company all set, it gets a rate table id from
 * BaseCurrencyServiceHelper. updateEntryCurrency then writes each row's rate toward the bill
 * currency. Bills missing any of the four keep their mapped values.
 */
package kd.fi.er.formplugin.botp;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldMapPolicy;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class ErDailyBotpCurrencyHandler extends AbstractConvertPlugIn {

    /**
     * 转换规则未映射汇率时，按牌价表为日常/对公报销单、日常借款单、还款单的分录补全汇率和标价方式
     */
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        ConvertRuleElement rule = this.getRule();
        FieldMapPolicy fieldMapPolicy = rule.getFieldMapPolicy();
        List<FieldMapItem> fieldMaps = fieldMapPolicy.getFieldMaps();
        //按目标字段存起字段映射
        Map<String ,FieldMapItem> mappedKeys=new HashMap<>(10);
        for (FieldMapItem fieldItem : fieldMaps) {
            mappedKeys.put(fieldItem.getTargetFieldKey(),fieldItem);
        }
        //单据
        BillEntityType entityType = this.getTgtMainType();
        String entityId = entityType.getName();
        ExtendedDataEntity[] dataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(entityId);
        // Reimbursement bills have four entry collections. Each one is handled on its own by its
        // own currency and rate mapping test.
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                //单据
                DynamicObject reimBill = dataEntity.getDataEntity();
                // 是否启用外币
                boolean iscurrency = reimBill.getBoolean("iscurrency");
                // 单据币别
                DynamicObject currency = reimBill.getDynamicObject("currency");
                // 公司
                DynamicObject company = reimBill.getDynamicObject("company");
                //费用承担公司
                DynamicObject costCompany = reimBill.getDynamicObject("costcompany");
                // All four conditions must hold. A bill with foreign currency turned off keeps its
                // mapped rates untouched.
                if (iscurrency && currency != null && company != null && costCompany != null) {
                    //公司的组织利润中心牌价表Id
                    Long exchangeRateTableId = BaseCurrencyServiceHelper.getExrateTableId(company, costCompany);

                    //费用明细币别和汇率
                    if (mappedKeys.get("exchangerate") == null && mappedKeys.get("entrycurrency") != null) {
                        // Rows are changed in place on the bill's own collection.
                        DynamicObjectCollection expenseEntry = reimBill.getDynamicObjectCollection("expenseentryentity");
                        updateEntryCurrency(expenseEntry, currency, company, "entrycurrency", "exchangerate", "expquotetype",
                                exchangeRateTableId);
                    }

                    //借款单关联单对应汇率
                    if (mappedKeys.get("loanexchangerate") == null && mappedKeys.get("loancurrency") != null) {
                        DynamicObjectCollection loanEntry = reimBill.getDynamicObjectCollection("writeoffmoney");
                        updateEntryCurrency(loanEntry, currency, company, "loancurrency", "loanexchangerate", "writeoffquotetype",
                                exchangeRateTableId);
                    }

                    //申请单关联单存在币别，汇率
                    if (mappedKeys.get("applyexchangerate") == null && mappedKeys.get("applycurrency") != null) {
                        DynamicObjectCollection applyEntry = reimBill.getDynamicObjectCollection("writeoffapply");
                        updateEntryCurrency(applyEntry, currency, company, "applycurrency", "applyexchangerate", "writeoffapplyquotetype",
                                exchangeRateTableId);
                    }

                    //预提分录币别和汇率
                    if (mappedKeys.get("whexchangerate") == null && mappedKeys.get("whcurrency") != null) {
                        DynamicObjectCollection withholdingentry = reimBill.getDynamicObjectCollection("withholdingentry");
                        updateEntryCurrency(withholdingentry, currency, company, "whcurrency", "whexchangerate", "whquotetype",
                                exchangeRateTableId);
                    }


                }


            }


        }

        // Daily loans have a single detail collection, using the same keys as expense rows.
        if (ErEntityTypeUtils.isDailyLoanBill(entityId)){
            for (ExtendedDataEntity dataEntity : dataEntities) {
                //单据
                DynamicObject loanBill = dataEntity.getDataEntity();
                // 是否启用外币
                boolean iscurrency = loanBill.getBoolean("iscurrency");
                // 单据币别
                DynamicObject currency = loanBill.getDynamicObject("currency");
                // 公司
                DynamicObject company = loanBill.getDynamicObject("company");
                //费用承担公司
                DynamicObject costCompany = loanBill.getDynamicObject("costcompany");
                if (iscurrency && currency != null && company != null && costCompany != null) {
                    //公司的组织利润中心牌价表Id
                    Long exchangeRateTableId = BaseCurrencyServiceHelper.getExrateTableId(company, costCompany);

                    //借款明细币别和汇率
                    if (mappedKeys.get("exchangerate") == null && mappedKeys.get("entrycurrency") != null) {
                        DynamicObjectCollection loanDetail = loanBill.getDynamicObjectCollection("expenseentryentity");
                        updateEntryCurrency(loanDetail, currency, company, "entrycurrency", "exchangerate", "expquotetype",
                                exchangeRateTableId);
                    }
                }
            }
        }

        // Repayments pair accountcurrency with repayexchangerate in repaymententry and store the
        // quote type in detailquotetype.
        if (ErEntityTypeUtils.isRepaymentBill(entityId)){
            for (ExtendedDataEntity dataEntity : dataEntities) {
                //单据
                DynamicObject loanBill = dataEntity.getDataEntity();
                // 是否启用外币
                boolean iscurrency = loanBill.getBoolean("iscurrency");
                // 单据币别
                DynamicObject currency = loanBill.getDynamicObject("currency");
                // 公司
                DynamicObject company = loanBill.getDynamicObject("company");
                //费用承担公司
                DynamicObject costCompany = loanBill.getDynamicObject("costcompany");
                if (iscurrency && currency != null && company != null && costCompany != null) {
                    //公司的组织利润中心牌价表Id
                    Long exchangeRateTableId = BaseCurrencyServiceHelper.getExrateTableId(company, costCompany);

                    //还款对应币别和汇率
                    if (mappedKeys.get("repayexchangerate") == null && mappedKeys.get("accountcurrency") != null) {
                        DynamicObjectCollection loanDetail = loanBill.getDynamicObjectCollection("repaymententry");
                        updateEntryCurrency(loanDetail, currency, company, "accountcurrency", "repayexchangerate", "detailquotetype",
                                exchangeRateTableId);
                    }
                }
            }
        }

    }

    /**
     * 更新单据分录汇率和标价方式
     *
     * @param detailEntry               明细分录
     * @param currency                  单据币别
     * @param company                   公司
     * @param entryCurrencyProp         分录币别属性
     * @param entryExchangeRateProp     分录汇率属性
     * @param quotetype                 分录标价方式属性
     * @param exchangeRateTableId       利用牌价表
     */
    private void updateEntryCurrency(DynamicObjectCollection detailEntry, DynamicObject currency,
                                     DynamicObject company, String entryCurrencyProp, String entryExchangeRateProp,
                                     String quotetype, Long exchangeRateTableId) {

        // The bill currency id is resolved once, outside the loop; the row currency id is resolved
        // for each row.
        Long currencyId = ErCommonUtils.getPk(currency);
        for (DynamicObject detail : detailEntry) {
            //分录原始币别
            DynamicObject entryCurrency = detail.getDynamicObject(entryCurrencyProp);
            Long entryCurrencyId = ErCommonUtils.getPk(entryCurrency);
            // Each row takes the current time as its rate date, so rates are those in force at the
            // moment of conversion.
            Date date = new Date();
            //获取分录币别到单据币别的汇率，如果汇率未获取到则给1
            Map<String, Object> exchangeRateMap = BaseDataServiceHelper.getExchangeRateMap(entryCurrencyId, currencyId, exchangeRateTableId, date);
            // A true quoteType flag stores 1 in the quote type field; false or absent stores 0.
            if (exchangeRateMap.get("quoteType") != null && (Boolean) exchangeRateMap.get("quoteType")) {
                detail.set(quotetype, "1");
            } else {
                detail.set(quotetype, "0");
            }
            // When the lookup yields no rate, the row gets 1. For example, 100 in the row currency
            // then counts as 100 in the bill currency.
            if (exchangeRateMap.get("exchangeRate") == null) {
                detail.set(entryExchangeRateProp, BigDecimal.ONE);
                exchangeRateMap.put("exchangeRate", BigDecimal.ONE);
            } else {
                detail.set(entryExchangeRateProp, exchangeRateMap.get("exchangeRate"));
            }

        }
    }


}
