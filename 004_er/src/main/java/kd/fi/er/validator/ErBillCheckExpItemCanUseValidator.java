/*
 * Rejects a bill when a cost row uses an expense item that is not allowed for that row's cost
 * department and cost company. validate goes through each bill's expense rows and, for each row,
 * compares the expense item id against a list that getAllEnableExpItem builds. That list comes
 * from a query on er_expenseitemedit that combines a department relation filter, a base-data
 * filter for the cost company and, on public reimbursement bills with a project type, that project
 * type's items; expense items from the upstream bill are then appended. isNeedToCheck decides
 * which bills are checked at all. Allowed lists are cached per department in the instance-level
 * enableExpItemMap, which is cleared before each bill.
 */
package kd.fi.er.validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 检查费用项目是否被允许使用
 *
 */
public class ErBillCheckExpItemCanUseValidator extends AbstractValidator {

    /**
     * Form id queried for the allowed item ids; getAllEnableExpItem passes the same string
     * literally to the base-data filter.
     */
    private static final String EXPENSEITEMID = "er_expenseitemedit";

    /**
     * Keyed by cost department and rebuilt for each bill; a row reuses the list only when its
     * cost company matches the one the list was built for.
     */
    private final Map<Long, List<Long>> enableExpItemMap = new HashMap<>();


    /**
     * Bills with no company are skipped without any message.
     */
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObject company = bill.getDynamicObject("company");
            if (company != null) {
                // 只有借款、申请、报销、对公报销单需要校验；对公报销单 detailtype 不是 biztype_other 时不校验
                if(!this.isNeedToCheck(bill)) {
                    // Only this bill is skipped; later bills in the batch are still checked.
                    continue;
                }
                // Each allowed list depends on the whole bill (form id, project type, upstream
                // items), so a list built for one bill must not be reused for the next.
                enableExpItemMap.clear();
                // Records the cost company each cached list was built for. For example, rows 1 and
                // 2 with department 10 and company 1 share one query; row 3 with department 10 and
                // company 2 rebuilds and overwrites the entry, so a later row with company 1
                // queries again.
                Map<Long, Long> deptCompanyMap = new HashMap<>();
                DynamicObjectCollection expColl = bill.getDynamicObjectCollection("expenseentryentity");
                for (int rowIndex = 0; rowIndex < expColl.size(); rowIndex++) {
                    DynamicObject row = expColl.get(rowIndex);
                    Long costDept = ErCommonUtils.getPk(row.getDynamicObject("entrycostdept"));
                    List<Long> relExpenseItems = null;
                    // 按费用承担部门缓存可用的费用项目
                    Long costCompany = ErCommonUtils.getPk(row.getDynamicObject("entrycostcompany"));
                    if ((relExpenseItems = enableExpItemMap.get(costDept)) == null
                            || !Objects.equals(costCompany, deptCompanyMap.get(costDept))) {
                        // The list is reused only for rows of this bill with the same department
                        // and cost company.
                        enableExpItemMap.put(costDept, relExpenseItems = getAllEnableExpItem(row));
                        deptCompanyMap.put(costDept, costCompany);
                    }

                    DynamicObject expenseItem = row.getDynamicObject("expenseitem");
                    Long expenseItemId = ErCommonUtils.getPk(expenseItem);
                    // Long.equals compares by value, so the boxed id from the row matches the
                    // boxed ids returned by the query.
                    if (!relExpenseItems.contains(expenseItemId)) {
                        String errorMessage1 =
                                ResManager.loadKDString("第", "ErBillCheckExpItemCanUseValidator_0", "fi-er-opplugin");
                        String errorMessage2 =
                                ResManager.loadKDString("行，费用项目没有关联此单，不允许提交。",
                                "ErBillCheckExpItemCanUseValidator_1", "fi-er-opplugin");
                        // Converts the zero-based index into the row number the user sees;
                        // rowIndex 2 gives "第3行…".
                        int index = rowIndex + 1;
                        this.addErrorMessage(dataEntity, errorMessage1 + index + errorMessage2);
                        // Only the first offending row is reported; later bills in the batch
                        // are still validated.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads the form id, project type and upstream items from the row's parent bill, and the
     * department and company from the row itself.
     */
    private List<Long> getAllEnableExpItem(DynamicObject row) {
        DynamicObject bill = (DynamicObject)row.getParent();
        String formId = bill.getDataEntityType().getName();

        // 对公报销单选了项目类型时，费用项目只能是该项目类型下的费用项目
        DynamicObject projectType;
        QFilter projectTypeFilter = null;
        // The assignment inside the condition happens only after the public-reimbursement test
        // passes, so projectType is read only on those bills.
        if (ErEntityTypeUtils.isPublicReimburseBill(formId) && (projectType = bill.getDynamicObject("projecttype")) != null) {
            // Collects the expense item id of each entry row of the project type; the query below
            // is then limited to these ids.
            List<Long> numbers = projectType.getDynamicObjectCollection("entryentity")
                .stream().map(entryRow -> entryRow.getLong("expenseitem.id")).collect(Collectors.toList());
            projectTypeFilter = new QFilter("id", "in", numbers);
        }

        QFilter relExpItemsFilter = ExpenseItemServiceHelper.getRelExpItemsFilter(formId, ErCommonUtils.getPk(row.getDynamicObject("entrycostdept")));
        Long costCompany = ErCommonUtils.getPk(row.getDynamicObject("entrycostcompany"));
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", costCompany);
        // and() adds to relExpItemsFilter itself, so the single filter passed to the query
        // requires every condition at once.
        relExpItemsFilter.and(baseDataFilter);
        if(projectTypeFilter != null) {
            relExpItemsFilter.and(projectTypeFilter);
        }
        List<Long> relExpItems = QueryServiceHelper.query(EXPENSEITEMID, "id",
                new QFilter[]{relExpItemsFilter}).stream().map(e -> e.getLong("id")).collect(Collectors.toList());
        // 还需要加上上游单据的费用项目
        List<Long> upBillExpItemId = ExpenseItemServiceHelper.getUpBillExpItemId(bill);
        // Upstream items are appended even when they fall outside the department, company or
        // project-type filters, so a row carried over from the upstream bill keeps its item.
        // Duplicates do not affect the contains test.
        if(!upBillExpItemId.isEmpty()) {
            relExpItems.addAll(upBillExpItemId);
        }
        return relExpItems;
    }

    /**
     * Protected, so subclasses can change which bills are checked. Returns true for daily loan,
     * daily apply and daily reimbursement bills, and for public reimbursement bills that either
     * lack the detailtype property or have detailtype equal to biztype_other, ignoring case.
     */
    protected boolean isNeedToCheck(DynamicObject bill) {
        String formId = bill.getDynamicObjectType().getName();
        if (!ErEntityTypeUtils.isDailyLoanBill(formId)
            && !ErEntityTypeUtils.isDailyApplyBill(formId)
            && !ErEntityTypeUtils.isDailyReimburseBill(formId)
            && !ErEntityTypeUtils.isPublicReimburseBill(formId)) {
            // Any other form id is never checked.
            return false;
        } else if (bill.getDataEntityType().getProperties().containsKey("detailtype")
            && !StringUtils.equalsIgnoreCase(bill.getString("detailtype"), "biztype_other")
            && ErEntityTypeUtils.isPublicReimburseBill(formId)) {
            return false;
        }
        return true;
    }

}
