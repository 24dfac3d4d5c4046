// Stand-in for the platform's ConvertServiceHelper: runs converts (push) by the deployed convert rules (those shipped in
// /metadata/convertrules.json, and those registered): each selected source bill gives one target bill (or the source
// rows of equal values of the rule's grouping fields one), its fields mapped by name and by the rule's maps (an entry's
// rows grouped where the rule says, a sub-entry's rows under the row of its entry), with the rule's plug-ins heard at
// each step; runs the write-back rules; the plug-ins read the source as the platform's flat source rows (see
// convertRows).
// The target bills are not saved: each waits in the cache under a page id for its form
// to open, as the platform does.
package kd.bos.servicehelper.botp;

import java.io.IOException;
import java.math.BigDecimal;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.ConvertReport;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ConvertServiceHelper {

    /** The shipped rules that write back, as given in their file. */
    private static final List<JSONObject> WRITE_BACKS = new CopyOnWriteArrayList<>();
    /** The source fields of each rule (by id) whose equal values make one target ("groupBy"), and those it reads. */
    private static final Map<String, List<String>> GROUP_BY = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> SOURCE_FIELDS = new ConcurrentHashMap<>();
    /** The source fields of each rule whose equal values make one row of a target entry ("entryGroupBy"). */
    private static final Map<String, Map<String, List<String>>> ENTRY_GROUP_BY = new ConcurrentHashMap<>();
    private static final List<ConvertRuleElement> RULES = new CopyOnWriteArrayList<>(shippedRules());
    private static final Map<String, DynamicObject> CACHED_TARGETS = new ConcurrentHashMap<>();
    /** What each target row has written back to each source field ("target#bill#row#source#field"). */
    private static final Map<String, BigDecimal> COMMITTED = new ConcurrentHashMap<>();

    /**
     * The rules of every part's /metadata/convertrules.json: [{"id" (where the code names the rule), "source", "target",
     * "plugins": [class, ...], "fieldMaps": {"TARGET": "SOURCE"}, "writeBack": {"operations": [key, ...], "plugins":
     * [class, ...]}, "groupBy": [field, ...], "entryGroupBy": {"ENTRY": [field, ...]}, "sourceFields": [field, ...]}],
     * where a field is "field" on the header or "entry.field" in an entry, a target's also "entry.subentry.field" in an
     * entry's sub-entry; a rule with "writeBack" writes back to its source bills on those operations of its target;
     * "groupBy" makes one target of the source rows of equal values of those fields (else one per source bill);
     * "entryGroupBy" one row of a target entry mapped from the sources' headers of the source rows of equal values
     * (else one per source bill); "sourceFields" are source fields it reads besides those of its maps and grouping
     * ("ref.name" through the data).
     */
    private static List<ConvertRuleElement> shippedRules() {
        List<ConvertRuleElement> rules = new ArrayList<>();
        try {
            // The rules are read from classpath files once, when this class loads; the platform
            // reads convert rules from its designed metadata instead.
            Enumeration<URL> files = ConvertServiceHelper.class.getClassLoader().getResources("metadata/convertrules.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    for (Object o : (JSONArray) JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                            Feature.OrderedField)) {
                        JSONObject given = (JSONObject) o;
                        ConvertRuleElement rule = new ConvertRuleElement(given.containsKey("id") ? given.getString("id")
                                : given.getString("source") + "-" + given.getString("target"), given.getString("source"),
                                given.getString("target"));
                        if (given.containsKey("plugins")) {
                            rule.getPlugins().addAll(given.getJSONArray("plugins").toJavaList(String.class));
                        }
                        if (given.containsKey("fieldMaps")) {
                            given.getJSONObject("fieldMaps").forEach((target, source) -> rule.getFieldMapPolicy()
                                    .getFieldMaps().add(FieldMapItem.of(target, (String) source)));
                        }
                        if (given.containsKey("groupBy")) {
                            GROUP_BY.put(rule.getId(), given.getJSONArray("groupBy").toJavaList(String.class));
                        }
                        if (given.containsKey("entryGroupBy")) {
                            Map<String, List<String>> entries = new HashMap<>();
                            given.getJSONObject("entryGroupBy").forEach((entry, fields) ->
                                    entries.put(entry, ((JSONArray) fields).toJavaList(String.class)));
                            ENTRY_GROUP_BY.put(rule.getId(), entries);
                        }
                        if (given.containsKey("sourceFields")) {
                            SOURCE_FIELDS.put(rule.getId(), given.getJSONArray("sourceFields").toJavaList(String.class));
                        }
                        if (given.containsKey("writeBack")) {
                            // A write-back here rides on the convert rule's entry in the file; the
                            // platform keeps write-back rules as rules of their own.
                            WRITE_BACKS.add(given);
                        }
                        rules.add(rule);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rules;
    }

    /** The target of the first rule from a source entity (what a push offers first); null where there is none. */
    public static String firstTarget(String sourceEntityNumber) {
        for (ConvertRuleElement rule : RULES) {
            if (rule.getSourceEntityNumber().equals(sourceEntityNumber)) {
                return rule.getTargetEntityNumber();
            }
        }
        return null;
    }

    /**
     * Deploys a rule that runs within the first rule between its two entities (the one a push uses): that rule's field
     * maps, grouping and source fields apply.
     */
    public static void registerWithin(ConvertRuleElement rule) {
        for (ConvertRuleElement shipped : RULES) {
            if (shipped.getSourceEntityNumber().equals(rule.getSourceEntityNumber())
                    && shipped.getTargetEntityNumber().equals(rule.getTargetEntityNumber())) {
                rule.getFieldMapPolicy().getFieldMaps().addAll(shipped.getFieldMapPolicy().getFieldMaps());
                GROUP_BY.put(rule.getId(), GROUP_BY.getOrDefault(shipped.getId(), List.of()));
                ENTRY_GROUP_BY.put(rule.getId(), ENTRY_GROUP_BY.getOrDefault(shipped.getId(), Map.of()));
                SOURCE_FIELDS.put(rule.getId(), SOURCE_FIELDS.getOrDefault(shipped.getId(), List.of()));
                break;
            }
        }
        registerRule(rule);
    }

    /**
     * The links of the target's entry rows made from the source's entry rows (an entry the rule maps from an entry,
     * the k-th row from the source's from the k-th, counted from the row the source's rows start at), or from its
     * header (the rows still in their entry that its maps filled, its group's row where the entry is grouped): each
     * row's link row ("ENTRY_lk": the source table, bill and row, the bill's own id for its header), and the tracker's
     * link between the rows.
     */
    private static void linkEntryRows(ConvertRuleElement rule, DynamicObject source, DynamicObject target,
                                      Map<String, Slot> slots) {
        Map<String, String> entries = new LinkedHashMap<>();
        for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
            if (map.getTargetEntryKey() != null && map.getSourceEntryKey() != null) {
                entries.put(map.getTargetEntryKey(), map.getSourceEntryKey());
            }
        }
        entries.forEach((targetEntry, sourceEntry) -> {
            Long sourceTable = EntityMetadataCache.loadTableDefine(rule.getSourceEntityNumber(), sourceEntry).getTableId();
            Long targetTable = EntityMetadataCache.loadTableDefine(rule.getTargetEntityNumber(), targetEntry).getTableId();
            DynamicObjectCollection rows = target.getDynamicObjectCollection(targetEntry);
            DynamicObjectCollection from = source.getDynamicObjectCollection(sourceEntry);
            int start = slots.get(targetEntry).start;
            for (int k = 0; k < Math.min(rows.size() - start, from.size()); k++) {
                link(targetEntry, rows.get(start + k), targetTable, target, sourceTable, source, from.get(k).getPkValue());
            }
        });
        slots.forEach((targetEntry, slot) -> {
            String entry = targetEntry.substring(targetEntry.lastIndexOf('.') + 1);
            for (DynamicObject row : entries.containsKey(targetEntry) ? List.<DynamicObject>of() : slot.made) {
                if (slot.rows.stream().anyMatch(r -> r == row)) {
                    link(entry, row, EntityMetadataCache.loadTableDefine(rule.getTargetEntityNumber(), entry).getTableId(),
                            target, EntityMetadataCache.loadTableDefine(rule.getSourceEntityNumber(),
                            rule.getSourceEntityNumber()).getTableId(), source, source.getPkValue());
                }
            }
        });
    }

    /** A target entry row's link row to its source row, and the tracker's link between the rows. */
    private static void link(String entry, DynamicObject row, Long targetTable, DynamicObject target, Long sourceTable,
                             DynamicObject source, Object sourceRowId) {
        DynamicObject link = row.getDynamicObjectCollection(entry + "_lk").addNew();
        link.set(entry + "_lk_stableid", sourceTable);
        link.set(entry + "_lk_sbillid", source.getPkValue());
        link.set(entry + "_lk_sid", sourceRowId);
        BFTrackerServiceHelper.saveLink(new BFRowId(targetTable, (Long) target.getPkValue(), (Long) row.getPkValue()),
                new BFRowId(sourceTable, (Long) source.getPkValue(), (Long) sourceRowId));
    }

    /** Where a source bill's maps fill a target entry: its rows from "start" on, or its group's "row"; the rows filled. */
    private static final class Slot {
        private final DynamicObjectCollection rows;
        private final int start;
        private DynamicObject row;
        private boolean first;
        private final List<DynamicObject> made = new ArrayList<>();

        private Slot(DynamicObjectCollection rows) {
            this.rows = rows;
            this.start = rows.size();
        }
    }

    /**
     * A source bill's slot in a target entry ("entry.subentry": in the sub-entry of the source's row of the entry). Where
     * the rule groups the entry ("entryGroupBy"), the row of the source row's values of the grouping fields (made by
     * the first source of the group, whose maps alone fill it).
     */
    private static Slot slot(ConvertRuleElement rule, String entry, DynamicObject target, Map<String, Slot> slots,
                             DynamicObject sourceRow, Map<DynamicObjectCollection, Map<Object, DynamicObject>> groupRows) {
        if (!slots.containsKey(entry)) {
            int dot = entry.lastIndexOf('.');
            Slot of = dot > 0 ? slot(rule, entry.substring(0, dot), target, slots, sourceRow, groupRows) : null;
            DynamicObject parent = of == null ? target : of.row != null ? of.row : of.rows.addNew();
            Slot slot = new Slot(parent.getDynamicObjectCollection(entry.substring(dot + 1)));
            List<String> groupBy = ENTRY_GROUP_BY.getOrDefault(rule.getId(), Map.of()).get(entry);
            if (groupBy != null) {
                Map<Object, DynamicObject> rows = groupRows.computeIfAbsent(slot.rows, k -> new HashMap<>());
                Object key = groupBy.stream().map(field -> String.valueOf(sourceRow.get(field))).toList();
                slot.first = !rows.containsKey(key);
                slot.row = rows.computeIfAbsent(key, k -> slot.rows.addNew());
            }
            slots.put(entry, slot);
        }
        return slots.get(entry);
    }

    /** Deploys a convert rule. */
    public static void registerRule(ConvertRuleElement rule) {
        RULES.add(rule);
    }

    /** The target bill a push left under a page id; null where there is none. */
    public static DynamicObject getCachedTarget(String pageId) {
        return CACHED_TARGETS.get(pageId);
    }

    /** The bill type of an entity (converts run between bills). */
    private static BillEntityType billType(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return type instanceof BillEntityType ? (BillEntityType) type : new BillEntityType(entityNumber);
    }

    /**
     * The source fields a rule reads: those its plug-ins asked for, its grouping and source fields and those its maps
     * read (an entry's row id as "entry.id", another entry field by its own name, as the platform keys them).
     */
    private static Set<String> ruleFields(ConvertRuleElement rule, AfterBuildQueryParemeterEventArgs query) {
        Set<String> fields = new LinkedHashSet<>(query.getSrcFields());
        fields.addAll(GROUP_BY.getOrDefault(rule.getId(), List.of()));
        ENTRY_GROUP_BY.getOrDefault(rule.getId(), Map.of()).values().forEach(fields::addAll);
        fields.addAll(SOURCE_FIELDS.getOrDefault(rule.getId(), List.of()));
        for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
            fields.add(map.getSourceEntryKey() != null && "id".equals(map.getSourceFieldKey())
                    ? map.getSourceEntryKey() + ".id" : map.getSourceFieldKey());
        }
        return fields;
    }

    /** The properties of the source fields read, by key: the rule's fields and every value the sources hold. */
    private static Map<String, DynamicProperty> fieldProperties(BillEntityType srcType, Set<String> ruleFields,
                                                                List<DynamicObject> sources) {
        Set<String> srcFields = new LinkedHashSet<>(ruleFields);
        sources.forEach(source -> srcFields.addAll(source.values().keySet()));
        Map<String, DynamicProperty> fldProperties = new LinkedHashMap<>();
        for (String field : srcFields) {
            DynamicProperty prop = srcType.getProperty(field);
            fldProperties.put(field, prop != null ? prop : new DynamicProperty(field, Object.class, null));
        }
        return fldProperties;
    }

    public static ConvertOperationResult push(PushArgs args) {
        String src = args.getSourceEntityNumber();
        String tgt = args.getTargetEntityNumber();
        ConvertOperationResult result = new ConvertOperationResult(src);
        ConvertRuleElement rule = null;
        for (ConvertRuleElement r : RULES) {
            if (r.getSourceEntityNumber().equals(src) && r.getTargetEntityNumber().equals(tgt)
                    && (args.getRuleId() == null || args.getRuleId().equals(r.getId()))) {
                rule = r;
                break;
            }
        }
        if (rule == null) {
            result.setMessage(String.format("No convert rule from %s to %s.", src, tgt));
            return result;
        }
        BillEntityType srcType = billType(src);
        BillEntityType tgtType = billType(tgt);
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (String className : rule.getPlugins()) {
            try {
                AbstractConvertPlugIn plugin = (AbstractConvertPlugIn) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                plugin.initialize(rule, srcType, tgtType);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Convert plug-in " + className + " cannot be made.", e);
            }
        }

        BeforeBuildRowConditionEventArgs condition = new BeforeBuildRowConditionEventArgs(args.getSelectedRows());
        plugins.forEach(p -> p.beforeBuildRowCondition(condition));
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugins.forEach(p -> p.afterBuildQueryParemeter(query));

        Set<Object> billIds = new LinkedHashSet<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            billIds.add(row.getPrimaryKeyValue());
        }
        List<DynamicObject> sources = new ArrayList<>();
        for (Object billId : billIds) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, src);
            if (bill == null) {
                result.getReports().add(new ConvertReport(billId, null, "The source bill does not exist."));
            } else if (!condition.getCustQFilters().stream().allMatch(f -> f.test(bill))) {
                result.getReports().add(new ConvertReport(billId, null, condition.getCustFilterDesc()));
            } else {
                sources.add(bill);
            }
        }
        Set<String> ruleFields = ruleFields(rule, query);
        Map<String, DynamicProperty> fldProperties = fieldProperties(srcType, ruleFields, sources);
        List<DynamicObject> sourceRows = new ArrayList<>();
        Map<DynamicObject, DynamicObject> billOfRow = new IdentityHashMap<>();
        for (DynamicObject source : sources) {
            for (DynamicObject row : convertRows(source, ruleFields)) {
                sourceRows.add(row);
                billOfRow.put(row, source);
            }
        }
        plugins.forEach(p -> p.afterGetSourceData(new AfterGetSourceDataEventArgs(sourceRows, fldProperties)));
        if (sources.isEmpty()) {
            result.setMessage("No source bill meets the convert's conditions.");
            return result;
        }

        // the source rows (as the plug-ins left them) of one bill, or of equal values of the grouping fields, make a target
        List<String> groupBy = GROUP_BY.getOrDefault(rule.getId(), List.of());
        Map<Object, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : sourceRows) {
            Object key = groupBy.isEmpty() ? billOfRow.get(row).getPkValue()
                    : groupBy.stream().map(field -> String.valueOf(row.get(field))).toList();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        List<List<DynamicObject>> targetRows = new ArrayList<>(groups.values());
        DynamicObject[] targets = new DynamicObject[targetRows.size()];
        List<List<DynamicObject>> targetSources = new ArrayList<>();
        for (int i = 0; i < targets.length; i++) {
            targets[i] = BusinessDataServiceHelper.newDynamicObject(tgt);
            targets[i].setPkValue(MemoryStore.get().genLongId());
            List<DynamicObject> from = new ArrayList<>();
            targetRows.get(i).stream().map(billOfRow::get).filter(bill -> from.stream().noneMatch(b -> b == bill))
                    .forEach(from::add);
            targetSources.add(from);
        }
        ExtendedDataEntitySet targetSet = new ExtendedDataEntitySet(tgt, targets);
        ExtendedDataEntity[] bills = targetSet.FindByEntityKey(tgt);
        for (int i = 0; i < bills.length; i++) {
            bills[i].putExtValue("ConvertSource", targetRows.get(i));
        }
        plugins.forEach(p -> p.afterCreateTarget(new AfterCreateTargetEventArgs(targetSet)));

        // each source bill's entry rows start where the rows of the target's earlier sources end, or are its group's row
        List<List<Map<String, Slot>>> slots = new ArrayList<>();
        Map<DynamicObjectCollection, Map<Object, DynamicObject>> groupRows = new IdentityHashMap<>();
        for (int i = 0; i < targets.length; i++) {
            slots.add(new ArrayList<>());
            for (DynamicObject source : targetSources.get(i)) {
                DynamicObject sourceRow = targetRows.get(i).stream().filter(row -> billOfRow.get(row) == source)
                        .findFirst().get();
                Map<String, Slot> slot = new HashMap<>();
                for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
                    if (map.getTargetEntryKey() != null) {
                        slot(rule, map.getTargetEntryKey(), targets[i], slot, sourceRow, groupRows);
                    }
                }
                slots.get(i).add(slot);
                boolean first = source == targetSources.get(i).get(0);
                // a target of grouped source rows is no one source's bill: it takes no source's number
                copySameNamedFields(source, targets[i], first, groupBy.isEmpty() ? null : tgtType.getBillNo());
                for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
                    mapField(rule, map, source, targets[i], slot.get(map.getTargetEntryKey()), first);
                }
                slot.values().forEach(s -> s.made.addAll(s.row != null ? List.of(s.row) : s.rows.subList(s.start, s.rows.size())));
            }
        }
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(targetSet, fldProperties)));

        Long srcTable = EntityMetadataCache.loadTableDefine(src, src).getTableId();
        Long tgtTable = EntityMetadataCache.loadTableDefine(tgt, tgt).getTableId();
        for (int i = 0; i < targets.length; i++) {
            Long tgtId = (Long) targets[i].getPkValue();
            for (int j = 0; j < targetSources.get(i).size(); j++) {
                Long srcId = (Long) targetSources.get(i).get(j).getPkValue();
                BFTrackerServiceHelper.saveLink(new BFRowId(tgtTable, tgtId, tgtId), new BFRowId(srcTable, srcId, srcId));
                linkEntryRows(rule, targetSources.get(i).get(j), targets[i], slots.get(i).get(j));
            }
            targets[i].getDataEntityState().setPushChanged(true);
        }
        plugins.forEach(p -> p.afterCreateLink(new AfterCreateLinkEventArgs(targetSet, fldProperties)));
        plugins.forEach(p -> p.afterConvert(new AfterConvertEventArgs(targetSet, fldProperties)));

        for (int i = 0; i < targets.length; i++) {
            String pageId = UUID.randomUUID().toString().replace("-", "");
            CACHED_TARGETS.put(pageId, targets[i]);
            result.getCachePageIds().add(pageId);
            for (DynamicObject source : targetSources.get(i)) {
                result.getReports().add(new ConvertReport(source.getPkValue(), "Converted.", null));
            }
        }
        result.setSuccess(true);
        return result;
    }

    /**
     * The rows a target bill is made from ("ConvertSource"), as the platform reads them from a source bill for the
     * plug-ins: one per row of the source entry that the asked fields name ("entry.id", or a field that only that
     * entry's rows hold), else one for the bill. A row holds the bill's fields and those of its entry row by name, a
     * base data field as the id it refers to; "id" is the bill's id, "entry.id" the entry row's; a dotted field
     * ("ref.name") reads through the referred data.
     */
    private static List<DynamicObject> convertRows(DynamicObject bill, Set<String> fields) {
        String entry = null;
        for (String field : fields) {
            int dot = field.indexOf('.');
            for (Map.Entry<String, Object> v : bill.values().entrySet()) {
                if (entry == null && v.getValue() instanceof kd.bos.dataentity.entity.DynamicObjectCollection
                        && (dot > 0 ? field.substring(0, dot).equalsIgnoreCase(v.getKey()) : !bill.values().containsKey(field)
                        && ((kd.bos.dataentity.entity.DynamicObjectCollection) v.getValue()).stream()
                        .anyMatch(r -> r.values().containsKey(field)))) {
                    entry = v.getKey();
                }
            }
        }
        List<DynamicObject> entryRows = entry == null ? Collections.singletonList(null)
                : bill.getDynamicObjectCollection(entry);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            DynamicObject row = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(
                    bill.getDynamicObjectType().getName()));
            for (DynamicObject from : entryRow == null ? List.of(bill) : List.of(bill, entryRow)) {
                for (Map.Entry<String, Object> v : from.values().entrySet()) {
                    Object value = v.getValue();
                    if (!(value instanceof kd.bos.dataentity.entity.DynamicObjectCollection)) {
                        row.set(from == entryRow && v.getKey().equalsIgnoreCase("id") ? entry + ".id" : v.getKey(),
                                value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                    }
                }
            }
            for (String field : fields) {
                int dot = field.indexOf('.');
                if (dot > 0 && !row.values().containsKey(field)) {
                    DynamicObject from = entryRow != null && entryRow.values().containsKey(field.substring(0, dot))
                            ? entryRow : bill;
                    row.set(field, from.get(field));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * One field map for one source bill of a target, in its slot of the entry: a header field from the first source's
     * header field; a grouped entry's field in its group's row from the group's first source; an entry's field in one
     * target row per row of the source entry (rows added where the target has fewer), or from the source's header
     * field in each row of the source entry the rule maps to the entry, mapped from no source entry in each of the
     * bill's rows (one made where it has none).
     */
    private static void mapField(ConvertRuleElement rule, FieldMapItem map, DynamicObject source, DynamicObject target,
                                 Slot slot, boolean first) {
        if (map.getTargetEntryKey() == null) {
            if (first) {
                target.set(map.getTargetFieldKey(), source.get(map.getSourceFieldKey()));
            }
            return;
        }
        if (slot.row != null) {
            if (slot.first) {
                slot.row.set(map.getTargetFieldKey(), source.get(map.getSourceFieldKey()));
            }
            return;
        }
        DynamicObjectCollection rows = slot.rows;
        int start = slot.start;
        String sourceEntry = rule.getFieldMapPolicy().getFieldMaps().stream().filter(m -> m.getSourceEntryKey() != null
                && map.getTargetEntryKey().equals(m.getTargetEntryKey())).map(FieldMapItem::getSourceEntryKey)
                .findFirst().orElse(null);
        List<DynamicObject> from = map.getSourceEntryKey() != null ? source.getDynamicObjectCollection(map.getSourceEntryKey())
                : Collections.nCopies(sourceEntry != null ? source.getDynamicObjectCollection(sourceEntry).size()
                : Math.max(1, rows.size() - start), source);
        for (int k = 0; k < from.size(); k++) {
            (start + k < rows.size() ? rows.get(start + k) : rows.addNew()).set(map.getTargetFieldKey(),
                    from.get(k).get(map.getSourceFieldKey()));
        }
    }

    /**
     * The write-back rules of a target entity's operation. For each rule that writes back on the operation (its
     * "operations"; its "reverse" operations take back what the bill wrote), each target bill's rows (those of the
     * entry its "amounts" name, else its first entry with rows, else the bill) are paired by place with the rows of its
     * linked source bills; each row's "amounts" ({"SOURCE": "TARGET"}, "-TARGET" to subtract) change the source by
     * what the target row's value adds to what it wrote before, then the rule's plug-ins hear the row. The sources are
     * saved unless a row is in excess; returns the excess messages.
     */
    public static List<String> writeBack(String targetEntityNumber, String operationKey, DynamicObject[] targets) {
        List<String> excess = new ArrayList<>();
        for (JSONObject rule : WRITE_BACKS) {
            JSONObject writeBack = rule.getJSONObject("writeBack");
            boolean reverse = writeBack.containsKey("reverse") && writeBack.getJSONArray("reverse").contains(operationKey);
            if (!rule.getString("target").equals(targetEntityNumber)
                    || !reverse && !writeBack.getJSONArray("operations").contains(operationKey)) {
                continue;
            }
            String source = rule.getString("source");
            MainEntityType srcType = EntityMetadataCache.getDataEntityType(source);
            JSONObject amounts = writeBack.containsKey("amounts") ? writeBack.getJSONObject("amounts") : new JSONObject();
            List<AbstractWriteBackPlugIn> plugins = new ArrayList<>();
            for (String className : writeBack.getJSONArray("plugins").toJavaList(String.class)) {
                try {
                    plugins.add((AbstractWriteBackPlugIn) Class.forName(className).getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Write-back plug-in " + className + " cannot be made.", e);
                }
            }
            for (AbstractWriteBackPlugIn plugin : plugins) {
                plugin.initialize(EntityMetadataCache.getDataEntityType(targetEntityNumber), operationKey, source);
                plugin.preparePropertys(new PreparePropertysEventArgs());
                plugin.beforeReadSourceBill(new BeforeReadSourceBillEventArgs(srcType));
            }
            List<DynamicObject> sources = new ArrayList<>();
            int before = excess.size();
            for (DynamicObject target : targets) {
                Set<Long> sourceIds = BFTrackerServiceHelper.findSourceBills(targetEntityNumber,
                        new Long[] {(Long) target.getPkValue()}).getOrDefault(source, new HashSet<>());
                for (Long sourceId : sourceIds) {
                    DynamicObject sourceBill = BusinessDataServiceHelper.loadSingle(sourceId, source);
                    sources.add(sourceBill);
                    List<DynamicObject> tRows = rows(target, amounts.values());
                    List<DynamicObject> sRows = rows(sourceBill, amounts.keySet());
                    for (int k = 0; k < Math.min(tRows.size(), sRows.size()); k++) {
                        DynamicObject t = tRows.get(k);
                        DynamicObject s = sRows.get(k);
                        String row = targetEntityNumber + "#" + target.getPkValue() + "#" + k + "#" + sourceId + "#";
                        amounts.forEach((sourceField, formula) -> {
                            String targetPath = ((String) formula).replace("-", "");
                            String targetField = targetPath.substring(targetPath.indexOf('.') + 1);
                            String field = sourceField.substring(sourceField.indexOf('.') + 1);
                            BigDecimal value = reverse || t.get(targetField) == null ? BigDecimal.ZERO
                                    : t.getBigDecimal(targetField);
                            value = ((String) formula).startsWith("-") ? value.negate() : value;
                            BigDecimal written = COMMITTED.getOrDefault(row + field, BigDecimal.ZERO);
                            BigDecimal current = s.get(field) == null ? BigDecimal.ZERO : s.getBigDecimal(field);
                            s.set(field, current.add(value).subtract(written));
                            COMMITTED.put(row + field, value);
                        });
                        for (AbstractWriteBackPlugIn plugin : plugins) {
                            rowEvents(plugin, t, s, excess);
                        }
                    }
                }
            }
            if (excess.size() == before && !sources.isEmpty()) {
                DynamicObject[] saved = sources.toArray(new DynamicObject[0]);
                SaveServiceHelper.save(saved);
                plugins.forEach(p -> p.afterSaveSourceBill(new AfterSaveSourceBillEventArgs(srcType, saved)));
            }
        }
        return excess;
    }

    /** The rows of a bill that a write-back pairs: those of the entry the fields name, else the first with rows. */
    private static List<DynamicObject> rows(DynamicObject bill, java.util.Collection<?> fields) {
        for (Object field : fields) {
            String path = ((String) field).replace("-", "");
            if (path.contains(".")) {
                return bill.getDynamicObjectCollection(path.substring(0, path.indexOf('.')));
            }
        }
        for (Object value : bill.values().values()) {
            if (value instanceof DynamicObjectCollection && !((DynamicObjectCollection) value).isEmpty()) {
                return (DynamicObjectCollection) value;
            }
        }
        return List.of(bill);
    }

    private static EntityType entityType(DynamicObject row) {
        return row.getDynamicObjectType() instanceof EntityType ? (EntityType) row.getDynamicObjectType() : null;
    }

    /** A write-back plug-in's events for a target row and its source row, its excess message added to "excess". */
    public static void rowEvents(AbstractWriteBackPlugIn plugin, DynamicObject t, DynamicObject s,
                                 List<? super String> excess) {
        plugin.afterCommitAmount(new AfterCommitAmountEventArgs(entityType(t), t, s));
        AfterExcessCheckEventArgs check = new AfterExcessCheckEventArgs(s, t, false);
        plugin.afterExcessCheck(check);
        if (check.isExcess()) {
            excess.add(check.getMessage());
        }
        plugin.beforeCloseRow(new BeforeCloseRowEventArgs(entityType(s), s, entityType(t), t));
    }

    /**
     * A rule maps the fields of the same name: entry rows (rows get new ids), and header fields where "header" but the
     * target's "own" field.
     */
    private static void copySameNamedFields(DynamicObject source, DynamicObject target, boolean header, String own) {
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            Object value = field.getValue();
            if (field.getKey().equals(source.getDynamicObjectType().getPrimaryKeyName()) || field.getKey().equals(own)) {
                continue;
            }
            if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
                kd.bos.dataentity.entity.DynamicObjectCollection rows = target.getDynamicObjectCollection(field.getKey());
                for (DynamicObject row : (kd.bos.dataentity.entity.DynamicObjectCollection) value) {
                    copySameNamedFields(row, rows.addNew(), true, null);
                }
            } else if (header) {
                target.set(field.getKey(), value);
            }
        }
    }
}
