/*
 * Maps a control-method code to a new service instance on each call: "A" accumulative, "B"
 * monthly, "E" quarterly, "C" yearly.
 */
package kd.fi.er.business.reimamountctl.method;

/**
 * QuotaCtlMethodService工厂方法，用于获取累计、月度、季度、年度 控额计算服务类
 */
public class QuotaCtlMethodFactory {
    public static QuotaCtlMethodService get(String cltMethod) {
        QuotaCtlMethodService quotaCtlMethodService;
        // Any other code, including null, falls back to accumulative.
        if ("A".equals(cltMethod)) {
            quotaCtlMethodService = new AccumulativeQuotaCtlMethodServiceImpl();
        } else if ("B".equals(cltMethod)) {
            quotaCtlMethodService = new MonthlyQuotaCtlMethodServiceImpl();
        } else if ("E".equals(cltMethod)) {
            quotaCtlMethodService = new QuarterlyQuotaCtlMethodServiceImpl();
        } else if ("C".equals(cltMethod)) {
            quotaCtlMethodService = new YearlyQuotaCtlMethodServiceImpl();
        } else {
            //默认是累计控额
            quotaCtlMethodService = new AccumulativeQuotaCtlMethodServiceImpl();
        }
        return quotaCtlMethodService;
    }
}
