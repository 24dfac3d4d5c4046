/*
 * Each constant pairs a lowercase rule key with a function that turns an InvoiceItemEntryBO into
 * one comparison string. Callers resolve a constant by key through of(key) and then call
 * getFiledValue on each item. Two items count as matching on a rule when the function returns
 * equal strings for both. The key map is filled once, when the enum class loads.
 */
package kd.fi.er.business.invoicecloud.v2.mergerule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang.time.DateFormatUtils;

public enum EqualFiledCalc {

  INVOICE_EQUAL("invoiceequal", item -> item.getInvoiceEntryBO().getSerialNo()),
  GOODCODE_EQUAL("goodcodeequal", item -> item.getGoodsCode()),
  GOODNAME_EQUAL("goodnameequal", item -> item.getGootsName()),
  /**
   * The rate is multiplied by 100 and rounded half-even to a whole number. For example, 0.13
   * becomes "13", and 0.065 becomes 6.5 and then rounds to "6".
   */
  TAXRATE_EQUAL("taxrateequal",
      item -> item.getTaxRate().multiply(BigDecimal.valueOf(100))
          .setScale(0, RoundingMode.HALF_EVEN).toString()),
  TAXNUM_EQUAL("taxnumequal", item -> item.getInvoiceEntryBO().getBuyerTaxNo()),
  BUYER_NAME_EQUAL("buyernameequal", item -> item.getInvoiceEntryBO().getBuyerOrgName()),
  SALER_NAME_EQUAL("salernameequal", item -> item.getInvoiceEntryBO().getMakeOutCompanyName()),
  PASSENGER_EQUAL("passengerequal", item -> item.getInvoiceEntryBO().getPassengerName()),
  /**
   * A null expense item id yields "0", the same string as a real id of 0.
   */
  ITEM_EQUAL("itemequal",
      item -> item.getExpenseItemId() == null ? "0" : item.getExpenseItemId().toString()),
  /**
   * Only year and month are kept, so any two dates in the same month compare equal. A null date
   * gives the literal "null".
   */
  INVOICEDATE_EQUAL("invoicedateequal", item -> {
    Date invoiceDate = item.getInvoiceEntryBO().getInvoiceDate();
    return invoiceDate != null ? DateFormatUtils.format(invoiceDate, "yyyy-MM") : "null";
  }),
  /**
   * Unlike the month rule above, this keeps the full day.
   */
  INVOICEDATEDETAIL_EQUAL("invoicedatedetailequal", item -> {
    Date invoiceDate = item.getInvoiceEntryBO().getInvoiceDate();
    return invoiceDate != null ? DateFormatUtils.format(invoiceDate, "yyyy-MM-dd") : "null";
  }),
  OFFSET_EQUAL("offsetequal", item -> String.valueOf(item.getIsOffset())),
  FROM_EQUAL("fromequal", item -> item.getInvoiceEntryBO().getFrom()),
  TO_EQUAL("toequal", item -> item.getInvoiceEntryBO().getTo()),
  /**
   * BigDecimal.toString keeps the scale, so 10.0 and 10.00 give different strings.
   */
  AMOUNT_EQUAL("amountequal", item -> item.getTotalAmount().toString());

  private String key;
  private Function<InvoiceItemEntryBO, String> func;

  EqualFiledCalc(String key, Function<InvoiceItemEntryBO,String> func) {
    this.key = key;
    this.func = func;
  }

  public String getFiledValue(InvoiceItemEntryBO invoiceItemEntryBO) {
    return func.apply(invoiceItemEntryBO);
  }

  private static final Map<String, EqualFiledCalc> keyToValue;

  static {
    // This runs after all constants exist, so values() is complete here.
    keyToValue = new HashMap<>();
    for (EqualFiledCalc value : values()) {
      keyToValue.put(value.key, value);
    }
  }

  /**
   * Returns null when the key matches no constant.
   */
  public static EqualFiledCalc of(String key) {
    return keyToValue.get(key);
  }
}
