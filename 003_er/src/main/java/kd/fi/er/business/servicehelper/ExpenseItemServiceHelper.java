/*
 * Builds ORM filters that narrow expense items to enabled ones related to a bill type and not
 * excluded for a cost department, and collects expense item ids carried over from upstream bills.
 * getRelExpItemsFilter joins getRelBillFilter, which keeps the ids related to the bill type, with
 * getRelDeptFilter, which drops the ids that getNotRelOrgExpItemIds finds in t_bd_expitemreldept.
 * getUpBillExpItemId reads item ids from a bill's entries or, for daily loan bills, queries the
 * linked apply bills. It returns an empty list when the bill type, a missing company or a company
 * parameter rules the bill out.
 */
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

public class ExpenseItemServiceHelper {

    /**
     * Used as the algorithm key for every DB.queryDataSet call in this class.
     */
    private static final String ALGO = ExpenseItemServiceHelper.class.getName();
    private static Log logger = LogFactory.getLog(ExpenseItemServiceHelper.class);

    /**
     * Both sub-filters start with enable = true, so the result is enabled items that are related
     * to the bill type and not excluded for the department.
     */
    public static QFilter getRelExpItemsFilter(String billType, Long costDeptId) {

        logger.info( "---costDeptId---" + costDeptId);
        QFilter relBillFilter = getRelBillFilter(billType);
        QFilter relDeptFilter = getRelDeptFilter(costDeptId);

        return relBillFilter.and(relDeptFilter);
    }

    public static QFilter getRelBillFilter(String billType) {
        QFilter qFilter = new QFilter("enable", QCP.equals, true);
        List<Long> relatedBillExpenseItem = CommonServiceHelper.getRelatedExpenseItemByBillType(billType);
        // When the bill type has no related items (null or empty), no id restriction is added and
        // every enabled item passes.
        if (relatedBillExpenseItem != null && relatedBillExpenseItem.size() > 0) {
            QFilter treeFilter = new QFilter("id", QCP.in, relatedBillExpenseItem);
            qFilter.and(treeFilter);
        }
        return qFilter;
    }

    public static QFilter getRelDeptFilter(Long costDeptId) {
        QFilter qFilter = new QFilter("enable", QCP.equals, true);
        Set<Long> notRelatedDeptExpenseItem = getNotRelOrgExpItemIds(costDeptId);
        // An empty exclusion set adds no not_in clause, so only the enable condition remains.
        if (notRelatedDeptExpenseItem != null && notRelatedDeptExpenseItem.size() > 0) {
            QFilter treeFilter = new QFilter("id", QCP.not_in, notRelatedDeptExpenseItem);
            qFilter.and(treeFilter);
        }
        return qFilter;
    }


    /**
     * Returns the ids of items that have at least one department relation row but none for
     * costDeptId or the orgs from getAdminOrgRelation; items with no rows are never excluded.
     * Example: item A linked to dept 10, B linked to 20, C with no rows; for costDeptId 10 the
     * first query gives {A, B}, the second gives {A}, and the result is {B}.
     */
    public static Set<Long> getNotRelOrgExpItemIds(Long costDeptId) {
        List<Long> orgList = new ArrayList<>();
        orgList.add(costDeptId);
        List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(orgList,true);
        // The department itself is added to its related orgs, and null entries are then removed;
        // if nothing is left, an empty set is returned without querying.
        allOrgs.add(costDeptId);
        allOrgs.removeIf(v -> v==null);
        Set<Long> allExpIdsHaveDept = new HashSet<>(10000);
        if (!allOrgs.isEmpty()) {
            // Reads every item id that has any relation row, with no org condition.
            String sql = "select distinct fexpitemid from t_bd_expitemreldept where 1=1;";
            try (DataSet ds = DB.queryDataSet(ALGO, DBRoute.basedata, sql)) {
                for (Row row : ds) {
                    allExpIdsHaveDept.add(row.getLong("fexpitemid"));
                }
            }
            SqlBuilder sb = new SqlBuilder();
            sb.append("select distinct fexpitemid from t_bd_expitemreldept where ");
            sb.appendIn("frelorgid", allOrgs.toArray());
            Set<Long> expIdsHaveThisDept = new HashSet<>(100);
            try (DataSet ds = DB.queryDataSet(ALGO, DBRoute.basedata, sb)) {
                for (Row row : ds) {
                    expIdsHaveThisDept.add(row.getLong("fexpitemid"));
                }
            }
            // Set difference: items restricted elsewhere but not to any of these orgs.
            allExpIdsHaveDept.removeAll(expIdsHaveThisDept);
        }
        return allExpIdsHaveDept;
    }


