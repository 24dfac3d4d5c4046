// Stand-in for the platform's BaseDataServiceHelper: base-data helpers: shared-data filters and exchange rates.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * Base data is shared down the administrative tree: a row whose "createorg" is the organisation or one
 * of its superiors (or that has no createorg) may be used by it. An organisation's base currency and
 * exchange-rate table are its "bd_accountbook" row (org, basecurrency, exratetable). Exchange rates are
 * "bd_exrate_tree" rows (exratetable, orgcur, cur, excval, effectdate): the latest rate in force on the
 * date; where only the reverse pair is kept, it is returned with quote type true (divide by the rate).
 */
public class BaseDataServiceHelper {

    private static List<Long> sharingOrgs(Long orgId) {
        List<Long> orgIds = new ArrayList<>();
        if (orgId != null) {
            orgIds.add(orgId);
            orgIds.addAll(OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId));
        }
        return orgIds;
    }

    /**
     * The entity's base data that the organisation may use, as one condition on the ids (so a caller may add
     * further conditions to it with and).
     */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        QFilter usable = QFilter.isNull("createorg").or(new QFilter("createorg.id", "in", sharingOrgs(orgId)));
        Set<Object> ids = new LinkedHashSet<>();
        for (DynamicObject row : MemoryStore.get().load(entityName, new QFilter[]{usable})) {
            ids.add(row.getPkValue());
        }
        return new QFilter("id", "in", ids);
    }

    public static QFilter getBaseDataProFilter(String entityName, Long orgId, String property) {
        Set<Object> values = new LinkedHashSet<>();
        for (DynamicObject row : MemoryStore.get().load(entityName, new QFilter[]{getBaseDataFilter(entityName, orgId)})) {
            values.add("id".equals(property) ? row.getPkValue() : row.get(property));
        }
        return new QFilter(property, "in", values);
    }

    /** Keys baseCurrencyID and exchangeRateTableID; empty when the organisation has no account book. */
    public static Map<String, Long> getBaseAccountingInfo(Long orgId) {
        Map<String, Long> info = new HashMap<>(2);
        if (orgId == null) {
            return info;
        }
        List<DynamicObject> books = MemoryStore.get().load("bd_accountbook",
                new QFilter[]{new QFilter("org.id", "=", orgId)});
        if (!books.isEmpty()) {
            info.put("baseCurrencyID", pk(books.get(0).get("basecurrency")));
            info.put("exchangeRateTableID", pk(books.get(0).get("exratetable")));
        }
        return info;
    }

    /** Keys exchangeRate (BigDecimal) and quoteType (Boolean, true: divide by the rate); empty when none. */
    public static Map<String, Object> getExchangeRateMap(Long srcCurrencyId, Long targetCurrencyId, Long exRateTableId,
            Date date) {
        Map<String, Object> result = new HashMap<>(2);
        if (srcCurrencyId != null && srcCurrencyId.equals(targetCurrencyId)) {
            result.put("exchangeRate", BigDecimal.ONE);
            result.put("quoteType", Boolean.FALSE);
            return result;
        }
        BigDecimal direct = findRate(exRateTableId, srcCurrencyId, targetCurrencyId, date);
        if (direct != null) {
            result.put("exchangeRate", direct);
            result.put("quoteType", Boolean.FALSE);
            return result;
        }
        BigDecimal reverse = findRate(exRateTableId, targetCurrencyId, srcCurrencyId, date);
        if (reverse != null) {
            result.put("exchangeRate", reverse);
            result.put("quoteType", Boolean.TRUE);
        }
        return result;
    }

    /** The rate to multiply by; null when none is kept. */
    public static BigDecimal getExchangeRate(Long exRateTableId, Long srcCurrencyId, Long targetCurrencyId, Date date) {
        Map<String, Object> rate = getExchangeRateMap(srcCurrencyId, targetCurrencyId, exRateTableId, date);
        BigDecimal value = (BigDecimal) rate.get("exchangeRate");
        if (value == null) {
            return null;
        }
        if (Boolean.TRUE.equals(rate.get("quoteType"))) {
            return value.signum() == 0 ? null : BigDecimal.ONE.divide(value, 10, RoundingMode.HALF_UP);
        }
        return value;
    }

    private static BigDecimal findRate(Long tableId, Long from, Long to, Date date) {
        if (from == null || to == null) {
            return null;
        }
        QFilter filter = new QFilter("orgcur.id", "=", from).and(new QFilter("cur.id", "=", to));
        if (tableId != null) {
            filter.and(new QFilter("exratetable.id", "=", tableId));
        }
        DynamicObject best = null;
        for (DynamicObject row : MemoryStore.get().load("bd_exrate_tree", new QFilter[]{filter})) {
            Date effect = row.getDate("effectdate");
            if (date != null && effect != null && effect.after(date)) {
                continue;
            }
            if (best == null || (effect != null && (best.getDate("effectdate") == null || effect.after(best.getDate("effectdate"))))) {
                best = row;
            }
        }
        return best == null ? null : best.getBigDecimal("excval");
    }

    private static Long pk(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
