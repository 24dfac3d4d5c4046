/*
 * Maps a control-currency option code to the field keys used when checking expense amounts. Each
 * constant pairs an amount field path and a currency filter field with the key read from an entry
 * row. Callers resolve a constant with of(), build an equality filter on the matching currency
 * field with getCurrencyQFilter, and read a row's amount with getAmount.
 */
package kd.fi.er.common.reimctl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 费用报销控制币别
 */
public enum ReimburseControlCurrency {

    OriCurrency("0", "expenseentryentity.expeapproveamount", "expenseentryentity.entrycurrency", "expeapproveamount"),
    BaseCurrency("1", "expenseentryentity.expeapprovecurramount", "currency", "expeapprovecurramount");

    /**
     * Filled once in the static block. "0" and "1" are its only keys, matching the constants' type
     * codes.
     */
    private static Map<String, ReimburseControlCurrency> map;
    static {
        map = new HashMap<>(16);
        map.put("0", OriCurrency);
        map.put("1", BaseCurrency);
    }

    /** 控制币别选项编码*/
    private String type;
    /** 报销金额字段key*/
    private String amountFieldKey;
    /** 币别过滤字段（报销分录币别字段或单据币别字段key）*/
    private String currencyFilterKey;
    /** 报销金额key*/
    private String amountKey;

    ReimburseControlCurrency(String type, String amountFieldKey, String currencyFilterKey, String amountKey) {
        this.type = type;
        this.amountFieldKey = amountFieldKey;
        this.currencyFilterKey = currencyFilterKey;
        this.amountKey = amountKey;
    }

    /**
     * Any code other than "0" or "1" falls back to OriCurrency, so callers never receive null.
     * This includes null, since HashMap allows a null key lookup.
     */
    public static ReimburseControlCurrency of(String value){
        return map.getOrDefault(value, OriCurrency);
    }

    public String getAmountFieldKey() {
        return amountFieldKey;
    }

    /**
     * 构建币别过滤qFilter（报销分录币别过滤字段，或主表币别字段）
     *
     * @param currencyId  币别ID
     */
    public QFilter getCurrencyQFilter(Long currencyId) {
        return new QFilter(currencyFilterKey, "=", currencyId);
    }

    /**
     * Reads the field named by amountKey from the given row; for OriCurrency that is
     * expeapproveamount.
     */
    public BigDecimal getAmount(DynamicObject entry) {
        return entry.getBigDecimal(amountKey);
    }

    public String getCurrencyFilterKey() {
        return currencyFilterKey;
    }
}