    /**
     * Only daily reimburse, public reimburse, share and daily loan bills with a company whose
     * parameter enables parent-bill expense items get ids. The share and reimburse paths add to a
     * list and can return the same id twice. The loan path goes through a set, so its ids are
     * distinct.
     */
    public static List<Long> getUpBillExpItemId(DynamicObject bill) {
        List<Long> result = new ArrayList<>();
        String billType = bill.getDynamicObjectType().getName();
        boolean isNeed =  ErEntityTypeUtils.isDailyReimburseBill(billType)
                        ||ErEntityTypeUtils.isPublicReimburseBill(billType)
                        ||ErEntityTypeUtils.isShareBill(billType)
                        ||ErEntityTypeUtils.isDailyLoanBill(billType);
        if (!isNeed) {
            return result;
        }
        DynamicObject company = bill.getDynamicObject("company");
        if (company==null) {
            return result;
        }
        if(!SystemParamterUtil.isShowParentbillExpenseitem(ErCommonUtils.getPk(company))) {
            return result;
        }
        // Share bills take the item from each pending entry in expenseentryentity_wait.
        if (ErEntityTypeUtils.isShareBill(billType)) {
            DynamicObjectCollection expenseEntryCollction = bill.getDynamicObjectCollection("expenseentryentity_wait");
            if (expenseEntryCollction != null && expenseEntryCollction.size() > 0) {
                for (final DynamicObject entry : expenseEntryCollction) {
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem_wait");
                    if (expenseitem != null) {
                        result.add((Long) expenseitem.getPkValue());
                    }
                }
            }

        } else {
            // Builds a map from source table id to source bill ids from the head-level links in
            // billhead_lk.
            if (ErEntityTypeUtils.isDailyLoanBill(billType)) {
                //日常借款单
                Map<Long, List<Long>> tableMapBill = bill.getDynamicObjectCollection("billhead_lk").stream()
                        .collect(Collectors.groupingBy(item -> item.getLong("billhead_lk_stableid"), Collectors.mapping(item -> item.getLong("billhead_lk_sbillid"), Collectors.toList())));

                // Entry-level links are grouped the same way and merged into the head map.
                // Example: head {T1:[1]} and entries {T1:[2], T2:[3]} give {T1:[1,2], T2:[3]}.
                bill.getDynamicObjectCollection("expenseentryentity").stream()
                        .flatMap(row-> row.getDynamicObjectCollection("expenseentryentity_lk").stream())
                        .collect(Collectors.groupingBy(item -> item.getLong("expenseentryentity_lk_stableid"), Collectors.mapping(item -> item.getLong("expenseentryentity_lk_sbillid"), Collectors.toList())))
                        .entrySet().forEach(entry -> {
                            // computeIfPresent appends to an existing list. For such a key the
                            // following computeIfAbsent then does nothing; for a new key it
                            // inserts the entry list.
                            tableMapBill.computeIfPresent(entry.getKey(),(k,v)->{
                                v.addAll(entry.getValue());
                                return v;
                            });
                            tableMapBill.computeIfAbsent(entry.getKey(),k->entry.getValue());
                        });

                // Slot 1 keeps only enabled expense items; slot 0 is replaced for each source
                // table inside the loop.
                QFilter[] qFilters = new QFilter[2];
                qFilters[1] = new QFilter("expenseentryentity.expenseitem.enable", QCP.equals,true);
                Set<Long> resultSet = new HashSet<>(tableMapBill.size());
                tableMapBill.entrySet().forEach(entry -> {
                    // The table id is resolved to its entity number; only daily apply and apply
                    // project bills are queried, and links to any other table are ignored.
                    String entryNumber = EntityMetadataCache.loadTableDefine(entry.getKey()).getEntityNumber();
                    if (ErEntityTypeUtils.isDailyApplyBill(entryNumber) || ErEntityTypeUtils.isApplyProjectBill(entryNumber)) {
                        qFilters[0] = new QFilter("id",QCP.in,entry.getValue());
                        DynamicObjectCollection sourceBills = QueryServiceHelper.query(entryNumber, "expenseentryentity,expenseentryentity.expenseitem.id", qFilters);

                    // Null item ids are dropped; the set removes duplicates across tables and
                    // rows.
                    Set<Long> expenseItemIds = sourceBills.stream().map(row->row.getLong("expenseentryentity.expenseitem.id"))
                            .filter(Objects::nonNull)
                            .collect(Collectors.toSet());
                        resultSet.addAll(expenseItemIds);
                    }

                });
                result.addAll(resultSet);
                return result;
            }

            // Other bills take items from write-off loan entries (sourceexpenseitem) and write-off
            // apply entries (expenseitemfield). Both lists are appended, so an item found in both
            // appears twice.
            DynamicObjectCollection loanEntryCollction = bill.getDynamicObjectCollection("writeoffmoney");
            DynamicObjectCollection applyEntryCollction = bill.getDynamicObjectCollection("writeoffapply");
            if (loanEntryCollction != null && loanEntryCollction.size() > 0) {
                for (final DynamicObject entry : loanEntryCollction) {
                    DynamicObject expenseitem = entry.getDynamicObject("sourceexpenseitem");
                    if (expenseitem != null) {
                        result.add((Long) expenseitem.getPkValue());
                    }
                }
            }
            if (applyEntryCollction != null && applyEntryCollction.size() > 0) {
                for (final DynamicObject entry : applyEntryCollction) {
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitemfield");
                    if (expenseitem != null) {
                        result.add((Long) expenseitem.getPkValue());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Ignores all arguments and returns false.
     */
    @Deprecated
    public static boolean checkExpenseItem(Long sysParamCompanyId, Long userOrgId, Long costDeptId, String billType, List<Long> includesExpenseItemIds, Long sourceId) {
        return false;
    }

}
