/*
 * Keeps a travel reimbursement's trip rows ordered and its amounts consistent. Trip rows are
 * sorted by start date and renumbered. Each trip's subtotals are summed from its expense detail
 * rows, and the bill-head totals are summed again from all detail rows after the subtotals are
 * refreshed. Sums skip null amounts and give zero for no rows. When an expense row's travel item
 * changes, its deduction flag is also set here.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;

/**
 * 差旅报销单的行程与金额：行程排序、行程小计、单头合计
 */
public class TripReimburseServiceHelper {

    /**
     * 月结的结算方式
     */
    private static final String MONTHLY_SETTLEMENT = "2";

    private TripReimburseServiceHelper() {
    }

    /**
     * 行程按开始日期排序（没有日期的排在最后），并重排行号
     */
    public static void adjuestTripEntrys(DynamicObjectCollection tripEntries) {
        // Fewer than two rows need no sorting, but seq is still reset; a null collection is left
        // untouched.
        if (tripEntries == null || tripEntries.size() < 2) {
            renumber(tripEntries);
            return;
        }
        List<DynamicObject> sorted = new ArrayList<>(tripEntries);
        // List.sort is stable, so rows with the same start date keep their current order; rows
        // without a date go last.
        sorted.sort(Comparator.comparing((DynamicObject trip) -> trip.getDate("startdate"),
                Comparator.nullsLast(Comparator.<Date>naturalOrder())));
        tripEntries.clear();
        // The sorted copy replaces the contents of the same collection, so holders of that
        // collection see the new order.
        tripEntries.addAll(sorted);
        renumber(tripEntries);
    }

    private static void renumber(DynamicObjectCollection rows) {
        if (rows == null) {
            return;
        }
        int seq = 1;
        for (DynamicObject row : rows) {
            // Seq runs 1, 2, 3 and so on in the new order.
            row.set("seq", seq++);
        }
    }

    /**
     * 行程的金额小计：按费用明细汇总报销金额、申请金额、税额、不含税金额、可抵扣税额
     */
    public static void updateTripEntryAmount(DynamicObject tripEntry) {
        DynamicObjectCollection details = tripEntry.getDynamicObjectCollection("entryentity");
        tripEntry.set("triporiamount", sum(details, "orientryamount"));
        tripEntry.set("tripamount", sum(details, "entryamount"));
        tripEntry.set("tripapporiamount", sum(details, "orientryappamount"));
        tripEntry.set("tripappamount", sum(details, "entryappamount"));
        // The original-currency and local tax totals both come from taxamount, and the two no-tax
        // totals both come from notaxamount.
        tripEntry.set("taxamounttotalori", sum(details, "taxamount"));
        tripEntry.set("taxamounttotal", sum(details, "taxamount"));
        tripEntry.set("notaxamounttotalori", sum(details, "notaxamount"));
        tripEntry.set("notaxamounttotal", sum(details, "notaxamount"));
        tripEntry.set("tripdeductibletax", sum(details, "deductibletax"));
    }

    /**
     * 单头的金额合计：各行程小计后汇总报销金额、申请金额和月结金额
     */
    public static void updateBillHeadAmount(DynamicObject bill) {
        DynamicObjectCollection tripEntries = bill.getDynamicObjectCollection("tripentry");
        for (DynamicObject tripEntry : tripEntries) {
            updateTripEntryAmount(tripEntry);
        }
        // Head totals are summed over the detail rows directly, not over the trip subtotals just
        // computed.
        List<DynamicObject> details = tripEntries.stream()
                .flatMap(trip -> trip.getDynamicObjectCollection("entryentity").stream()).collect(Collectors.toList());
        // Only details with settlement type "2" count toward the monthly amount. Example: approved
        // amounts 100 (type 2) and 50 (other) give monthsettleamount 100 and approveamount 150.
        List<DynamicObject> monthDetails = details.stream()
                .filter(detail -> MONTHLY_SETTLEMENT.equals(detail.getString("settlementtype")))
                .collect(Collectors.toList());
        bill.set("monthsettleamount", sum(monthDetails, "entryappamount"));
        bill.set("amount", sum(details, "entryamount"));
        bill.set("approveamount", sum(details, "entryappamount"));
    }

    /**
     * 手工录入的费用明细换了差旅项目：是否抵扣按差旅项目和公司是否可抵扣，不抵扣时可抵扣税额清零
     */
    public static void whenTripItemChanged(IDataModel model, DynamicObject tripItem, int rowIndex) {
        Long companyId = ErCommonUtils.getPk(model.getValue("company"));
        Long costCompanyId = ErCommonUtils.getPk(model.getValue("costcompany"));
        // Both conditions must hold; the short-circuit skips the company check when the travel
        // item itself is not deductible.
        boolean isOffset = tripItem.getBoolean("isoffset")
                && InvoiceOffsetUtils.deductibleOfTaxPayer(companyId, costCompanyId);
        model.setValue("offset", isOffset, rowIndex);
        if (!isOffset) {
            // When the row stays deductible, its deductibletax is left as it is.
            model.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
        }
    }

    private static BigDecimal sum(List<DynamicObject> rows, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : rows) {
            BigDecimal amount = row.getBigDecimal(field);
            if (amount != null) {
                total = total.add(amount);
            }
        }
        return total;
    }
}
