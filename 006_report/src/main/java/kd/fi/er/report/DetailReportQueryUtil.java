package kd.fi.er.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;

/**
 * 费用明细报表取数条件: turns the expense detail report's filter into conditions on the synced expense
 * detail data (er_expense_detaildata), and gives the bill status conditions behind its amount columns.
 */
public class DetailReportQueryUtil {

    /**
     * Fields of the detail data a filter item may name, by itself or with the report's "p" prefix,
     * e.g. "pcostcompany.id" filters on costcompany.id.
     */
    private static final List<String> DETAIL_FIELDS = Arrays.asList("expenseitem", "travelitem", "stdproject", "org",
            "company", "costdept", "costcompany", "applier", "currency", "oricurrency", "bizdate", "happendate",
            "auditdate", "billno", "billtype", "billstatus", "description");

    /**
     * 在途: submitted, in approval, or sent back
     */
    private static final List<String> IN_ORDER_STATUS = Arrays.asList("B", "C", "D");

    /**
     * 已发生: approved, waiting for payment, paid or closed
     */
    private static final List<String> FINISHED_STATUS = Arrays.asList("E", "F", "G", "I");

    private DetailReportQueryUtil() {
    }

    /**
     * The report's filter items on detail data fields as conditions, in filter order. Items the report
     * reads itself (display type, statistics settings, org view, appId) and empty choices ("不限") are
     * left out. The list is new on each call, so callers may add to it.
     */
    public static List<QFilter> getQfilter(FilterInfo filterInfo) {
        List<QFilter> qFilters = new ArrayList<>();
        for (FilterItemInfo item : filterInfo.getFilterItems()) {
            // A dotted name such as "costcompany.id" is matched by its first segment.
            String property = getDetailProperty(item.getPropName());
            if (property == null || isEmptyValue(item.getValue())) {
                continue;
            }
            // A filter item without a compare type filters on equality.
            String compareType = item.getCompareType() == null ? "=" : item.getCompareType();
            qFilters.add(new QFilter(property, compareType, item.getValue()));
        }
        return qFilters;
    }

    /**
     * The detail data path a filter item names, or null when it names no detail data field.
     */
    private static String getDetailProperty(String propName) {
        if (propName == null) {
            return null;
        }
        // split takes a regular expression, so the dot must be escaped; a bare "." would match
        // every character.
        String field = propName.split("\\.")[0];
        if (DETAIL_FIELDS.contains(field)) {
            return propName;
        }
        // The exact name is tried first; only then is one leading "p" taken off, and only when the
        // rest is a detail field.
        if (field.startsWith("p") && DETAIL_FIELDS.contains(field.substring(1))) {
            // The rest of the path is kept: "pcostcompany.id" gives "costcompany.id".
            return propName.substring(1);
        }
        return null;
    }

    private static boolean isEmptyValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        // Blank strings count as empty; numbers, including 0, never do.
        return value instanceof String && ((String) value).trim().isEmpty();
    }

    /**
     * 在途的明细
     */
    public static QFilter getInOrderStatus() {
        // A new filter on each call.
        return new QFilter("billstatus", "in", IN_ORDER_STATUS);
    }

    /**
     * 已发生的明细
     */
    public static QFilter getFinishedStatus() {
        return new QFilter("billstatus", "in", FINISHED_STATUS);
    }

    /**
     * 核定金额的明细: the approved bills
     */
    public static QFilter getCurrApproveStatus() {
        // The same statuses as getFinishedStatus.
        return new QFilter("billstatus", "in", FINISHED_STATUS);
    }

    /**
     * 税额的明细: the approved bills' rows with a deductible tax
     */
    public static QFilter getTaxStatus() {
        // Rows with a deductible tax of 0 are left out.
        return new QFilter("billstatus", "in", FINISHED_STATUS).and(new QFilter("deductibletax", "!=", 0));
    }
}
