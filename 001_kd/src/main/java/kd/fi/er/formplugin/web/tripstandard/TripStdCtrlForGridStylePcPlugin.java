/*
 * Controls the trip-standard grid: it shows the high-season day count and standard columns only
 * when a detail row is marked high season, and recalculates detail rows created by a row copy.
 * Visibility is checked after data binding and whenever a row's "highseason" value changes.
 * beforeDoOperation stores the detail-row count in the page cache before the copy runs.
 * afterDoOperation reads that count and treats every row from that index to the end as copied,
 * recomputing the day count, tax split, deductible tax and unit price for each. All of this works
 * only on the detail entry of the first trip row (index 0).
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.formop.CopyEntryRow;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class TripStdCtrlForGridStylePcPlugin extends AbstractTripStdCtrlForGridStylePlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only "highseason" changes affect visibility; every other property is handled by the
        // parent class alone.
        switch (propName) {
            case "highseason":
                getView().setVisible(existHighSeason(), "highseasondaycount", "highseasontripstdshow");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Sets the initial visibility from the rows that were just loaded, before any property
        // changes.
        getView().setVisible(existHighSeason(), "highseasondaycount", "highseasontripstdshow");
    }

    /**
     * Returns true as soon as any detail row under the first trip row has highseason checked. It
     * returns false when there are no trip rows or no checked rows, and other trip rows are never
     * looked at.
     */
    private boolean existHighSeason() {
        DynamicObjectCollection tripEntryCollction = getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
        if (tripEntryCollction.size() <= 0)
            return false;
        DynamicObjectCollection detailEntryCollction = tripEntryCollction.get(0).getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : detailEntryCollction) {
            if (dynamicObject.getBoolean("highseason")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        Object op = eventArgs.getSource();
        if (op instanceof CopyEntryRow && StringUtils.equals(((CopyEntryRow) op).getOperateKey(), "copyentryentityrow")) {
            // 复制明细标准行
            int entryCount = Integer.parseInt(getPageCache().get("entryentitycount"));
            getPageCache().remove("iscopyrow");
            Long company = ErCommonUtils.getPk(getModel().getValue("company"));
            DynamicObjectCollection entry = getModel().getDataEntity(true)
                    .getDynamicObjectCollection("tripentry").get(0)
                    .getDynamicObjectCollection("entryentity");
            Boolean paramOffset = SystemParamterUtil.manuallyaddexpenseoffset(company);
            String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();
            // Recalculates only rows at or after the pre-copy count, for example 3 rows before and
            // 5 after gives idx 3 and 4.
            IntStream.range(entryCount, entry.size()).forEach(idx -> {
                Date begin = (Date) getModel().getValue("trip2startdate", idx, 0);
                Date end = (Date) getModel().getValue("trip2enddate", idx, 0);

                DynamicObject currency = (DynamicObject) getModel().getValue("entrycurrency", idx, 0);
                BigDecimal taxRate = (BigDecimal) getModel().getValue("taxrate", idx, 0);
                // The stored tax rate is a percentage, so 6 becomes 0.0600 at scale 4.
                taxRate = taxRate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
                boolean offset = false;
                // Rounds to 10 decimals when the row has no currency.
                int precision = currency == null ? 10 : currency.getInt("amtprecision");
                DynamicObject item = entry.get(idx).getDynamicObject("expenseitem");
                // 只有交通费和住宿费用 才参与计算天数
                if (item != null) {
                    // The day count is calcDays plus the trip delay days, and the high-season days
                    // are recalculated with the same delay value.
                    if (begin != null && end != null && StringUtils.equalsAny(item.getString("attribute"), "1", "5")) {
                        BigDecimal calDay = new BigDecimal(CommonServiceHelper.calcDays(begin, end).longValue());
                        BigDecimal tripDelayDay = getTripDelayDay(0, idx, company);
                        getModel().setValue("caldaycount", calDay.add(tripDelayDay), idx, 0);
                        calcuHighSeasonDay(idx, 0, true, tripDelayDay);
                    }
                    // Offset is true only when the company parameter allows it and the expense
                    // item is flagged isoffset; the local is kept for deductibletax below.
                    getModel().setValue("offset", offset = (paramOffset && item.getBoolean("isoffset")), idx, 0);
                    BigDecimal expenseAmountOri = (BigDecimal) getModel().getValue("orientryamount", idx, 0);
                    BigDecimal airportConstructionAmount = (BigDecimal) getModel().getValue("airportconstructionfee", idx, 0);
                    airportConstructionAmount = ObjectUtils.defaultIfNull(airportConstructionAmount, BigDecimal.ZERO);
                    // Extracts tax from the gross amount minus the airport construction fee: 1060
                    // with no fee at 0.06 gives 1060 × 0.06 / 1.06 = 60.00 at precision 2.
                    BigDecimal taxAmount = expenseAmountOri.subtract(airportConstructionAmount).multiply(taxRate).divide(BigDecimal.ONE.add(taxRate), precision, RoundingMode.HALF_EVEN);

                    getModel().setValue("taxamount", BigDecimal.ZERO, idx, 0);
                    getModel().setValue("notaxamount", BigDecimal.ZERO, idx, 0);
                    getModel().setValue("approvetax", BigDecimal.ZERO, idx, 0);
                    getModel().setValue("deductibletax", BigDecimal.ZERO, idx, 0);
                    getModel().setValue("price", BigDecimal.ZERO, idx, 0);

                    // The net amount is taken from the full gross amount, so the fee stays in it:
                    // 1060 − 60 = 1000.
                    BigDecimal noTaxAmount = expenseAmountOri.subtract(taxAmount);
                    getModel().setValue("taxamount", taxAmount, idx, 0);
                    getModel().setValue("notaxamount", noTaxAmount, idx, 0);
                    getModel().setValue("approvetax", taxAmount, idx, 0);
                    getModel().setValue("deductibletax", offset ? taxAmount : BigDecimal.ZERO, idx, 0);
                    // 刷新抵扣的发票金额
                    InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(getView(), idx, 0);

                    // 按核定税额公式类型计算单价
                    BigDecimal price = StringUtils.equals(approveTaxFormulaType, "1")?expenseAmountOri.subtract(
                            (BigDecimal) getModel().getValue("deductibletax", idx, 0))
                            : noTaxAmount;

                    // With formula type "1", the price is gross minus the deductible tax read back
                    // from the model (1060 − 60 = 1000 when offset, 1060 when not). Otherwise it
                    // is the net amount.
                    getModel().setValue("price", price, idx, 0);
                }
            });
            // Clears the stored count once every copied row has been processed.
            getPageCache().remove("entryentitycount");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object op = args.getSource();
        if (op instanceof CopyEntryRow && StringUtils.equals(((CopyEntryRow) op).getOperateKey(), "copyentryentityrow")) {
            DynamicObjectCollection entry = getModel().getDataEntity(true)
                    .getDynamicObjectCollection("tripentry").get(0)
                    .getDynamicObjectCollection("entryentity");
            // Saves the size before the copy adds rows, so afterDoOperation can tell which rows
            // are new.
            getPageCache().put("entryentitycount", String.valueOf(entry.size()));
            getPageCache().put("iscopyrow", "true");
        }
    }
}
