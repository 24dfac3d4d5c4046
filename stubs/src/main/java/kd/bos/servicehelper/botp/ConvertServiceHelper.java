// Stand-in for the platform's ConvertServiceHelper: runs converts (push) by the deployed convert rules: each selected
// source bill gives one target bill, its fields mapped by the rule (by name where it has no maps), with the rule's
// plug-ins heard at each step; the plug-ins read the source as the platform's flat source rows (see convertRows).
// The target bills are not saved: each waits in the cache under a page id for its form
// to open, as the platform does.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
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

public class ConvertServiceHelper {

    private static final List<ConvertRuleElement> RULES = new CopyOnWriteArrayList<>();
    private static final Map<String, DynamicObject> CACHED_TARGETS = new ConcurrentHashMap<>();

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
        plugins.forEach(p -> p.afterGetSourceData(new AfterGetSourceDataEventArgs(sources)));
        if (sources.isEmpty()) {
            result.setMessage("No source bill meets the convert's conditions.");
            return result;
        }

        DynamicObject[] targets = new DynamicObject[sources.size()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = BusinessDataServiceHelper.newDynamicObject(tgt);
            targets[i].setPkValue(MemoryStore.get().genLongId());
        }
        ExtendedDataEntitySet targetSet = new ExtendedDataEntitySet(tgt, targets);
        ExtendedDataEntity[] bills = targetSet.FindByEntityKey(tgt);
        for (int i = 0; i < bills.length; i++) {
            bills[i].putExtValue("ConvertSource", convertRows(sources.get(i), query.getSrcFields()));
        }
        plugins.forEach(p -> p.afterCreateTarget(new AfterCreateTargetEventArgs(targetSet)));

        Map<String, DynamicProperty> fldProperties = new LinkedHashMap<>();
        Set<String> srcFields = new LinkedHashSet<>(query.getSrcFields());
        rule.getFieldMapPolicy().getFieldMaps().forEach(m -> srcFields.add(m.getSourceFieldKey()));
        if (rule.getFieldMapPolicy().getFieldMaps().isEmpty()) {
            sources.forEach(source -> srcFields.addAll(source.values().keySet()));
        }
        for (String field : srcFields) {
            DynamicProperty prop = srcType.getProperty(field);
            fldProperties.put(field, prop != null ? prop : new DynamicProperty(field, Object.class, null));
        }
        for (int i = 0; i < targets.length; i++) {
            if (rule.getFieldMapPolicy().getFieldMaps().isEmpty()) {
                copySameNamedFields(sources.get(i), targets[i]);
            }
            for (FieldMapItem map : rule.getFieldMapPolicy().getFieldMaps()) {
                targets[i].set(map.getTargetFieldKey(), sources.get(i).get(map.getSourceFieldKey()));
            }
        }
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(targetSet, fldProperties)));

        Long srcTable = EntityMetadataCache.loadTableDefine(src, src).getTableId();
        Long tgtTable = EntityMetadataCache.loadTableDefine(tgt, tgt).getTableId();
        for (int i = 0; i < targets.length; i++) {
            Long srcId = (Long) sources.get(i).getPkValue();
            Long tgtId = (Long) targets[i].getPkValue();
            BFTrackerServiceHelper.saveLink(new BFRowId(tgtTable, tgtId, tgtId), new BFRowId(srcTable, srcId, srcId));
            targets[i].getDataEntityState().setPushChanged(true);
        }
        plugins.forEach(p -> p.afterCreateLink(new AfterCreateLinkEventArgs(targetSet, fldProperties)));
        plugins.forEach(p -> p.afterConvert(new AfterConvertEventArgs(targetSet, fldProperties)));

        for (int i = 0; i < targets.length; i++) {
            String pageId = UUID.randomUUID().toString().replace("-", "");
            CACHED_TARGETS.put(pageId, targets[i]);
            result.getCachePageIds().add(pageId);
            result.getReports().add(new ConvertReport(sources.get(i).getPkValue(), "Converted.", null));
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

    /** A rule without field maps maps the fields of the same name: header fields and entry rows (rows get new ids). */
    private static void copySameNamedFields(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> field : source.values().entrySet()) {
            Object value = field.getValue();
            if (field.getKey().equals(source.getDynamicObjectType().getPrimaryKeyName())) {
                continue;
            }
            if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection) {
                kd.bos.dataentity.entity.DynamicObjectCollection rows = target.getDynamicObjectCollection(field.getKey());
                for (DynamicObject row : (kd.bos.dataentity.entity.DynamicObjectCollection) value) {
                    copySameNamedFields(row, rows.addNew());
                }
            } else {
                target.set(field.getKey(), value);
            }
        }
    }
}
