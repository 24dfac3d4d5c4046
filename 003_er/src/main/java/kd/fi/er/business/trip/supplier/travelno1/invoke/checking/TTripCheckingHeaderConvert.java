/*
 * Builds the bill header model from the bill head JSON for one product type. Both period dates
 * come from billPeriod. The settlement amount is debtMoney plus advanceMoney, where a missing
 * value counts as zero; for example, debt 300 with no advance gives 300.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.checking;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import kd.fi.er.business.trip.model.CheckingBillHeaderModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TTripCheckingHeaderConvert {

    public static CheckingBillHeaderModel convert(String productType, JSONObject headJson) {
        CheckingBillHeaderModel headerModel = new CheckingBillHeaderModel();
        headerModel.setServer(Supplier.CHAILVYIHAO.name());
        // The bill number gets the product type appended, the same billNo-productType format that
        // detail batch numbers use.
        headerModel.setBillNo(headJson.getString("billNo") + "-" + productType);
        // 账单统计期间开始取期间
        headerModel.setPeriodStartDate(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));
        // 账单统计结束结束时间取期间
        headerModel.setPeriodEndDate(TripCommonUtil.convertToDate(headJson.getString("billPeriod")));

        headerModel.setBillstatusname("1");

        BigDecimal advanceMoney =
                headJson.getBigDecimal("advanceMoney") == null ? BigDecimal.ZERO : headJson.getBigDecimal("advanceMoney");
        BigDecimal debtMoney =
                headJson.getBigDecimal("debtMoney") == null ? BigDecimal.ZERO : headJson.getBigDecimal("debtMoney");

        headerModel.setSettlementAmount(debtMoney.add(advanceMoney));

        return headerModel;
    }
}
