/*
 * Gives the tax rate for an invoice type and date. A fixed map holds rates for a few invoice
 * types, and those rates apply only to invoices dated on or after the new-policy start date.
 * Everything else gets zero.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.EnumMap;
import java.util.Map;

import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;

/**
 * 税率池.
 */
public class TaxRatePool {

    private TaxRatePool() {
    }

    private static final Map<InvoiceTypeEnum, BigDecimal> taxRateMap = new EnumMap<>(InvoiceTypeEnum.class);

    /** 新税率策略开始时间. */
    private static final LocalDate startNewTaxPlocyDate = LocalDate.of(2019, 4, 1);

    static {
        taxRateMap.put(InvoiceTypeEnum.key_10, new BigDecimal("0.09"));
        taxRateMap.put(InvoiceTypeEnum.key_9, new BigDecimal("0.09"));
        taxRateMap.put(InvoiceTypeEnum.key_16, new BigDecimal("0.03"));
        taxRateMap.put(InvoiceTypeEnum.key_20, new BigDecimal("0.03"));
    }

    /**
     * 获取税率.
     * 
     * @param invoiceType 发票类型.
     * @param invoiceDate 发票日期.
     * @return 永远不会返回null的值.
     */
    public static BigDecimal getTaxRate(InvoiceTypeEnum invoiceType, LocalDate invoiceDate) {
        // A missing date, an earlier date or an unmapped type all give zero, never null. For
        // example, a key_10 invoice dated on the start date gets 0.09, while one dated the day
        // before gets 0.
        if (invoiceDate == null) {
            //无法判断税率，返回0税率
            return BigDecimal.ZERO;
        } else if (invoiceDate.compareTo(startNewTaxPlocyDate) >= 0) {
            return taxRateMap.getOrDefault(invoiceType, BigDecimal.ZERO);
        } else {
            //税率为0
            return BigDecimal.ZERO;
        }
    }

    /**
     * 判断当前发票，是否需要更新增值税明细税额.
     */
    public static boolean containInvoiceType(InvoiceTypeEnum invoiceType) {
        // Checks only membership in the rate map and ignores the date.
        return taxRateMap.containsKey(invoiceType);
    }
}
