package kd.fi.er.business.pool;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 费用池转单的公共方法: date preparation of the expense records, the trip expense items a company may
 * use, and the values of multi-select base data fields.
 */
public class ExpensePoolUtil {

    /** 差旅费用项目 */
    private static final String TRIP_EXPENSE_ITEM = "er_tripexpenseitem";

    /** 多选基础资料字段引用的基础资料 */
    private static final Map<String, String> MUL_BASEDATA_ENTITY = new HashMap<>();

    static {
        // Keys are target entry names; entries not listed get only the id, without the base data
        // object.
        MUL_BASEDATA_ENTITY.put("mulseatgrade", "er_seatgradestd");
        MUL_BASEDATA_ENTITY.put("tripmulseatgrade", "er_seatgradestd");
        MUL_BASEDATA_ENTITY.put("trip2mulwayto", "bd_admindivision");
    }

    /**
     * 转单日期预处理: a record without a check-in date starts on its start date, or else on its happen
     * date; a record without a departure date ends on its check-in date.
     */
    public static void convertPreHandleDate(List<DynamicObject> srcBills, Map<String, DynamicProperty> fldProperties) {
        DynamicProperty checkInProp = fldProperties.get("tripcheckindate");
        DynamicProperty departureProp = fldProperties.get("tripdeparturedate");
        // Both date fields must exist on the source, otherwise no dates are changed.
        if (checkInProp == null || departureProp == null) {
            return;
        }
        DynamicProperty startDateProp = fldProperties.get("startdate");
        DynamicProperty happenDateProp = fldProperties.get("happendate");
        for (DynamicObject record : srcBills) {
            Object checkIn = checkInProp.getValue(record);
            // Fallback order is check-in, then start date, then happen date; the first non-null
            // wins.
            if (checkIn == null && startDateProp != null) {
                checkIn = startDateProp.getValue(record);
            }
            if (checkIn == null && happenDateProp != null) {
                checkIn = happenDateProp.getValue(record);
            }
            // Written back even if unchanged; stays null when all three dates are null.
            checkInProp.setValue(record, checkIn);
            if (departureProp.getValue(record) == null) {
                // Departure copies the resolved check-in date, so such a record starts and ends on
                // the same day.
                departureProp.setValue(record, checkIn);
            }
        }
    }

    /**
     * 公司可用的差旅费用项目: those of the given ids that are enabled and open to the company.
     */
    public static Set<Long> validateTripExpenseitem(Long companyId, Set<Long> expenseItemIds) {
        if (expenseItemIds == null || expenseItemIds.isEmpty()) {
            // Null or empty input returns an immutable empty set without querying.
            return Collections.emptySet();
        }
        QFilter filter = new QFilter("id", "in", expenseItemIds);
        filter.and(new QFilter("enable", "=", "1"));
        QFilter useFilter = BaseDataServiceHelper.getBaseDataProFilter(TRIP_EXPENSE_ITEM, companyId, "id");
        // Without a usage filter for the company, only id and enable limit the result.
        if (useFilter != null) {
            filter.and(useFilter);
        }
        return QueryServiceHelper.query(TRIP_EXPENSE_ITEM, "id", new QFilter[]{filter}).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toCollection(HashSet::new));
    }

    /**
     * 费用项目是否可用于目标单据: the item must be given and open to the company.
     */
    public static boolean validExpenseItem(Object item, Long companyId, Long costDeptId, String billFormId) {
        if (item == null) {
            return false;
        }
        // The item's string form must parse as a long, else NumberFormatException; 0 counts as no
        // item.
        Long itemId = Long.valueOf(item.toString());
        if (itemId == 0L) {
            return false;
        }
        // Goes through the trip expense item check, so only enabled trip expense items open to the
        // company pass.
        return validateTripExpenseitem(companyId, Collections.singleton(itemId)).contains(itemId);
    }

    /**
     * 生成多选基础资料字段的值: one row per id, holding the id and, for the known fields, the base data.
     */
    public static DynamicObjectCollection generateMultiPropValues(DynamicObject tripEntryRow, DynamicObject newRow,
                                                                  String tarEntryName, List<Long> pks) {
        DynamicObjectCollection values = new DynamicObjectCollection(
                newRow.getDynamicObjectCollection(tarEntryName).getDynamicObjectType(), null);
        // A null id list gives an empty collection of the target entry's type.
        if (pks == null) {
            return values;
        }
        String baseEntity = MUL_BASEDATA_ENTITY.get(tarEntryName);
        for (Long pk : pks) {
            // Null ids are skipped, so the result may be shorter than the list.
            if (pk == null) {
                continue;
            }
            DynamicObject value = values.addNew();
            value.set("fbasedataid_id", pk);
            if (baseEntity != null) {
                value.set("fbasedataid", BusinessDataServiceHelper.loadSingleFromCache(pk, baseEntity));
            }
        }
        return values;
    }
}
