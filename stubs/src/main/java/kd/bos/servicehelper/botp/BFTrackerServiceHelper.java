// Stand-in for the platform's BFTrackerServiceHelper: the business flow tracker, which keeps the links from target
// rows to the source rows they were converted from, and answers which bills came from which.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public class BFTrackerServiceHelper {

    /** The links, each a target row with its source row. */
    private static final List<BFRow> LINKS = new CopyOnWriteArrayList<>();

    /** Records that a target row came from a source row (what a convert saves with its target bills). */
    public static void saveLink(BFRowId target, BFRowId source) {
        LINKS.add(new BFRow(target, source));
    }

    /** Forgets every link (the launcher's fresh start). */
    public static void clear() {
        LINKS.clear();
    }

    /** Records that a target bill came from a source bill (their header rows linked). */
    public static void saveBillLink(String targetEntity, Long targetBillId, String sourceEntity, Long sourceBillId) {
        saveLink(bill(targetEntity, targetBillId), bill(sourceEntity, sourceBillId));
    }

    /** Removes the links from the target bill's rows to the source bill's rows (the bills given by entity and id). */
    public static void deleteLink(String targetEntity, Long targetBillId, String sourceEntity, Long sourceBillId) {
        BFRowId target = bill(targetEntity, targetBillId);
        BFRowId source = bill(sourceEntity, sourceBillId);
        LINKS.removeIf(link -> billOf(link.getId()).equals(target) && billOf(link.getSId()).equals(source));
    }

    private static String entityOf(BFRowId row) {
        return EntityMetadataCache.loadTableDefine(row.getTableId()).getEntityNumber();
    }

    private static BFRowId billOf(BFRowId row) {
        return new BFRowId(row.getMainTableId(), row.getBillId(), row.getBillId());
    }

    /** The bills directly linked to a bill, downwards (targets) or upwards (sources). */
    private static Set<BFRowId> linkedBills(BFRowId bill, boolean down) {
        Set<BFRowId> found = new HashSet<>();
        for (BFRow link : LINKS) {
            BFRowId from = down ? link.getSId() : link.getId();
            BFRowId to = down ? link.getId() : link.getSId();
            if (billOf(from).equals(bill)) {
                found.add(billOf(to));
            }
        }
        return found;
    }

    private static BFRowId bill(String entityNumber, Long billId) {
        return new BFRowId(EntityMetadataCache.loadTableDefine(entityNumber, entityNumber).getTableId(), billId, billId);
    }

    /** All bills along the flow from the given bills, by entity number (the given bills left out). */
    private static Map<String, HashSet<Long>> findBills(String entityNumber, Long[] billIds, boolean down) {
        Map<String, HashSet<Long>> result = new LinkedHashMap<>();
        Set<BFRowId> seen = new HashSet<>();
        List<BFRowId> queue = new ArrayList<>();
        for (Long id : billIds) {
            BFRowId start = bill(entityNumber, id);
            seen.add(start);
            queue.add(start);
        }
        while (!queue.isEmpty()) {
            BFRowId current = queue.remove(0);
            for (BFRowId next : linkedBills(current, down)) {
                if (seen.add(next)) {
                    queue.add(next);
                    result.computeIfAbsent(entityOf(next), k -> new HashSet<>()).add(next.getBillId());
                }
            }
        }
        return result;
    }

    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        return findBills(entityNumber, billIds, true);
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityNumber, Long[] billIds) {
        return findBills(entityNumber, billIds, false);
    }

    /** Per bill, the links of the rows made directly from it (each target row with its source row). */
    public static Map<Long, List<BFRow>> findDirtTargetBills(String entityNumber, Long[] billIds) {
        Map<Long, List<BFRow>> result = new LinkedHashMap<>();
        for (Long id : billIds) {
            BFRowId source = bill(entityNumber, id);
            List<BFRow> rows = new ArrayList<>();
            for (BFRow link : LINKS) {
                if (billOf(link.getSId()).equals(source)) {
                    rows.add(link);
                }
            }
            result.put(id, rows);
        }
        return result;
    }

    /** The target rows linked directly to the given rows of a source entity's header or entry. */
    public static List<BFRow> loadTargetRowIds(String entityNumber, String entityKey, Long[] rowIds) {
        Long tableId = EntityMetadataCache.loadTableDefine(entityNumber, entityKey).getTableId();
        List<Long> ids = Arrays.asList(rowIds);
        List<BFRow> rows = new ArrayList<>();
        for (BFRow link : LINKS) {
            if (tableId.equals(link.getSId().getTableId()) && ids.contains(link.getSId().getEntryId())) {
                rows.add(link);
            }
        }
        return rows;
    }

    /** Per bill, the tree of the bills made from it (only the direct ones where onlyDirtNodes). */
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds,
                                                                   boolean onlyDirtNodes) {
        Map<Long, BFRowLinkDownNode> nodes = new LinkedHashMap<>();
        for (Long id : billIds) {
            BFRowLinkDownNode node = new BFRowLinkDownNode(bill(entityNumber, id));
            fillDown(node, onlyDirtNodes, new HashSet<>());
            nodes.put(id, node);
        }
        return nodes;
    }

    private static void fillDown(BFRowLinkDownNode node, boolean onlyDirt, Set<BFRowId> path) {
        path.add(node.getRowId());
        for (BFRowId target : linkedBills(node.getRowId(), true)) {
            if (!path.contains(target)) {
                BFRowLinkDownNode child = new BFRowLinkDownNode(target);
                if (!onlyDirt) {
                    fillDown(child, false, path);
                }
                node.getTNodes().put(target, child);
            }
        }
    }

    /** Per bill, the tree of the bills it was made from (only the direct ones where onlyDirtNodes). */
    public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds,
                                                               boolean onlyDirtNodes) {
        Map<Long, BFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (Long id : billIds) {
            BFRowLinkUpNode node = new BFRowLinkUpNode(bill(entityNumber, id));
            fillUp(node, onlyDirtNodes, new HashSet<>());
            nodes.put(id, node);
        }
        return nodes;
    }

    /**
     * Per given row of a target entity's header or entry, a node with the source rows it was made from directly (none
     * where it has no link).
     */
    public static List<BFRowLinkUpNode> loadLinkUpNodes(String entityNumber, String entityKey, Long[] rowIds) {
        Long tableId = EntityMetadataCache.loadTableDefine(entityNumber, entityKey).getTableId();
        List<BFRowLinkUpNode> nodes = new ArrayList<>();
        for (Long rowId : rowIds) {
            BFRowLinkUpNode node = null;
            for (BFRow link : LINKS) {
                if (tableId.equals(link.getId().getTableId()) && rowId.equals(link.getId().getEntryId())) {
                    if (node == null) {
                        node = new BFRowLinkUpNode(link.getId());
                    }
                    node.getSNodes().put(link.getSId(), new BFRowLinkUpNode(link.getSId()));
                }
            }
            nodes.add(node != null ? node : new BFRowLinkUpNode(new BFRowId(tableId, null, rowId)));
        }
        return nodes;
    }

    private static void fillUp(BFRowLinkUpNode node, boolean onlyDirt, Set<BFRowId> path) {
        path.add(node.getRowId());
        for (BFRowId source : linkedBills(node.getRowId(), false)) {
            if (!path.contains(source)) {
                BFRowLinkUpNode child = new BFRowLinkUpNode(source);
                if (!onlyDirt) {
                    fillUp(child, false, path);
                }
                node.getSNodes().put(source, child);
            }
        }
    }

    /**
     * Per given row of a source entity's header (entityKey null) or entry, a node with the rows made from it directly,
     * as rows of their own entities (none where nothing was made from it).
     */
    public static List<BFRowLinkDownNode> loadLinkDownNodes(String entityNumber, String entityKey, Long[] rowIds) {
        Long tableId = EntityMetadataCache.loadTableDefine(entityNumber, entityKey == null ? entityNumber : entityKey)
                .getTableId();
        List<BFRowLinkDownNode> nodes = new ArrayList<>();
        for (Long rowId : rowIds) {
            BFRowLinkDownNode node = null;
            for (BFRow link : LINKS) {
                BFRowId source = entityKey == null ? billOf(link.getSId()) : link.getSId();
                if (tableId.equals(source.getTableId()) && rowId.equals(source.getEntryId())) {
                    if (node == null) {
                        node = new BFRowLinkDownNode(source);
                    }
                    node.getTNodes().put(link.getId(), new BFRowLinkDownNode(link.getId()));
                }
            }
            nodes.add(node != null ? node : new BFRowLinkDownNode(new BFRowId(tableId, rowId, rowId)));
        }
        return nodes;
    }
}
