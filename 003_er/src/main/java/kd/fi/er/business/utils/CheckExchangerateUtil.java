/*
 * Checks exchange rates on bill entries before submit and builds an error message for entries
 * whose currency differs from the header currency but whose rate is exactly 0 or 1. A static map
 * keyed by entity type lists, for each bill type, which entries to scan and the rate and currency
 * fields in each. checkExchangetate walks those entries (flat, or one level nested for dotted
 * paths), lets the private checkExchangerate collect currency names by rate, and merges them
 * through ErrorMsgMap. getErrorMsg then turns the merged sets into one sentence. The public
 * checkExchangerate separately asks the rate table whether a currency pair has a missing or zero
 * rate.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.common.EntityTypeEnum;

/**
 * @description: 提交时校验单据分录的汇率为0或1
 */
public class CheckExchangerateUtil {

    /**
     * @param company      申请人单据所属公司
     * @param costCompany  费用承担公司
     * @param currency     单据币别
     * @param entryCurrency 分录币别
     */
    public static boolean checkExchangerate(DynamicObject company, DynamicObject costCompany, DynamicObject currency,Object entryCurrency){
        // A null company, currency or entry currency returns false, which means not flagged;
        // costCompany may be null and is passed on unchanged.
        if (entryCurrency==null || currency==null || company==null){
            return false;
        }
        Long targetCurrencyId = (Long) currency.getPkValue();
        Long exrateTableId = BaseCurrencyServiceHelper.getExrateTableId(company.getPkValue(), costCompany);
        Map<String, Object> exchangeRateMap = new HashMap<>(2);
        // When no rate table is found the map stays empty, so the rate is null and the method
        // returns true.
        if (exrateTableId != null) {
            exchangeRateMap = BaseDataServiceHelper.getExchangeRateMap(ErCommonUtils.getPk(entryCurrency), targetCurrencyId, exrateTableId, new Date());
        }
        BigDecimal exchangeRate = (BigDecimal) exchangeRateMap.get("exchangeRate");

        return  exchangeRate==null || BigDecimal.ZERO.compareTo(exchangeRate)==0;
    }

    /**
     * 校验单据里的汇率是否合法，两种情况：
     * 1.汇率为1
     * 2.汇率为0
     */
    public static List<String> checkExchangetate(DynamicObject dynamicObject) {
        // Holds at most one message. An empty list means the bill passes, including bills whose
        // type has no currency property or whose header currency is empty.
        List messages = new ArrayList(1);
        IDataEntityProperty property = dynamicObject.getDataEntityType().getProperties().get("currency");
        if (property == null) {
            return messages;
        }
        Long currency = ErCommonUtils.getPk(property.getValueFast(dynamicObject));
        if (currency == null) {
            return messages;
        }
        // An ErrorMsgMap, so results from later entries are merged into the sets already stored
        // rather than replacing them, e.g. {0:[A]} then {0:[B]} gives {0:[A,B]}.
        Map<Integer, Set<String>> errorMsgs = new ErrorMsgMap(4);
        List<ExchangerateEntry> list = getExchangerate(dynamicObject.getDataEntityType().getName());
        for (ExchangerateEntry entry : list) {
            if (ErEntityTypeUtils.isTripReimburseBill(dynamicObject.getDataEntityType().getName()) && "1".equals(dynamicObject.getString("billkind")) && entry.getEntryName().equals("tripentry")) {
                continue;//billkind 为 1 的差旅报销单不校验行程分录
            }
            String[] entryNames = entry.getEntryName().split("\\.");
            DynamicObjectCollection entryCollection = dynamicObject.getDynamicObjectCollection(entryNames[0]);
            if (entryCollection.size() == 0) {
                continue;
            }
            // The nested path is used only for dotted names whose first outer row has an
            // entry-type property; otherwise the code falls back to the flat branch on the first
            // path segment.
            if (entryNames.length > 1 && entryCollection.get(0).getDataEntityType().getProperties().stream().filter(e -> (e instanceof EntryProp)).findFirst().isPresent()) {
                for (DynamicObject d : entryCollection) {
                    DynamicObjectCollection collection = d.getDynamicObjectCollection(entryNames[1]);
                    if (collection.size() == 0) {
                        continue;
                    }
                    // Field metadata comes from the first row of each collection, and all rows are
                    // assumed to share that type; a missing field makes the inner check return an
                    // empty map.
                    IDataEntityProperty dataEntityProperty = collection.get(0).getDataEntityType().getProperties().get(entry.getPropertyName());
                    IDataEntityProperty currencyProperty = collection.get(0).getDataEntityType().getProperties().get(entry.getEntryCurrency());
                    RefObject refObject = new RefObject();
                    Map<Integer, Set<String>> result = checkExchangerate(currency, d.getDynamicObjectCollection(entryNames[1]), dataEntityProperty, currencyProperty, refObject);
                    for (Map.Entry<Integer, Set<String>> e : result.entrySet()) {
                        errorMsgs.put(e.getKey(), e.getValue());
                    }
                }
            } else {
                IDataEntityProperty dataEntityProperty = entryCollection.get(0).getDataEntityType().getProperties().get(entry.getPropertyName());
                IDataEntityProperty currencyProperty = entryCollection.get(0).getDataEntityType().getProperties().get(entry.getEntryCurrency());
                RefObject refObject = new RefObject();
                Map<Integer, Set<String>> result = checkExchangerate(currency, entryCollection, dataEntityProperty, currencyProperty, refObject);
                for (Map.Entry<Integer, Set<String>> e : result.entrySet()) {
                    errorMsgs.put(e.getKey(), e.getValue());
                }
            }
        }
        // The rate-0 group is written before the rate-1 group, then the localized cannot-submit
        // text is appended.
        StringBuilder sb = getErrorMsg(errorMsgs);
        if (sb.length() > 0) {
            sb.append(ResManager.loadKDString("不能提交。", "CheckExchangerateUtil_1", "fi-er-business"));
            messages.add(sb.toString());
        }
        return messages;
    }

