/*
 * Works with the BOTP link tracker to find the upstream and downstream bills of given bills, and
 * to filter callers' maps by those links. removeExistDownLoanBill and existDownBill follow the
 * same path. They load the down-link nodes of the source ids, gather target bill ids per source
 * row, and query the target entity for ids in a billstatus list. Then they remove source ids from
 * the caller's map in place. The other methods give the source entity type that contains an open
 * bill, convert direct up or down links into downNodeBill lists, and open the tracker lookup form.
 */
package kd.fi.er.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.common.BotpPO.downNodeBill;

/**
 * 单据上下游关系工具
 */
public class BotpDrawServiceUtil {

    /**
     * 过滤掉已存在下游借款单的申请单信息
     *
     * @param showDataMap 申请单id与对应数据
     * @return checkPaidBill 为真时，被过滤掉的申请单编号
     */
    public static <T> Set removeExistDownLoanBill(Map<Long, List<T>> showDataMap, boolean checkPaidBill) {
        // Holds the bill numbers of removed applications, but only when checkPaidBill is true. It
        // stays empty when the map is null or empty, or when no link nodes come back.
        Set set = new HashSet<>();
        if (showDataMap == null || showDataMap.isEmpty())
            return set;

        // 查询申请单下推的下游单据
        List<BFRowLinkDownNode> lowerReachesList = BFTrackerServiceHelper.loadLinkDownNodes(
                "er_dailyapplybill", null, showDataMap.keySet().toArray(new Long[0]));
        if (lowerReachesList != null) {
            // Keyed by source row. Removal below uses only the row's bill id, so any row of a bill
            // that has a matching target removes the whole bill.
            Map<BFRowId, List<Long>> lowerReachesMap = Maps.newHashMapWithExpectedSize(2);
            List<Long> allTargetBillList = Lists.newArrayList();
            for (BFRowLinkDownNode downNode : lowerReachesList) {
                List<Long> targetBillList = Lists.newArrayListWithExpectedSize(2);
                // Takes the bill id of each target node, so one source row can point to several
                // downstream bills.
                Iterator<BFRowLinkDownNode> downNodeIt = downNode.getTNodes().values().iterator();
                while (downNodeIt.hasNext()) {
                    targetBillList.add(downNodeIt.next().getRowId().getBillId());
                }
                lowerReachesMap.put(downNode.getRowId(), targetBillList);
                allTargetBillList.addAll(targetBillList);
            }
            // 查询借款单状态
            QFilter qf = new QFilter("id", "in", allTargetBillList);
            // The only difference between the modes is status "G": loan bills in it count as
            // existing only when checkPaidBill is true.
            if (checkPaidBill){
                qf.and(new QFilter("billstatus", "in", new String[]{"A", "B", "C", "D", "E", "F", "G"}));
            }else {
                qf.and(new QFilter("billstatus", "in", new String[]{"A", "B", "C", "D", "E", "F"}));
            }
            DynamicObjectCollection loanBills = QueryServiceHelper
                    .query("er_dailyloanbill", "id", new QFilter[]{qf});
            // Ids of downstream loan bills that exist in the accepted statuses; any source linked
            // to one of them is dropped.
            List<Long> noShowlist = loanBills.stream().map(dyObj -> dyObj.getLong("id"))
                    .collect(Collectors.toList());
            // 判断下推后的单据是否存在借款单，存在则剔除该单据
            for (Map.Entry<BFRowId, List<Long>> entrySet : lowerReachesMap.entrySet()) {
                boolean contain = false;
                for (Long noshowBill : noShowlist) {
                    if (entrySet.getValue().contains(noshowBill)) {
                        contain = true;
                        break;
                    }
                }
                if (contain) {
                    // Example: application 100 was pushed to loan bill 200 with status "G". With
                    // checkPaidBill true, 100 is removed and its number recorded; with false, 100
                    // stays in showDataMap.
                    List list = showDataMap.get(entrySet.getKey().getBillId());
                    showDataMap.remove(entrySet.getKey().getBillId());
                    if (checkPaidBill && list !=null && list.size()>0){
                        // Only the first element supplies the bill number. Elements that are
                        // neither ListSelectedRow nor DynamicObject add nothing to the set.
                        Object obj = list.get(0);
                        if (obj instanceof ListSelectedRow) {
                            set.add(((ListSelectedRow) obj).getBillNo());
                        }else if (obj instanceof DynamicObject){
                            set.add(((DynamicObject) obj).getString("applybillno"));
                        }
                    }
                }
            }
        }

        return set;
    }


