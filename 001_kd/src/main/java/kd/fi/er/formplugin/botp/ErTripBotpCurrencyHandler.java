/*
 * For travel reimbursement targets only, this fills each trip row's rate toward the bill currency
 * when the rule maps tripcurrency but not tripexchangerate. The bill must have foreign currency
 * turned on and its currency, company and cost company set. The rate table id is fetched only
 * after the mapping test passes. The rows then get rates from
 * BaseDataServiceHelper.getExchangeRate.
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
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class ErTripBotpCurrencyHandler extends AbstractConvertPlugIn {

    /**
     * 转换规则未映射汇率时，按牌价表为差旅报销单行程分录补全汇率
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
        if (ErEntityTypeUtils.isTripReimburseBill(entityId) ) {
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
                        // Bills that fail any of the four checks keep the mapped trip rates.
                        if (iscurrency && currency != null && company != null && costCompany != null) {
                            //行程分录币别和汇率
                            if (mappedKeys.get("tripexchangerate") == null && mappedKeys.get("tripcurrency") != null) {
                                DynamicObjectCollection expenseEntry = reimBill.getDynamicObjectCollection("tripentry");
                                //公司的组织利润中心牌价表Id
                                Long exchangeRateTableId = BaseCurrencyServiceHelper.getExrateTableId(company, costCompany);
                                updateEntryCurrency(expenseEntry, currency, company, "tripcurrency", "tripexchangerate",
                                        exchangeRateTableId);
                            }
                        }
                    }
        } 
    }

    /**
     * 更新报销单分录汇率
     *
     * @param detailEntry               明细分录
     * @param currency                  单据币别
     * @param company                    公司
     * @param entryCurrencyProp         分录币别属性
     * @param entryExchangeRateProp     分录汇率属性
     * @param exchangeRateTableId       利用牌价表
     */
    private void updateEntryCurrency(DynamicObjectCollection detailEntry, DynamicObject currency,
                                     DynamicObject company,String entryCurrencyProp,String entryExchangeRateProp,
                                     Long exchangeRateTableId){
        // One timestamp is shared by all rows of the collection, so they are all priced at the
        // same instant.
        Date date = new Date();
        for (DynamicObject detail : detailEntry) {
            DynamicObject entryCurrency = detail.getDynamicObject(entryCurrencyProp);
            // Rows with no trip currency are skipped and keep their mapped rate.
            if (entryCurrency == null) {
                continue;
            }
            //获取分录币别到单据币别的汇率
            BigDecimal exchangeRate = BaseDataServiceHelper.getExchangeRate(exchangeRateTableId, entryCurrency.getLong("id"), currency.getLong("id"), date);
            detail.set(entryExchangeRateProp,exchangeRate);
        }
    }



}