    private static StringBuilder getErrorMsg(Map<Integer, Set<String>> result) {
        StringBuilder sb = new StringBuilder();
        // Names are joined with the Chinese enumeration comma and followed by the rate text
        // formatted with 0 or 1, e.g. zero={A}, one={B} gives "A…0，B…1，".
        if (result.get(0) != null && result.get(0).size() > 0) {
            sb.append(String.join("、", result.get(0).toArray(new String[0])));
            String mes = ResManager.loadKDString("汇率为%s，", "CheckExchangerateUtil_2", "fi-er-business");
            sb.append(String.format(mes, 0));
        }
        if (result.get(1) != null && result.get(1).size() > 0) {
            sb.append(String.join("、", result.get(1).toArray(new String[0])));
            String mes = ResManager.loadKDString("汇率为%s，", "CheckExchangerateUtil_2", "fi-er-business");
            sb.append(String.format(mes, 1));
        }
        return sb;
    }

    /**
     * Key 1 collects names of currencies whose rate equals 1 and key 0 those whose rate is 0,
     * compared by compareTo so 1.00 counts as 1. Rows in the header currency or without a currency
     * are skipped. Empty sets are not stored, so a clean collection yields an empty map. The rate
     * value is cast to BigDecimal.
     */
    private static Map<Integer, Set<String>> checkExchangerate(Long currency, DynamicObjectCollection collection, IDataEntityProperty rateProperty, IDataEntityProperty currencyProperty, RefObject refObject) {
        Map<Integer, Set<String>> result = new ErrorMsgMap(2);
        if (rateProperty != null && currencyProperty != null) {
            Set<String> one = new HashSet(2);
            Set<String> zero = new HashSet(2);
            for (DynamicObject dynamicObject : collection) {
                Object rate = rateProperty.getValueFast(dynamicObject);
                Long entryCurrency = ErCommonUtils.getPk(currencyProperty.getValueFast(dynamicObject));
                if (entryCurrency != null && !entryCurrency.equals(currency) && rate != null && (BigDecimal.ONE.compareTo((BigDecimal) rate) == 0)) {
                    one.add(getCurrencyName(entryCurrency));
                } else if (entryCurrency != null && !entryCurrency.equals(currency) && rate != null && (BigDecimal.ZERO.compareTo((BigDecimal) rate) == 0)) {
                    zero.add(getCurrencyName(entryCurrency));
                }
            }
            if (one.size() > 0)
                result.put(1, one);
            if (zero.size() > 0)
                result.put(0, zero);
            return result;
        }
        return result;
    }

    /**
     * Runs one query per flagged row; the HashSet in the caller removes duplicate names. An
     * unknown id yields an empty string.
     */
    private static String getCurrencyName(Long entryCurrency) {
        DynamicObject entryCur = QueryServiceHelper.queryOne("bd_currency", "name", new QFilter[]{new QFilter("id", "=", entryCurrency)});
        if (entryCur != null) {
            return entryCur.getString("name");
        }
        return "";
    }

