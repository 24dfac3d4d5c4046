/*
 * Converts amounts between original and local currency, totals entry fields, groups totals per
 * currency and formats money text. Precision always comes from the currency's amtprecision, loaded
 * from cache by id, and falls back to 2 when there is no id or no record. Each refreshCurrAmount
 * overload reads the rate and quote type from the model, converts with getCurrencyAmount and
 * writes the result back to the same place it read from. The grouping methods key their results by
 * the currency id as text and keep the order in which currencies first appear.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.reimburse.AmountObject;

import org.apache.commons.lang3.StringUtils;

/**
 * 金额工具：币别精度、原币与本位币换算、分录金额汇总、按币别分组和金额格式化。
 * 换算方式 quoteType："0" 直接汇率（本位币 = 原币 × 汇率），"1" 间接汇率（本位币 = 原币 ÷ 汇率）
 */
public class AmountUtils {

    /**
     * 币别没有精度时的默认精度
     */
    private static final int DEFAULT_PRECISION = 2;

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private AmountUtils() {
    }

    /**
     * 币别的金额精度
     */
    public static int getCurrencyPrecision(Object currencyId) {
        // The id may be a DynamicObject, a number or a numeric string, as getPk accepts; anything
        // else resolves to null and gives the default precision.
        Long id = ErCommonUtils.getPk(currencyId);
        if (id == null) {
            return DEFAULT_PRECISION;
        }
        // A currency id with no record in the cache also falls back to the default of 2.
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache(id, "bd_currency");
        return currency == null ? DEFAULT_PRECISION : currency.getInt("amtprecision");
    }

    /**
     * 单据上币别字段的金额精度
     */
    public static int getCurrencyPrecision(IDataModel model, String currencyField) {
        // The field value is passed as read, so it may be a currency object or an id; getPk
        // resolves either.
        return getCurrencyPrecision(model.getValue(currencyField));
    }

    /**
     * 数据上币别字段的金额精度
     */
    public static int getCurrencyPrecision(DynamicObject dataEntity, String currencyField) {
        return getCurrencyPrecision(dataEntity.get(currencyField));
    }

