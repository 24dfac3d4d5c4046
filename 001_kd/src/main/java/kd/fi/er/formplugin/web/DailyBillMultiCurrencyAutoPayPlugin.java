/*
 * Supplies daily expense bill data to the multi-currency auto-pay base class. It registers clicks
 * on the receive-entry toolbar, totals approved amounts per currency from the expense entries, and
 * names the field that holds loan write-off amounts.
 */
package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 日常费用单据多币别自动支付插件
 */
public class DailyBillMultiCurrencyAutoPayPlugin extends AbstractMultiCurrencyAutoPayPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("receiveentrytoolbar");
    }


    @Override
    protected Map<Object, List<BigDecimal>> getMuiltCurrencyAccAmountInfoOApplier(DynamicObject billObj) {
        DynamicObjectCollection entryColl =
                billObj.getDynamicObjectCollection("expenseentryentity");
        // 获取不同币别的金额汇总(本币 原币 汇率)
        Map<Object, List<BigDecimal>> accAmtSumGroupByCurcy = new HashMap<>();
        if (entryColl.size() > 0) {
            // 按币别分组后，相同币别的统计金额总和
            Map<Object, List<DynamicObject>> detailGroupByCurcy =
                    entryColl.stream().filter(entry -> entry.get("entrycurrency") != null)
                            .collect(Collectors
                                    .groupingBy(entry -> entry.getDynamicObject("entrycurrency").getPkValue()));
            Iterator<Map.Entry<Object, List<DynamicObject>>> iter =
                    detailGroupByCurcy.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Object, List<DynamicObject>> entry = iter.next();
                List<DynamicObject> tempDetailList = entry.getValue();
                Object currencyID = entry.getKey();
                tempDetailList.stream().filter(
                        detail -> detail.getBigDecimal("expeapproveamount").compareTo(BigDecimal.ZERO) > 0)
                        .forEach(detail -> {
                            List<BigDecimal> amtList = accAmtSumGroupByCurcy.get(currencyID);
                            if (amtList != null) {
                                amtList.set(0, amtList.get(0).add(detail.getBigDecimal("expeapproveamount")));
                                amtList.set(1, amtList.get(1).add(detail.getBigDecimal("expeapprovecurramount")));
                            } else {
                                // Each list holds the sum of expeapproveamount, the sum of
                                // expeapprovecurramount, and the exchange rate of the first entry
                                // counted; later entries add to the two sums but not to the rate.
                                // For example, entries of 100/15 and 50/7.5 at rate 0.15 give
                                // [150, 22.5, 0.15].
                                amtList = new ArrayList<>(3);
                                amtList.add(detail.getBigDecimal("expeapproveamount"));
                                amtList.add(detail.getBigDecimal("expeapprovecurramount"));
                                amtList.add(detail.getBigDecimal("exchangerate"));
                            }
                            // The put runs for every entry, but after the first it stores the same
                            // list object again.
                            accAmtSumGroupByCurcy.put(currencyID, amtList);
                        });
            }
        }
        return accAmtSumGroupByCurcy;
    }


    /**
     * 核销借款分录的金额字段标识
     */
    @Override
    protected String getWriteOffLoanEntryNumber() {
        // The base class is told that write-off amounts sit in the writeoffmoney field.
        return "writeoffmoney";
    }

}