    /**
     * Bill types with no configured entries get a new empty list, so the scan simply finds
     * nothing.
     */
    public static List<ExchangerateEntry> getExchangerate(String entityId) {
        EntityTypeEnum entityTypeEnum = ErEntityTypeUtils.getEntityType(entityId);
        return map.get(entityTypeEnum) == null ? new ArrayList<>() : map.get(entityTypeEnum);
    }

    /**
     * One scan target: the entry path (a dot separates an entry from its subentry), the rate
     * field, and the row currency field.
     */
    static class ExchangerateEntry {
        private String entryName;
        private String propertyName;
        private String entryCurrency;

        public ExchangerateEntry(String entryName, String propertyName, String entryCurrency) {
            this.entryName = entryName;
            this.propertyName = propertyName;
            this.entryCurrency = entryCurrency;
        }

        public String getEntryName() {
            return entryName;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getEntryCurrency() {
            return entryCurrency;
        }
    }

    /**
     * Several types share one list instance (the daily-loan list serves four types), and the
     * singleton lists cannot be modified.
     */
    private static final HashMap<Object, List<ExchangerateEntry>> map = new HashMap<>(18);

    static {
        ExchangerateEntry accountentry = new ExchangerateEntry("accountentry", "accexchangerate", "accountcurrency");
        ExchangerateEntry tripentry = new ExchangerateEntry("tripentry", "tripexchangerate", "tripcurrency");

        ExchangerateEntry expenseentryentity = new ExchangerateEntry("expenseentryentity", "exchangerate", "entrycurrency");
        // Subentry entryentity under tripentry, used only for trip reimbursement.
        ExchangerateEntry entry = new ExchangerateEntry("tripentry.entryentity", "exchangerate", "entrycurrency");

        List tripList = new ArrayList(2);
        tripList.add(accountentry);
        tripList.add(tripentry);
        map.put(EntityTypeEnum.TRIPREQBILL, tripList);

        List tripreimburseList = new ArrayList(3);
        tripreimburseList.add(accountentry);
        tripreimburseList.add(tripentry);
        tripreimburseList.add(entry);
        map.put(EntityTypeEnum.TRIPREIMBURSEBILL, tripreimburseList);

        map.put(EntityTypeEnum.DAILYAPPLYBILL, Collections.singletonList(expenseentryentity));
        List dailyLoanBill = new ArrayList(2);
        dailyLoanBill.add(accountentry);
        dailyLoanBill.add(expenseentryentity);
        map.put(EntityTypeEnum.DAILYLOANBILL, dailyLoanBill);
        map.put(EntityTypeEnum.DAILYREIMBURSEBILL, dailyLoanBill);

        ExchangerateEntry assetentry = new ExchangerateEntry("assetentry", "assetexchangerate", "assetcurrency");
        // Public reimbursement copies the daily-loan entries and adds the asset entry, so it has
        // three targets.
        List list = new ArrayList(3);
        list.addAll(dailyLoanBill);
        list.add(assetentry);
        map.put(EntityTypeEnum.PUBLICREIMBURSEBILL, list);

        //还款单
        List repaymentList = new ArrayList(2);
        // Repayment rows reuse the accountcurrency field name together with their own rate field.
        repaymentList.add(new ExchangerateEntry("repaymententry", "repayexchangerate", "accountcurrency"));
        map.put(EntityTypeEnum.REPAYMENTBILL, repaymentList);

        map.put(EntityTypeEnum.PREPAYBILL, dailyLoanBill);

        //项目申请单
        map.put(EntityTypeEnum.APPLYPROJECTBILL, Collections.singletonList(expenseentryentity));
        //预提单
        map.put(EntityTypeEnum.WITHHOLDINGBILL, Collections.singletonList(expenseentryentity));

        //申请付款单
        map.put(EntityTypeEnum.ER_APPLYPAYBILL, dailyLoanBill);
        //费用预计单
        map.put(EntityTypeEnum.COSTESTIMATEBILL, Collections.singletonList(expenseentryentity));
        //费用分摊单
        map.put(EntityTypeEnum.EXPENSESHAREBILL, Collections.singletonList(expenseentryentity));

    }



    private static class ErrorMsgMap extends HashMap {

        public ErrorMsgMap(int c) {
            super(c);
        }

        /**
         * Merges into an existing Set only when the incoming value is a HashSet, mutating the
         * stored set in place; otherwise it stores normally. It returns the given value, not the
         * previous one.
         */
        @Override
        public Object put(Object key, Object value) {
            Object v = this.get(key);
            if (v instanceof Set && value instanceof HashSet) {
                ((Set) v).addAll((Collection) value);
            } else {
                super.put(key, value);
            }
            return value;
        }
    }
}