    /**
     * 判断单据是否存在指定类型的下游单据，不存在的从map中移除
     *
     * @param map            源单id集合
     * @param sourceBillType 源单类型
     * @param targetBillType 下游单据类型
     * @return 是否存在下游单据
     */
    public static boolean existDownBill(Map<Long, String> map, String sourceBillType, String targetBillType) {
        // Becomes true once any source row has at least one target in an accepted status.
        boolean flag = false;
        List<BFRowLinkDownNode> lowerReachesList = BFTrackerServiceHelper.loadLinkDownNodes(
                sourceBillType, null, map.keySet().toArray(new Long[0]));
        // When no link nodes come back, the map is untouched and false is returned. Map entries
        // whose ids get no returned node are never examined, so they also stay.
        if (lowerReachesList != null) {
            Map<BFRowId, List<Long>> lowerReachesMap = Maps.newHashMapWithExpectedSize(2);
            List<Long> allTargetBillList = Lists.newArrayList();
            for (BFRowLinkDownNode downNode : lowerReachesList) {
                List<Long> targetBillList = Lists.newArrayListWithExpectedSize(2);
                Iterator<BFRowLinkDownNode> downNodeIt = downNode.getTNodes().values().iterator();
                while (downNodeIt.hasNext()) {
                    targetBillList.add(downNodeIt.next().getRowId().getBillId());
                }
                lowerReachesMap.put(downNode.getRowId(), targetBillList);
                allTargetBillList.addAll(targetBillList);
            }
            // 查询下游单据状态
            QFilter qf = new QFilter("id", "in", allTargetBillList);
            qf.and(new QFilter("billstatus", "in", new String[]{"A", "B", "C", "D", "E", "F", "G"}));
            DynamicObjectCollection bills = QueryServiceHelper
                    .query(targetBillType, "id", new QFilter[]{qf});
            List<Long> noShowlist = bills.stream().map(dyObj -> dyObj.getLong("id"))
                    .collect(Collectors.toList());
            noShowlist.retainAll(allTargetBillList);
            // 不存在下游单据的源单从map中剔除
            for (Map.Entry<BFRowId, List<Long>> entrySet : lowerReachesMap.entrySet()) {
                // Copies noShowlist for each source so that retainAll does not shrink the shared
                // list. Example: source 1 has targets [10, 11] and the query found [11], so source
                // 1 stays and flag becomes true. Source 2 has [12], nothing matched, so it is
                // removed.
                List<Long> matchedList = Lists.newArrayList(noShowlist);
                matchedList.retainAll(entrySet.getValue());
                if (matchedList.size() == 0) {
                    map.remove(entrySet.getKey().getBillId());
                }else {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * 获取打开单据类型
     *
     * @param openBillId 源单id
     * @param view       视图
     * @return 包含该源单的单据类型
     */
    public static String getOpenBillType(Long openBillId, IFormView view) {
        // The current bill's primary key is cast to Long, so this assumes a Long-keyed entity.
        Long pkValue = (Long) view.getModel().getDataEntity().getPkValue();
        String billtype = null;
        Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper
                .findSourceBills(view.getEntityId(), new Long[]{pkValue});
        Iterator<Map.Entry<String, HashSet<Long>>> iterator = sourceBills.entrySet().iterator();
        // Returns the first source entity type whose id set contains openBillId, or null when none
        // does. If the id appears under several types, the map's iteration order decides which one
        // is returned.
        while (iterator.hasNext()) {
            Map.Entry<String, HashSet<Long>> next = iterator.next();
            if (next.getValue().contains(openBillId)) {
                billtype = next.getKey();
                break;
            }
        }
        return billtype;
    }

    /**
     * For each pk, every source node of its direct link-up node becomes a downNodeBill. That
     * object carries the bill id, the entry id and the table definition loaded from the node's
     * main table id.
     */
    public static Map<Long, List<downNodeBill>> getDirectTrackUpBills(String entityType, Long[] pk) {
        Map<Long, BFRowLinkUpNode> downNodeMap = BFTrackerServiceHelper.loadBillLinkUpNodes(entityType, pk, true);
        return downNodeMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entrySet -> {
            BFRowLinkUpNode tNodes = entrySet.getValue();
            return tNodes.getSNodes().keySet().stream().map(e -> {
                downNodeBill downNodeBill1 = new downNodeBill();
                downNodeBill1.setPk(e.getBillId());
                downNodeBill1.setEntryPk(e.getEntryId());
                downNodeBill1.setEntityType(EntityMetadataCache.loadTableDefine(e.getMainTableId()));
                return downNodeBill1;
            }).collect(Collectors.toList());
        }));
    }
    /**
     * Mirror of getDirectTrackUpBills, built from the target nodes of each pk's direct link-down
     * node.
     */
    public static Map<Long, List<downNodeBill>> getDirectTrackDownBills(String entityType, Long[] pk) {
        Map<Long, BFRowLinkDownNode> downNodeMap = BFTrackerServiceHelper.loadBillLinkDownNodes(entityType, pk, true);
        return downNodeMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entrySet -> {
            BFRowLinkDownNode tNodes = entrySet.getValue();
            return tNodes.getTNodes().keySet().stream().map(e -> {
                downNodeBill downNodeBill1 = new downNodeBill();
                downNodeBill1.setPk(e.getBillId());
                downNodeBill1.setEntryPk(e.getEntryId());
                downNodeBill1.setEntityType(EntityMetadataCache.loadTableDefine(e.getMainTableId()));
                return downNodeBill1;
            }).collect(Collectors.toList());
        }));
    }
    /**
     * 打开关联单据查询页面
     */
    public static void showRelateBills(String entityID, String billNo, String jsonNodes, String type, IFormView view) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityID);
        // The caption is the entity display name followed by the bill number in parentheses, for
        // example "Name(B001)".
        String caption = String.format(mainType.getDisplayName().toString() + "(%1$s)", billNo);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_lookuptracker");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCaption(caption);
        // The tracker form receives the link nodes as JSON text and the lookup direction as custom
        // parameters, and opens in a new main tab.
        showParameter.getCustomParams().put("linknodes", jsonNodes);
        showParameter.getCustomParams().put("lookuptype", type);
        view.showForm(showParameter);
    }
}
