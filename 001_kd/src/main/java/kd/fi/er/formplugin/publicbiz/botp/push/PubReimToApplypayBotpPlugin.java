/*
 * Runs after field mapping when a public reimbursement bill is pushed into a payment application
 * bill. For each target bill it walks the account entries, and for each source row whose
 * accountentry.id equals the entry's recsrcentryid it recomputes the remaining amounts. The
 * original amount is orireceiveamount minus buildedamount, and the local amount comes from
 * AmountUtils using the account exchange rate, the currency's amount precision and the quote type.
 * These amounts are written to the receive, approve and not-yet-paid fields.
 */
package kd.fi.er.formplugin.publicbiz.botp.push;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.AmountUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 对公报销单下推付款申请单插件
 */
public class PubReimToApplypayBotpPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billData = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        Map<String, DynamicProperty> fields = e.getFldProperties();

        for (ExtendedDataEntity billDataEntity : billData) {

            List<DynamicObject> srcRows = (List) billDataEntity.getValue("ConvertSource");

            DynamicObject targetBill = billDataEntity.getDataEntity();

            DynamicObjectCollection targeAccountEntrys = targetBill.getDynamicObjectCollection("accountentry");

            settTargetACccountEntryInfo(targeAccountEntrys, srcRows, fields);

        }
    }

    /**
     * Every target entry is compared with every source row. If several source rows share the
     * entry's recsrcentryid, the values from the last match remain.
     */
    private void settTargetACccountEntryInfo(DynamicObjectCollection targeAccountEntrys, List<DynamicObject> srcRows, Map<String, DynamicProperty> fields) {
        targeAccountEntrys.stream().forEach(     entry -> {

            for (int i = 0; i < srcRows.size(); i++) {

                Long recsrcentryid = (Long) entry.get("recsrcentryid");

                Long srcAccId = (Long) fields.get("accountentry.id").getValue(srcRows.get(i));

                if (recsrcentryid!= null && srcAccId != null && recsrcentryid.equals(srcAccId)) {


                    BigDecimal orireceiveamount = (BigDecimal) fields.get("orireceiveamount").getValue(srcRows.get(i));
                    BigDecimal buildedamount = (BigDecimal) fields.get("buildedamount").getValue(srcRows.get(i));
                    BigDecimal accexchangerate = (BigDecimal) fields.get("accexchangerate").getValue(srcRows.get(i));
                    Long accountcurrency =(Long) fields.get("accountcurrency").getValue(srcRows.get(i));
                    // The currency is loaded from cache by the account currency id to get
                    // amtprecision, which sets the scale of the local amounts.
                    DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache(accountcurrency,
                            "bd_currency", "amtprecision,priceprecision");
                    int amtprecision =currency.getInt("amtprecision");
                    // A null quote type falls back to "0" before it is passed to AmountUtils.
                    String detailQuoteType = ObjectUtils.defaultIfNull((String) fields.get("accquotetype").getValue(srcRows.get(i)),"0");
                    //明细行原币:收款金额-已转核销总金额
                    entry.set("orireceiveamount", orireceiveamount.subtract(buildedamount));
                    //明细行本币：原币*汇率，按币别金额精度
                    BigDecimal receiveamount = AmountUtils.getCurrencyAmount(orireceiveamount.subtract(buildedamount), accexchangerate, amtprecision, detailQuoteType);
                    // Example: orireceiveamount 1000 and buildedamount 300 leave 700 as the
                    // original remainder, and receiveamount is that 700 converted with
                    // accexchangerate at amtprecision.
                    entry.set("receiveamount", receiveamount);
                    //明细行原币:收款金额-已转核销总金额
                    entry.set("accapproveamount", orireceiveamount.subtract(buildedamount));
                    //明细行本币：原币*汇率，按币别金额精度
                    entry.set("accapprovecurramount", receiveamount);

                    entry.set("receiveamount",receiveamount);
                    //明细行原币:收款金额-已转核销总金额
                    entry.set("oriaccnotpayamount", orireceiveamount.subtract(buildedamount));
                    //明细行本币：原币*汇率，按币别金额精度
                    BigDecimal accnotpayamount = AmountUtils.getCurrencyAmount(orireceiveamount.subtract(buildedamount), accexchangerate, amtprecision, detailQuoteType);
                    entry.set("accnotpayamount", accnotpayamount);

                }
            }
        });
    }

}
