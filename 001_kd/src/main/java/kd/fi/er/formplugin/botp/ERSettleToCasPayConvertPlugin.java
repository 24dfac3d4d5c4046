/*
 * After the pay-request conversion, this fills gaps on each generated payment bill. An unset
 * business date defaults to now and an empty status gets A. A missing payer bank is taken from the
 * payer account's bank. The payee is set to the provider found by matching the first source row's
 * server value against er_biz_info numbers.
 */
package kd.fi.er.formplugin.botp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @descri 付款申请单-差旅费用结算单单据转换规则
 **/
public class ERSettleToCasPayConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // 单据转换后事件

        super.afterConvert(e);

        // Only target data entities with key cas_paybill are processed; any other entity in the
        // set keeps its mapped values.
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        /**
         * cas_paybill付款申请单单据标识
         */
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("cas_paybill");

        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

        for (ExtendedDataEntity entity : entitys) {
            DynamicObject payBill = entity.getDataEntity();
            if (payBill.get("bizdate") == null) {
                payBill.set("bizdate", new Date());
            }
            if (StringUtils.isEmpty(payBill.getString("billstatus"))) {
                payBill.set("billstatus", "A");
            }
            DynamicObject accountBank = payBill.getDynamicObject("payeracctbank");
            DynamicObject bank = payBill.getDynamicObject("payerbank");
            // A payer bank the mapping already set is kept. The account's bank is used only when
            // the bank is empty and an account exists.
            if (bank == null && accountBank != null) {
                bank = accountBank.getDynamicObject("bank");
                payBill.set("payerbank", bank);
            }
            List<DynamicObject> srcRows = (List<DynamicObject>) entity.getValue("ConvertSource");
            DynamicObject srcRow0 = srcRows.get(0);
            // 从外部企业信息获取本次支付的供应商
            QFilter qFilter = new QFilter("number", "=", srcfldPro.get("server").getValue(srcRow0));
            DynamicObject bizInfo = BusinessDataServiceHelper.loadSingle("er_biz_info", "provider", new QFilter[]{qFilter});
            DynamicObject supplier = bizInfo == null ? null : bizInfo.getDynamicObject("provider");
            // When no biz-info record or provider is found, the payee keeps whatever the mapping
            // gave it.
            if (supplier != null) {
                payBill.set("payee", supplier.getPkValue());
            }
        }


    }

}
