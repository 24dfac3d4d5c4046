/*
 * Deprecated wrapper kept for callers of the old class. handleDiiff forwards the model together
 * with the account entry, amount, original amount, exchange rate and currency field names to
 * AmountChangeUtil.handleDiiff.
 */
package kd.fi.er.formplugin.util;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.utils.AmountChangeUtil;

/**
 * @deprecated
 * @see kd.fi.er.business.utils.AmountChangeUtil 此类将弃用，请用新类 {@link kd.fi.er.business.utils.AmountChangeUtil}替换
 */
@Deprecated
public class ReceiveAmountUtil {

    public static void handleDiiff(IDataModel model, BigDecimal encashamount, String accountentry, String accReceiveamount, String accOriReceiveAmount, String accExchangeRate, String currency){
        AmountChangeUtil.handleDiiff(model, accountentry, accReceiveamount, accOriReceiveAmount, accExchangeRate, currency);
    }

    public static boolean isExchangerateNotOne(IDataModel model ,String entryName,String exchangerateName){
        return false;
    }

}
