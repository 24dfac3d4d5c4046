/*
 * Handles quota control per calendar year: the expense window is the whole happen year, expenses
 * are summed under January of each year, and quota is the single total field, whatever the month.
 */
package kd.fi.er.business.reimamountctl.method;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.reimamountctl.model.ExpItemAmountBO;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.utils.CollectorsUtil;

/**
 * 年度控额计算类
 */
public class YearlyQuotaCtlMethodServiceImpl implements QuotaCtlMethodService {

    @Override
    public Map<String, LocalDate> genHappenDatePeriod(QuotaAmountBO quotaAmountBO) {
        if (quotaAmountBO.getHappenDatePeriod() != null && quotaAmountBO.getHappenDatePeriod().size() > 0) {
            //直接返回
            return quotaAmountBO.getHappenDatePeriod();
        }
        else if (quotaAmountBO.getHappenDate() != null) {
            YearMonth happenDate = quotaAmountBO.getHappenDate();
            LocalDate beginDate = LocalDate.of(happenDate.getYear(), 1, 1);
            // The window always ends on December 31, even for the current year. The accumulative
            // method stops at today instead.
            LocalDate endDate = LocalDate.of(happenDate.getYear(), 12, 31);
            Map<String, LocalDate> datePeriod = new HashMap<>(2);
            datePeriod.put("start", beginDate);
            datePeriod.put("end", endDate);
            return datePeriod;
        }
        return null;
    }

    /**
     * Every date in a year is summed under YearMonth of that year and January.
     */
    @Override
    public Map<YearMonth, BigDecimal> groupAmountDataByHappendate(List<ExpItemAmountBO> reimburseAmountBOs) {
        //年度-》按照年度-1月进行分组汇总
        return reimburseAmountBOs.stream()
                .collect(Collectors.groupingBy(reimburseAmountBO -> YearMonth.of(reimburseAmountBO.getHappenDate().getYear(),1), CollectorsUtil.summingBigDecimal(ExpItemAmountBO::getAmount)));
    }

    /**
     * The happen date is ignored here; the quota is the yearly total with no release ratio.
     */
    @Override
    public BigDecimal getEmpQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        //直接取总额的字段
        return quota.getBigDecimal("totalamount");
    }

    @Override
    public BigDecimal getDeptQuotaAmountByCltMethod(DynamicObject quota, QuotaAmountBO reimAmountBO) {
        return quota.getBigDecimal("totalamount");
    }

}