    /**
     * 金额字段的精度：取所在行币别的精度
     */
    public static int getAmountFieldPrecision(DynamicObject row, String amountField) {
        // The row's properties are scanned in declared order, and the first value that is a
        // bd_currency object decides the precision. For example, a row whose currency has
        // amtprecision 2 gives 2.
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            Object value = row.get(property.getName());
            if (value instanceof DynamicObject
                    && "bd_currency".equals(((DynamicObject) value).getDynamicObjectType().getName())) {
                return getCurrencyPrecision(value);
            }
        }
        // A row without any currency-typed property gets the default precision.
        return DEFAULT_PRECISION;
    }

    /**
     * 原币折算本位币
     */
    public static BigDecimal getCurrencyAmount(BigDecimal oriAmount, BigDecimal exchangeRate, int precision,
            String quoteType) {
        // A null amount counts as zero, so the result is 0 at the requested scale rather than an
        // exception.
        BigDecimal amount = oriAmount == null ? BigDecimal.ZERO : oriAmount;
        // A null or zero rate is replaced by 1, so the division below can never divide by zero,
        // and an unset rate leaves the amount unchanged apart from rounding.
        BigDecimal rate = exchangeRate == null || exchangeRate.signum() == 0 ? BigDecimal.ONE : exchangeRate;
        // Only "1" selects the indirect quote; any other value, including null, takes the direct
        // branch. Indirect example: 100 at rate 0.8 and precision 2 gives 100 ÷ 0.8 = 125.00.
        if ("1".equals(quoteType)) {
            return amount.divide(rate, precision, RoundingMode.HALF_UP);
        }
        // Direct quote example: 100 × 6.5 = 650.00 at precision 2, rounded HALF_UP.
        return amount.multiply(rate).setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * 本位币折算原币
     */
    public static BigDecimal getOriAmount(BigDecimal currAmount, BigDecimal exchangeRate, int precision,
            String quoteType) {
        // This reverses getCurrencyAmount, with the same null handling for the amount and the
        // rate.
        BigDecimal amount = currAmount == null ? BigDecimal.ZERO : currAmount;
        BigDecimal rate = exchangeRate == null || exchangeRate.signum() == 0 ? BigDecimal.ONE : exchangeRate;
        // Indirect quote: 125 × 0.8 = 100.00, which undoes the indirect example in
        // getCurrencyAmount.
        if ("1".equals(quoteType)) {
            return amount.multiply(rate).setScale(precision, RoundingMode.HALF_UP);
        }
        // Direct quote: 650 ÷ 6.5 = 100.00 at precision 2.
        return amount.divide(rate, precision, RoundingMode.HALF_UP);
    }

    /**
     * 按行的汇率（直接汇率）重算本位币金额
     */
    public static void refreshCurrAmount(IDataModel model, BigDecimal oriAmount, String currAmountField,
            String exchangeRateField, int rowIndex) {
        // The cast expects the rate field to hold a BigDecimal; a null value is turned into a rate
        // of 1 by getCurrencyAmount.
        BigDecimal rate = (BigDecimal) model.getValue(exchangeRateField, rowIndex);
        // This overload always uses the direct quote "0". Precision comes from the field named
        // "currency", read without a row index.
        model.setValue(currAmountField, getCurrencyAmount(oriAmount, rate, getCurrencyPrecision(model, "currency"), "0"),
                rowIndex);
    }

    /**
     * 按行的汇率和换算方式重算本位币金额
     */
    public static void refreshCurrAmount(IDataModel model, BigDecimal oriAmount, String currAmountField,
            String exchangeRateField, String quoteTypeField, int rowIndex) {
        BigDecimal rate = (BigDecimal) model.getValue(exchangeRateField, rowIndex);
        // The quote type is read from the same row as the rate; a null value is treated as a
        // direct quote.
        String quoteType = (String) model.getValue(quoteTypeField, rowIndex);
        model.setValue(currAmountField,
                getCurrencyAmount(oriAmount, rate, getCurrencyPrecision(model, "currency"), quoteType), rowIndex);
    }

    /**
     * 按行的汇率和换算方式重算本位币金额，精度取行上币别字段的
     */
    public static void refreshCurrAmount(IDataModel model, BigDecimal oriAmount, String currAmountField,
            String exchangeRateField, String currencyField, String quoteTypeField, int rowIndex) {
        BigDecimal rate = (BigDecimal) model.getValue(exchangeRateField, rowIndex);
        String quoteType = (String) model.getValue(quoteTypeField, rowIndex);
        // Precision comes from the row's own currency field, so rows in different currencies are
        // rounded to their own precision.
        int precision = getCurrencyPrecision(model.getValue(currencyField, rowIndex));
        model.setValue(currAmountField, getCurrencyAmount(oriAmount, rate, precision, quoteType), rowIndex);
    }

    /**
     * 按单头的汇率和换算方式重算本位币金额，精度取币别字段的
     */
    public static void refreshCurrAmount(IDataModel model, BigDecimal oriAmount, String currAmountField,
            String exchangeRateField, String currencyField, String quoteTypeField) {
        // Every field here is read and written without a row index, so this overload serves
        // header-level amounts.
        BigDecimal rate = (BigDecimal) model.getValue(exchangeRateField);
        String quoteType = (String) model.getValue(quoteTypeField);
        int precision = getCurrencyPrecision(model.getValue(currencyField));
        model.setValue(currAmountField, getCurrencyAmount(oriAmount, rate, precision, quoteType));
    }

    /**
     * 按子分录行的汇率和换算方式重算本位币金额，精度取单据币别的
     */
    public static void refreshCurrAmount(IDataModel model, BigDecimal oriAmount, String currAmountField,
            String exchangeRateField, String quoteTypeField, int rowIndex, int parentRowIndex) {
        // The sub-entry row is addressed by its index inside the parent row, but precision still
        // comes from the "currency" field.
        BigDecimal rate = (BigDecimal) model.getValue(exchangeRateField, rowIndex, parentRowIndex);
        String quoteType = (String) model.getValue(quoteTypeField, rowIndex, parentRowIndex);
        model.setValue(currAmountField,
                getCurrencyAmount(oriAmount, rate, getCurrencyPrecision(model, "currency"), quoteType), rowIndex,
                parentRowIndex);
    }

    /**
     * 分录某金额字段的合计
     */
    public static BigDecimal getEntryAmount(IDataModel model, String entryKey, String amountField) {
        // Delegates to the collection overload, so an entry with no rows totals zero.
        return getEntryAmount(model.getEntryEntity(entryKey), amountField);
    }

    /**
     * 分录某金额字段的合计
     */
    public static BigDecimal getEntryAmount(DynamicObjectCollection rows, String amountField) {
        // A null collection returns zero, and rows whose amount is null are skipped instead of
        // failing the sum.
        BigDecimal total = BigDecimal.ZERO;
        if (rows == null) {
            return total;
        }
        for (DynamicObject row : rows) {
            BigDecimal amount = row.getBigDecimal(amountField);
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }

    /**
     * 分录上出现的币别
     */
    public static Set<Long> getCurrencyIdSet(IDataModel model, String entryKey, String currencyField) {
        // The LinkedHashSet drops duplicate currencies and keeps them in first-seen order; rows
        // without a currency are left out.
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            Long id = ErCommonUtils.getPk(row.get(currencyField));
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * 子分录上出现的币别
     */
    public static Set<Long> getCurrencyIdSet(IDataModel model, String entryKey, String currencyField,
            String subEntryKey) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            // Every sub-entry row of every entry row is visited, so a currency found in any parent
            // row counts.
            for (DynamicObject subRow : row.getDynamicObjectCollection(subEntryKey)) {
                Long id = ErCommonUtils.getPk(subRow.get(currencyField));
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * 子分录中该币别第一行的汇率，没有时为空
     */
    public static BigDecimal getExchangeRate(IDataModel model, String entryKey, String subEntryKey,
            String currencyField, Long currencyId, String exchangeRateField) {
        // Without a currency id there is nothing to match, so the result is null.
        if (currencyId == null) {
            return null;
        }
        for (DynamicObject row : model.getEntryEntity(entryKey)) {
            for (DynamicObject subRow : row.getDynamicObjectCollection(subEntryKey)) {
                // The first sub-row with this currency wins; later rows with the same currency but
                // another rate are ignored.
                if (currencyId.equals(ErCommonUtils.getPk(subRow.get(currencyField)))) {
                    return subRow.getBigDecimal(exchangeRateField);
                }
            }
        }
        return null;
    }

    /**
     * 按币别（主键文本）汇总金额
     */
    public static Map<String, BigDecimal> groupByCurrency(DynamicObjectCollection rows, String currencyField,
            String amountField) {
        // Keys are currency ids as text, in the order they are first met.
        Map<String, BigDecimal> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            addAmount(result, row, currencyField, amountField);
        }
        return result;
    }

    /**
     * 按子分录的币别（主键文本）汇总金额
     */
    public static Map<String, BigDecimal> groupByCurrency(DynamicObjectCollection rows, String subEntryKey,
            String currencyField, String amountField) {
        Map<String, BigDecimal> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            for (DynamicObject subRow : row.getDynamicObjectCollection(subEntryKey)) {
                addAmount(result, subRow, currencyField, amountField);
            }
        }
        return result;
    }

    /**
     * Rows without a currency are dropped. A null amount adds zero but still creates the key, e.g.
     * rows (1, 10), (1, null), (2, 5) give {"1": 10, "2": 5}.
     */
    private static void addAmount(Map<String, BigDecimal> result, DynamicObject row, String currencyField,
            String amountField) {
        Long currencyId = ErCommonUtils.getPk(row.get(currencyField));
        if (currencyId == null) {
            return;
        }
        BigDecimal amount = row.getBigDecimal(amountField);
        result.merge(String.valueOf(currencyId), amount == null ? BigDecimal.ZERO : amount, BigDecimal::add);
    }

    /**
     * 按币别汇总原币、本位币金额，汇率和换算方式取该币别第一行的
     */
    public static Map<String, AmountObject> groupByCurrencyToObject(String quoteTypeField, DynamicObjectCollection rows,
            String oriAmountField, String currAmountField, String currencyField, String exchangeRateField) {
        Map<String, AmountObject> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            addAmountObject(result, row, oriAmountField, currAmountField, currencyField, exchangeRateField,
                    quoteTypeField);
        }
        return result;
    }

    /**
     * 按子分录的币别汇总原币、本位币金额，汇率和换算方式取该币别第一行的
     */
    public static Map<String, AmountObject> groupByCurrencyToObject(DynamicObjectCollection rows, String subEntryKey,
            String oriAmountField, String currAmountField, String currencyField, String exchangeRateField,
            String quoteTypeField) {
        Map<String, AmountObject> result = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            for (DynamicObject subRow : row.getDynamicObjectCollection(subEntryKey)) {
                addAmountObject(result, subRow, oriAmountField, currAmountField, currencyField, exchangeRateField,
                        quoteTypeField);
            }
        }
        return result;
    }

    /**
     * Accumulates one row into its currency's AmountObject, creating the object on the first row
     * of that currency.
     */
    private static void addAmountObject(Map<String, AmountObject> result, DynamicObject row, String oriAmountField,
            String currAmountField, String currencyField, String exchangeRateField, String quoteTypeField) {
        Long currencyId = ErCommonUtils.getPk(row.get(currencyField));
        if (currencyId == null) {
            return;
        }
        String key = String.valueOf(currencyId);
        BigDecimal oriAmount = row.getBigDecimal(oriAmountField);
        BigDecimal currAmount = row.getBigDecimal(currAmountField);
        AmountObject amountObject = result.get(key);
        if (amountObject == null) {
            // The quote type defaults to "0" when the row type lacks the property, so an
            // undeclared field is never read, and also when the value is empty.
            String quoteType = row.getDynamicObjectType().getProperties().get(quoteTypeField) == null ? "0"
                    : StringUtils.defaultIfEmpty(row.getString(quoteTypeField), "0");
            // The rate and quote type are fixed by the first row of the currency. Both totals
            // start at zero, so the first row's amounts are added below like every other row's.
            amountObject = new AmountObject(key, BigDecimal.ZERO, row.getBigDecimal(exchangeRateField), quoteType);
            amountObject.setCurrAmount(BigDecimal.ZERO);
            result.put(key, amountObject);
        }
        // Null amounts add zero, so the original and local totals stay non-null.
        amountObject.setOrgiAmount(amountObject.getOrgiAmount().add(oriAmount == null ? BigDecimal.ZERO : oriAmount));
        amountObject.setCurrAmount(amountObject.getCurrAmount().add(currAmount == null ? BigDecimal.ZERO : currAmount));
    }

    /**
     * 带币别符号、千分位的金额文本，如 ¥1,234.50
     */
    public static String formatMoneyByUser(Long userId, String sign, int precision, BigDecimal amount) {
        // A null sign becomes an empty string, so only the formatted number is returned.
        return StringUtils.defaultString(sign) + getThousandthFormat(userId, precision, amount);
    }

    /**
     * 千分位的金额文本，如 1,234.50
     */
    public static String getThousandthFormat(Long userId, int precision, BigDecimal amount) {
        // Precision 2 gives the pattern ",##0.00", so 1234.5 is shown as "1,234.50"; precision 0
        // or below gives ",##0" with no decimals. Separators follow the default locale.
        String pattern = precision > 0 ? ",##0." + StringUtils.repeat('0', precision) : ",##0";
        DecimalFormat format = new DecimalFormat(pattern);
        // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 0.125 at precision 2 shows
        // "0.13", consistent with the conversions above.
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount == null ? BigDecimal.ZERO : amount);
    }
}
