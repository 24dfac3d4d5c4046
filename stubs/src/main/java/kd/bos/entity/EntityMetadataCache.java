// Stand-in for the platform's EntityMetadataCache: one entity type per entity number, made on first use. Bills
// (numbers holding "bill") get a BillEntityType, others a BasedataEntityType; the fields and entries an entity's
// metadata file (/metadata/NUMBER.json, shipped with the project) declares are added first, others as values are set.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.entity.botp.runtime.TableDefine;
import java.util.concurrent.atomic.AtomicLong;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = TYPES.get(entityNumber);
        if (type == null) {
            synchronized (TYPES) {
                type = TYPES.get(entityNumber);
                if (type == null) {
                    JSONObject meta = metadata(entityNumber);
                    String kind = meta == null ? null : meta.getString("type");
                    type = "bill".equals(kind) || (kind == null && entityNumber.contains("bill"))
                            ? new BillEntityType(entityNumber) : new BasedataEntityType(entityNumber);
                    TYPES.put(entityNumber, type);
                    if (meta != null) {
                        define(type, meta);
                    }
                }
            }
        }
        return type;
    }

    /** Forgets the types made so far (with the properties added as values were set), as a new run starts. */
    public static void clear() {
        TYPES.clear();
    }

    /** The entity's metadata file /metadata/NUMBER.json on the class path (shipped with the project), or null. */
    public static JSONObject metadata(String entityNumber) {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityNumber + ".json")) {
            return in == null ? null : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Declares an entity's table, fields and entries from its metadata:
     * {"alias": "t_table", "fields": {"name": KIND}, "entries": {"key": {...}}} where KIND is text, decimal, integer,
     * long, boolean, date, combo or combo:VALUE[=NAME],... (its items), amount or amount:CURRENCYFIELD (rounded to the
     * precision of the currency in that field), basedata:ENTITY, itemclass:TYPEFIELD (base data of the entity named in
     * that field) or mulbasedata:ENTITY (rows each referring to one record); an entry's own "entries" are its
     * sub-entries; "defaults" gives fields the value they take unset, "orgProps" base data fields their organisation
     * field.
     */
    private static void define(DynamicObjectType type, JSONObject meta) {
        if (meta.containsKey("alias")) {
            type.setAlias(meta.getString("alias"));
        }
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                String kind = fields.getString(name);
                DynamicProperty prop;
                if (kind.startsWith("basedata:")) {
                    prop = new BasedataProp(name, getDataEntityType(kind.substring("basedata:".length())));
                } else if (kind.startsWith("itemclass:")) {
                    ItemClassProp item = new ItemClassProp(name, new DynamicObjectType(name));
                    item.setTypePropName(kind.substring("itemclass:".length()));
                    prop = item;
                } else if (kind.startsWith("mulbasedata:")) {
                    String refEntity = kind.substring("mulbasedata:".length());
                    DynamicObjectType rowType = new DynamicObjectType(name);
                    BasedataProp ref = new BasedataProp(MulBasedataProp.BASEDATA_FIELD, getDataEntityType(refEntity));
                    ref.setName(MulBasedataProp.BASEDATA_FIELD);
                    // a row's properties as the platform orders them: pkid, the record, its id
                    rowType.addProperty(new DynamicSimpleProperty("pkid", Long.class, 0L));
                    rowType.addProperty(ref);
                    rowType.addProperty(new DynamicSimpleProperty(MulBasedataProp.BASEDATA_FIELD + "_id", Long.class, 0L));
                    prop = new MulBasedataProp(name, rowType, refEntity);
                } else if (kind.startsWith("amount")) {
                    AmountProp amount = new AmountProp();
                    amount.setControlPropName(kind.startsWith("amount:") ? kind.substring("amount:".length()) : null);
                    prop = amount;
                } else if (kind.startsWith("combo")) {
                    ComboProp combo = new ComboProp();
                    for (String value : kind.startsWith("combo:") ? kind.substring("combo:".length()).split(",") : new String[0]) {
                        ValueMapItem item = new ValueMapItem();
                        item.setValue(value.split("=")[0]);
                        item.setName(new LocaleString(value.substring(value.indexOf('=') + 1)));
                        combo.getComboItems().add(item);
                    }
                    prop = combo;
                } else {
                    FieldProp field = "decimal".equals(kind) ? new DecimalProp() : "boolean".equals(kind)
                            ? new BooleanProp() : "date".equals(kind) ? new DateTimeProp() : new TextProp();
                    if ("integer".equals(kind) || "long".equals(kind)) {
                        field.setPropertyType("integer".equals(kind) ? Integer.class : Long.class);
                        field.setDefaultValue("integer".equals(kind) ? (Object) 0 : (Object) 0L);
                    }
                    prop = field;
                }
                prop.setName(name);
                type.addProperty(prop);
            }
        }
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            for (String key : entries.keySet()) {
                DynamicObjectType entryType = type.getOrCreateEntryType(key);
                type.addProperty(new EntryProp(key, entryType));
                define(entryType, entries.getJSONObject(key));
            }
        }
        // the values the fields take unset, as the form's designer set them ("defaults": {"field": value})
        JSONObject defaults = meta.getJSONObject("defaults");
        if (defaults != null) {
            defaults.forEach((name, value) -> type.getProperty(name).setDefaultValue(value));
        }
        // the organisation field that scopes the records a base data field may refer to ("orgProps": {"field": "orgfield"})
        JSONObject orgProps = meta.getJSONObject("orgProps");
        if (orgProps != null) {
            orgProps.forEach((name, org) -> ((BasedataProp) type.getProperty(name)).setOrgProp((String) org));
        }
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    private static final Map<String, TableDefine> TABLES = new ConcurrentHashMap<>();
    private static final Map<Long, TableDefine> TABLES_BY_ID = new ConcurrentHashMap<>();
    private static final AtomicLong TABLE_IDS = new AtomicLong(1000L);

    /** The table of an entity's header (entityKey = the entity number) or of one of its entries, made on first use. */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return TABLES.computeIfAbsent(entityNumber + "#" + entityKey, k -> {
            TableDefine table = new TableDefine(TABLE_IDS.incrementAndGet(), entityNumber, entityKey);
            TABLES_BY_ID.put(table.getTableId(), table);
            return table;
        });
    }

    public static TableDefine loadTableDefine(Long tableId) {
        return TABLES_BY_ID.get(tableId);
    }

    /**
     * The type for loading only some fields of an entity. The stand-in's objects carry every stored value, so the
     * entity's own type serves (loading by it gives the whole objects).
     */
    public static MainEntityType getSubDataEntityType(String entityNumber, java.util.Collection<String> fields) {
        return getDataEntityType(entityNumber);
    }
}
