/*
 * Blocks closing a bill while its downstream bills are still in progress. For each bill, the BOTP
 * tracker returns both its direct target bill ids and all target bills grouped by entity. For each
 * target entity, the bills present in both sets are queried with a filter on in-progress status
 * codes, and the first entity with any match raises the error.
 */
package kd.fi.er.validator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;

public class DailyapplybillCloseValidator extends AbstractValidator {

    /**
     * Two sets of status codes: the longer list is used when a contract bill is checked against
     * non-contract targets, and the shorter one in every other case.
     */
    private static String[] outStandingState = new String[] { "A", "B", "C", "D" };

    private static String[] contraOutStandingState = new String[] { "A", "B", "C", "D", "E", "F" };

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            Long billId = (Long) dataEntity.getBillPkId();
            DynamicObject bill = dataEntity.getDataEntity();
            /*
             * 校验下游单据是否流程结束，若某个下游单据仍在待办中，则提醒不能关闭
             * */
            String entityNumber = bill.getDataEntityType().getName();
            // Ids are gathered from every direct-target row, skipping null rows and rows without
            // an id, so the filter below can be limited to direct downstream bills.
            Map<Long, List<BFRow>> tBills = BFTrackerServiceHelper.findDirtTargetBills(entityNumber, new Long[]{billId});
            Set<Long> directTargetBillIds = new HashSet<>(8);
            tBills.values().stream()
                    .filter(e -> !e.isEmpty())
                    .forEach(e -> e.stream()
                            .filter(row -> row != null && row.getId() != null)
                            .forEach(r -> directTargetBillIds.add(r.getId().getBillId())));
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(entityNumber, new Long[]{billId});
            // A bill with no tracked targets has nothing to wait for, so it passes.
            if (targetBills == null || targetBills.size() <= 0) {
                continue;
            }
            Iterator<Map.Entry<String, HashSet<Long>>> entrySetIterator = targetBills.entrySet().iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<String, HashSet<Long>> next = entrySetIterator.next();
                // 下游单据
                QFilter filter = new QFilter("id", "in", next.getValue());
                // Intersecting with the direct ids means only direct downstream bills can block
                // closing; bills further down the chain are ignored here.
                filter.and(new QFilter("id", "in", directTargetBillIds));
                // A contract source bill checked against a non-contract target entity uses the
                // longer status list.
                if (ErEntityTypeUtils.isContractBill(entityNumber) && !ErEntityTypeUtils.isContractBill(next.getKey())) {
                    filter.and(new QFilter("billstatus", "in", contraOutStandingState));
                } else {
                    filter.and(new QFilter("billstatus", "in", outStandingState));
                }
                DynamicObjectCollection filterBills = QueryServiceHelper.query(next.getKey(), "id", new QFilter[]{ filter });
                if (filterBills != null && filterBills.size() > 0) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("下游单据还在流程中, 不能关闭。", "DailyapplybillCloseValidator_0", "fi-er-opplugin"));
                    // One error is enough per bill, so the remaining target entities are not
                    // queried.
                    break;
                }
            }
        }
    }
}
